package sky.qixia.app.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import BaseFunc.BigUIGame;
import BaseFunc.GameSystem;
import BaseFunc.TextInput;
import IxviLix.SwordMIDlet;

import org.junit.After;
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

    /** The game this test started ends, so that its loop does not run on into the tests after it. */
    @After
    public void tearDown() throws Exception {
        endGame();
    }

    /** Ends the game in the tests' classes (here and LoginTest's): its loop (BigUIGame.run) is waited for, then the canvas goes. */
    public static void endGame() throws InterruptedException {
        SwordMIDlet.exiting = true;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                if (t.getContextClassLoader() == StartTest.class.getClassLoader()
                        && frame.getClassName().equals(BigUIGame.class.getName()) && frame.getMethodName().equals("run")) {
                    t.join();
                }
            }
        }
        SwordMIDlet.canvas = null;
    }

    /** The game started in this test's classes: a game an earlier test left running is ended first. */
    @SuppressWarnings("unchecked")
    static ActivityController<J2ABMIDletActivity> startMenu() throws Exception {
        if (SwordMIDlet.canvas != null) {
            endGame();
        }
        SwordMIDlet.exiting = false;
        SwordMIDlet.canvas = null;
        J2ABMIDletActivity.midlet = null;
        ActivityController<J2ABMIDletActivity> c = (ActivityController<J2ABMIDletActivity>) Start.launch(StartTest.class.getClassLoader());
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

    /**
     * Pause and resume keep the running game; the dialog open then (账号服务's first) is finished as
     * the canvas shows again, so one back key acts: the start menu's rows, 账号服务 under the cursor.
     */
    @Test
    public void pauseAndResumeKeepTheRunningGame() throws Exception {
        ActivityController<J2ABMIDletActivity> c = startMenu();
        for (String y : new String[] {"320", "60"}) {
            Start.touch(c.get(), MotionEvent.ACTION_DOWN, "400", y);
            Start.touch(c.get(), MotionEvent.ACTION_UP, "400", y);
            Start.step(300);
        }
        GameSystem game = GameSystem.instance;
        assertEquals(15, game.currentPanel.inputMode);
        c.pause();
        Start.step(300);
        c.resume();
        Start.step(500);
        assertSame(game, GameSystem.instance);
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Start.step(500);
        Bitmap b = Start.screenshot(c.get());
        assertEquals(MENU_BAR, b.getPixel(330, 60 + 43 * 6));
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

    /**
     * 游戏帮助 on the start menu opens the help page, with no connection yet; with no page to go
     * back to, the back key closes it as 返回游戏 does, and the start menu is back.
     */
    @Test
    public void helpPageFromTheStartMenuAndBack() throws Exception {
        J2ABMIDletActivity a = startMenu().get();
        Start.touch(a, MotionEvent.ACTION_DOWN, "400", "232");
        Start.touch(a, MotionEvent.ACTION_UP, "400", "232");
        Start.step(500);
        GameSystem game = GameSystem.instance;
        assertEquals(37, game.currentPanel.inputMode);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Start.step(500);
        assertNull(game.currentPanel);
        assertTrue(count(Start.screenshot(a), MENU_BAR) > 500);
    }
}
