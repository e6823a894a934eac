package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * Display under its short name; both names give the same object.
 */
public class c extends Display {

	private static c display;

	/** getDisplay */
	public static c I(MIDlet midlet) {
		if (display == null) {
			display = new c();
		}
		return display;
	}

	/** setCurrent */
	public void I(Displayable d) {
		setCurrent(d);
	}
}
