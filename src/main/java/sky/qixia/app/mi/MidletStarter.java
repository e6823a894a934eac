/*
 * A background thread that checks every half second until the activity's root view has a nonzero
 * width. It then creates the shared midlet, at most once, and starts it.
 */
package sky.qixia.app.mi;

final class MidletStarter extends Thread {
	final J2ABMIDletActivity activity;

	MidletStarter(J2ABMIDletActivity j2abmidletactivity) {
		activity = j2abmidletactivity;
	}

	@Override
	public final void run() {

		// 等待view可以显示。
		while (this.activity.rootView.getWidth() == 0) {
			try {
				Thread.sleep(500);
				System.out.println("W:" + this.activity.rootView.getWidth() + ",H:" + this.activity.rootView.getHeight() + ",MW:" + this.activity.rootView.getMeasuredWidth() + ",MH:" + this.activity.rootView.getMeasuredHeight());
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		boolean created = false;
		// Locking on the class makes the check and the create one step, so when two starters race
		// only one creates the midlet. The other's created flag stays false, so it starts nothing.
		synchronized (J2ABMIDletActivity.class) {
			if (J2ABMIDletActivity.midlet == null) {
				J2ABMIDletActivity.midlet = this.activity.createMidlet();
				created = true;
			}
		}
		if (created) {
			if (J2ABMIDletActivity.midlet != null) {
				try {
					J2ABMIDletActivity.midlet.start();

				}
				catch (Exception exception2) {
					exception2.printStackTrace();
				}
			}
		}
	}
}
