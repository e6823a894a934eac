package unnamed;

import android.app.Activity;

/**
 * Pairs an activity with a PersistentCache listener. Only the listener is visible outside this
 * class.
 */
final class ActivityHolder {
	protected PersistentCache listener;
	private Activity activity;

	public ActivityHolder(Activity activity, PersistentCache listener) {
		this.activity = activity;
		this.listener = listener;
	}

}
