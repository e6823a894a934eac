/*
 * Bridges a MIDP canvas to an Android View. repaint runs paint on the caller's thread into a
 * Bitmap sized to the view, and CanvasView.onDraw copies that Bitmap under the same lock. Key and
 * touch events reach the MIDlet's key and pointer callbacks after keyCode turns Android keys into
 * MIDP codes. show must run on the UI thread, as Display arranges.
 */
package javax.microedition.lcdui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A Displayable the MIDlet paints itself. Painting goes into a back buffer on the thread that asks
 * for it; the Android view only copies the buffer to the screen, so onDraw never waits for the game.
 */
public abstract class Canvas extends Displayable {

	/**
	 * repaint holds this while it resizes and paints buffer, and onDraw holds it while copying, so
	 * the screen never gets a half-painted or swapped Bitmap.
	 */
	private final Object bufferLock = new Object();
	/**
	 * Null until show first runs, and replaced when a different activity shows this canvas.
	 */
	private View view;
	private Bitmap buffer;

	protected Canvas() {
	}

	public void paint(Graphics g) {
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	@Override
	public int getWidth() {
		// Before layout the view reports width 0, so the size falls back to the host's view size
		// through Displayable.
		return view != null && view.getWidth() > 0 ? view.getWidth() : super.getWidth();
	}

	@Override
	public int getHeight() {
		return view != null && view.getHeight() > 0 ? view.getHeight() : super.getHeight();
	}

	/** repaint: paints a new frame into the back buffer and has the view show it. */
	public void repaint() {
		int w = getWidth();
		int h = getHeight();
		// No size is known yet, and a Bitmap of size 0 cannot be created.
		if (w <= 0 || h <= 0) {
			return;
		}
		synchronized (bufferLock) {
			// The Bitmap is kept across frames and is only reallocated when the size changes, for
			// example after rotating from 480x800 to 800x480.
			if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
				buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			// A new Graphics is made for each frame, so the clip, colour and font start from their
			// defaults on every repaint.
			paint(new Graphics(new android.graphics.Canvas(buffer)));
		}
		if (view != null) {
			// postInvalidate works from any thread, and repaint may be called from the game
			// thread.
			view.postInvalidate();
		}
	}

	/**
	 * Arrow codes, fire and digits 2, 4, 5, 6, 8 give the same action. For example, -3 and '4'
	 * both give 2 (left), and -5 and '5' both give 8 (fire). Anything else gives 0.
	 */
	public static int getGameAction(int keyCode) {
		switch (keyCode) {
		case -1:
		case '2':
			return 1;
		case -2:
		case '8':
			return 6;
		case -3:
		case '4':
			return 2;
		case -4:
		case '6':
			return 5;
		case -5:
		case '5':
			return 8;
		default:
			return 0;
		}
	}

	/** The MIDP key code of an Android key, or 0 for keys the activity keeps (back, menu, ...). */
	static int keyCode(int androidKey) {
		switch (androidKey) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_SOFT_LEFT:
			return -6;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return -7;
		case KeyEvent.KEYCODE_STAR:
			return '*';
		case KeyEvent.KEYCODE_POUND:
			return '#';
		}
		if (androidKey >= KeyEvent.KEYCODE_0 && androidKey <= KeyEvent.KEYCODE_9) {
			// Digits give their character code. For example, KEYCODE_5 gives '5' (53).
			return '0' + androidKey - KeyEvent.KEYCODE_0;
		}
		if (androidKey >= KeyEvent.KEYCODE_A && androidKey <= KeyEvent.KEYCODE_Z) {
			return 'a' + androidKey - KeyEvent.KEYCODE_A;
		}
		return 0;
	}

	/** Puts this Canvas's view on the activity, making a new view for a new activity. */
	void show(Activity activity) {
		// A view belongs to one activity context, so a new activity needs a new view. A reused
		// view still attached elsewhere is detached first, because setContentView will not take a
		// view that already has a parent.
		if (view == null || view.getContext() != activity) {
			view = new CanvasView(activity);
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		activity.setContentView(view);
		// The view needs focus for onKeyDown and onKeyUp to receive keys.
		view.requestFocus();
	}

	private final class CanvasView extends View {

		CanvasView(Context context) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		@Override
		protected void onDraw(android.graphics.Canvas canvas) {
			synchronized (bufferLock) {
				if (buffer != null) {
					canvas.drawBitmap(buffer, 0, 0, null);
				}
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			int code = keyCode(keyCode);
			// Keys with no MIDP code get the default handling, so back and menu still work for the
			// activity.
			if (code == 0) {
				return super.onKeyDown(keyCode, event);
			}
			// Android sends a held key as further down events with a rising repeat count; only the
			// first one becomes keyPressed.
			if (event.getRepeatCount() > 0) {
				Canvas.this.keyRepeated(code);
			} else {
				Canvas.this.keyPressed(code);
			}
			return true;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			int code = keyCode(keyCode);
			if (code == 0) {
				return super.onKeyUp(keyCode, event);
			}
			Canvas.this.keyReleased(code);
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				Canvas.this.pointerPressed(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				Canvas.this.pointerDragged(x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				Canvas.this.pointerReleased(x, y);
				break;
			}
			// Consuming ACTION_DOWN is what makes Android send the later MOVE and UP events to
			// this view.
			return true;
		}
	}
}
