/*
 * Holds process-wide display, menu and soft-keyboard state for a MIDlet running on Android. Device
 * flags read from Build pick a fixed scale factor; the constructor records the MIDlet and menu and
 * measures the default display. populateMenu turns the current displayable's commands into menu
 * items that forward clicks to its command listener, and setMenu tells that displayable its menu
 * changed. showSoftInput and hideSoftInput share one flag so the keyboard is toggled on at most
 * once until hidden.
 */
package j2ab.android.core;

import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Core {

	public static final boolean IS_GENERIC =
		"generic".equals(Build.BRAND) && 
		"generic".equals(Build.DEVICE);
	public static final boolean IS_GOOGLE_PASSION = 
		"google".equals(Build.BRAND) && 
		"passion".equals(Build.DEVICE);
	public static final boolean IS_HTC_VISION = 
		"htc_asia_wwe".equals(Build.BRAND) && 
		"vision".equals(Build.DEVICE);
	public static final boolean IS_SAMSUNG_GT_I9000 = 
		"samsung".equals(Build.BRAND) && 
		"GT-I9000".equals(Build.DEVICE);
	
	/**
	 * The four named flags test different brands, so at most one is true, and this flag is true
	 * only when all four are false.
	 */
	public static final boolean IS_OTHER_DEVICE = 
		!IS_GENERIC && 
		!IS_GOOGLE_PASSION && 
		!IS_HTC_VISION && 
		!IS_SAMSUNG_GT_I9000;
	
	/**
	 * Exactly one flag adds to the base 1, so the result is 2 on every device except the Samsung
	 * GT-I9000, where it is 1 + 1.5 = 2.5.
	 */
	public static final float SCALE = 
		(1f + (Core.IS_GENERIC ? 1f : 0) + 
				(Core.IS_GOOGLE_PASSION ? 1f : 0) +
				(Core.IS_HTC_VISION ? 1f : 0)) + 
				(Core.IS_SAMSUNG_GT_I9000 ? 1.5f: 0 ) + 
				(Core.IS_OTHER_DEVICE ? 1f: 0 );
	
	private static DisplayMetrics displayMetrics;
	private static MIDlet midlet;
	private static Menu menu;
	private static Displayable displayable;
	private Integer screenWidth;
	private Integer screenHeight;
	/**
	 * Guards showSoftInput, since the input-method call toggles rather than shows; hideSoftInput
	 * resets it.
	 */
	private static boolean softInputToggled;
	public static WindowManager windowManager;
	private static Core instance;

	/**
	 * The static windowManager must be assigned before construction, because the constructor reads
	 * the default display through it; each new instance replaces the stored instance, MIDlet and
	 * menu.
	 */
	public Core(MIDlet midlet, Menu menu) {
		instance = this;
		Core.midlet = midlet;
		Core.menu = menu;
		
		Core.displayMetrics = new DisplayMetrics();
		
		Core.windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		this.screenWidth = displayMetrics.widthPixels;
		this.screenHeight = displayMetrics.heightPixels;
	}
	
	/**
	 * Get menu.
	 */
	public static Menu getMenu() {
		return menu;
	}
	
	/**
	 * Hide soft input.
	 */
	public static void hideSoftInput(IBinder windowToken) {
		midlet.getHost().getInputMethodManager().hideSoftInputFromWindow(windowToken, 0);
		softInputToggled = false;
	}

	/**
	 * Set menu.
	 */
	public static void setMenu(Menu menu) {
		Core.menu = menu;
		
		if (Core.displayable != null) {
			// The displayable is notified with a null Display, so it cannot rely on receiving one
			// here.
			Core.displayable.menuChanged((Display)null);
		}
	}
	
	/**
	 * Fills the menu with the current displayable's commands; choosing one passes it to the
	 * displayable's command listener.
	 */
	public static void populateMenu(Menu menu) {
		menu.clear();
		// Copying the field keeps each item's click tied to the displayable the menu was built
		// from, even if setDisplayable changes it later.
		final Displayable d = Core.displayable;
		if (d != null) {
			for (final Command command : d.getCommands()) {
				menu.add(command.getLabel()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (d.getCommandListener() != null) {
							d.getCommandListener().commandAction(command);
						}
						return true;
					}
				});
			}
		}
	}

	/**
	 * Set displayable.
	 */
	public static void setDisplayable(javax.microedition.lcdui.Displayable displayable) {
		Core.displayable = displayable;
	}
	
	/**
	 * Show soft input.
	 */
	public static void showSoftInput() {
		// A second call before hideSoftInput does nothing, so the keyboard is not toggled back
		// off.
		if (!softInputToggled) {
			midlet.getHost().getInputMethodManager().toggleSoftInput(0, 0);
			softInputToggled = true;
		}
	}
	
	public static DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}
}
