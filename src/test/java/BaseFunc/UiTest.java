package BaseFunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import IxviLix.MainCanvas;
import j2ab.android.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(J2meTestRunner.class)
public class UiTest {

    /**
     * The start menu: up and down keys move the cursor round, a tap on a row opens it, and any key
     * closes the about text; so does a tap, which is used up: the row under it stays closed.
     */
    @Test
    public void startMenuFollowsKeysAndTaps() {
        System.setProperty("MIDlet-Version", "1.5.0");
        BigUIGame game = new BigUIGame();
        synchronized (game) {
            Basic.setScreenSize(480, 800);
            GameSystem.currentScreen.id = BigUIGame.START_MENU;
            game.menuIndex = 0;
            MainCanvas.heldKeys = 16384;
            game.tick();
            assertEquals(8, game.menuIndex);
            MainCanvas.heldKeys = 256;
            game.tick();
            assertEquals(0, game.menuIndex);
            // 480 / 11 = 43 px rows from y 240 - 43 * 9 / 2 = 47, so row 7 spans 348 to 389.
            MainCanvas.releaseX = 400;
            MainCanvas.releaseY = 360;
            game.tick();
            assertEquals(7, game.menuIndex);
            assertTrue(game.aboutText.startsWith(game.infoLines[0] + "\n"));
            MainCanvas.heldKeys = 32;
            game.tick();
            assertNull(game.infoLines);
            // a tap opens it again, and a tap on the same row closes it: the row stays closed
            for (int i = 0; i < 2; i++) {
                MainCanvas.releaseX = 400;
                MainCanvas.releaseY = 360;
                game.tick();
            }
            game.tick();
            assertNull(game.infoLines);
        }
    }
}
