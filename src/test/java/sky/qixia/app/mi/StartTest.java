package sky.qixia.app.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import BaseFunc.GameSystem;
import BaseFunc.TextInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The game started the way Android starts it, as the README's start command does. */
@RunWith(j2ab.android.J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {
    static final int MENU_BAR = 0xFF333399;

    static int count(Bitmap b, int colour) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                n += b.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return n;
    }

    static ActivityController<J2ABMIDletActivity> startMenu() throws Exception {
        ActivityController<J2ABMIDletActivity> c = Start.launch();
        for (int i = 0; i < 200 && count(Start.screenshot(c.get()), MENU_BAR) == 0; i++) {
            Start.step(50);
        }
        return c;
    }

    @Test
    public void startMenuIsPaintedAndATouchChoosesAboutUs() throws Exception {
        J2ABMIDletActivity a = startMenu().get();
        assertTrue(count(Start.screenshot(a), MENU_BAR) > 500);
        Start.touch(a, MotionEvent.ACTION_DOWN, "400", "360");
        Start.touch(a, MotionEvent.ACTION_UP, "400", "360");
        Start.step(500);
        // 关于我们 replaces the menu with the about text
        Bitmap about = Start.screenshot(a);
        assertEquals(0, count(about, MENU_BAR));
        assertTrue(count(about, 0xFFFFFFFF) > 50);
    }

    @Test
    public void pauseAndResumeKeepTheRunningGame() throws Exception {
        ActivityController<J2ABMIDletActivity> c = startMenu();
        Start.key(c.get(), new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        Start.key(c.get(), new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        Start.step(300);
        GameSystem game = GameSystem.instance;
        c.pause();
        Start.step(300);
        c.resume();
        Start.step(500);
        assertSame(game, GameSystem.instance);
        // the cursor is still on the second row
        Bitmap b = Start.screenshot(c.get());
        assertEquals(MENU_BAR, b.getPixel(330, 60 + 43));
    }

    /** The help page (text input 37): the back key goes back in its web view's history. */
    @Test
    public void backKeyGoesBackInTheHelpPage() throws Exception {
        J2ABMIDletActivity a = startMenu().get();
        GameSystem game = GameSystem.instance;
        game.currentPanel = new TextInput(game, null, 37, null, null);
        WebView page = (WebView) game.currentPanel.findView("id.webView");
        // two pages visited (nothing renders a page here, so the history is filled as loading would)
        shadowOf(page).pushEntryToHistory("http://127.0.0.1/help");
        shadowOf(page).pushEntryToHistory("http://127.0.0.1/help/faq");
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
    }
}
