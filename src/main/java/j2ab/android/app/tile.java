/*
 * Declares what a host must supply: view lookup, a handler and UI-thread posting, screen size,
 * resource lookup and reading, input-method access, activity state and text drawing.
 */
package j2ab.android.app;

import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public interface tile {

	View findViewById(int id);

	void setPixelPosition(int context, int i, int f);

	Handler getHandler();

	void runOnUiThread(Runnable runnable);

	int getWidth();

	int getHeight();

	int getResourceId(String name);

	byte[] readResource();

	InputMethodManager getInputMethodManager();

	boolean isActive();
	
	void drawText(String text, String color, int side, int font, int x, int y);

}
