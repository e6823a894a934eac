/*
 * Runs a wrapped task while holding the activity's lock, then calls notify so that one thread
 * waiting on that lock can resume.
 */
package sky.qixia.app.mi;

final class ActivityRunnable implements Runnable {
	final J2ABMIDletActivity activity;
	private final Runnable runnable;

	ActivityRunnable(J2ABMIDletActivity j2abmidletactivity, Runnable runnable) {
		activity = j2abmidletactivity;
		this.runnable = runnable;
	}

	@Override
	public final void run() {

		synchronized (activity.lock) {
			runnable.run();
			activity.lock.notify();
		}

	}
}
