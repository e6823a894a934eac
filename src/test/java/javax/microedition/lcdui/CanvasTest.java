/*
 * Shows a MIDP Canvas in a Robolectric activity and checks that it paints and receives input. The
 * anonymous canvas fills itself red and logs each key and pointer call into calls. show points
 * MIDlet.activity at a new activity, makes the canvas current and idles the main looper so its
 * view is attached and laid out, then returns the content view's first child. Native graphics mode
 * makes drawing produce real pixels.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import j2ab.android.J2meTestRunner;

@RunWith(J2meTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {
    /**
     * Filled in call order by the canvas overrides and compared as a whole.
     */
    final List<String> calls = new ArrayList<String>();

    final Canvas canvas = new Canvas() {
        @Override
        public void paint(Graphics g) {
            g.setColor(0xFF0000);
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        @Override
        protected void keyPressed(int keyCode) {
            calls.add("pressed " + keyCode);
        }

        @Override
        protected void keyReleased(int keyCode) {
            calls.add("released " + keyCode);
        }

        @Override
        protected void pointerPressed(int x, int y) {
            calls.add("pointer " + x + "," + y);
        }
    };

    View show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MIDlet.activity = activity;
        Display.getDisplay((MIDlet) null).setCurrent(canvas);
        shadowOf(Looper.getMainLooper()).idle();
        // The canvas's view is the only child of the content frame.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void repaintShowsThePaintedFrame() {
        View view = show();
        canvas.repaint();
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(screen));
        // The bottom-right pixel shows that the fill covered the whole view; 0xFF0000, set with
        // full alpha, reads as 0xFFFF0000.
        assertEquals(0xFFFF0000, screen.getPixel(view.getWidth() - 1, view.getHeight() - 1));
    }

    @Test
    public void androidKeysAndTouchesReachTheCanvasAsMidpCalls() {
        View view = show();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // An ACTION_UP reaches the canvas as keyReleased.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_M));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POUND));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0));
        // Back is not consumed, so false comes back and nothing is logged, which leaves it to the
        // activity.
        assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Dpad up becomes -1 and a released centre -5; 7 gives '7' (55), M gives lower-case 'm'
        // (109), pound gives '#' (35), and the touch keeps its coordinates.
        assertEquals(List.of("pressed -1", "released -5", "pressed 55", "pressed 109", "pressed 35", "pointer 12,34"), calls);
        assertEquals(1, Canvas.getGameAction(-1));
        // The '5' key maps to game action 8.
        assertEquals(8, Canvas.getGameAction('5'));
    }
}
