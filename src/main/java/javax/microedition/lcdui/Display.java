package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

import j2ab.android.core.Core;

/**
 * The screen of the MIDlet: shows the current Displayable on the activity.
 */
public class Display {

	private static Display display;

	private Displayable current;

	/** The one Display, the same for every call. */
	public static Display getDisplay(MIDlet midlet) {
		if (display == null) {
			display = new Display();
		}
		return display;
	}

	public Displayable getCurrent() {
		return current;
	}

	/**
	 * Makes d current and, for a Canvas, puts its view on the activity on the UI thread. The view is
	 * put there again even when d is already current, since a dialog may have replaced it.
	 */
	public void setCurrent(final Displayable d) {
		current = d;
		Core.setDisplayable(d);
		if (d instanceof Canvas) {
			MIDlet.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((Canvas) d).show(MIDlet.activity);
				}
			});
		}
	}
}
