package unnamed;

import android.app.Activity;

/**
 * Pairs an activity with a KeyValueStore listener. Only the listener is visible outside this
 * class.
 */
final class ActivityHolder {
	protected KeyValueStore listener;
	private Activity activity;

	public ActivityHolder(Activity activity, KeyValueStore listener) {
		this.activity = activity;
		this.listener = listener;
	}

}
