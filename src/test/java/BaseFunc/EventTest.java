package BaseFunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import j2ab.android.J2meTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.logserver.LogServer;

/**
 * The settings, GM question and debug-log jobs through the client's own classes (TextInput,
 * Setting, PacketDispatcher, DebugInfo, Basic) against the game-server and log-receiver stand-ins.
 */
@RunWith(J2meTestRunner.class)
public class EventTest {
    GameSystem game;
    int logPort;

    @Before
    public void setUp() throws Exception {
        Basic.setScreenSize(800, 480);
        LoginTest.host(LoginTest.Host.class);
        logPort = LogServer.start(0);
        game = LoginTest.client();
    }

    @After
    public void tearDown() {
        if (GameSystem.connection != null) {
            GameSystem.connection.disconnect();
        }
    }

    /** Registers, chooses the server, creates a character and enters the map with it. */
    void enter(String name) throws Exception {
        GameSystem.loginName = name;
        GameSystem.password = "pass01";
        game.sendAccount(1014, name, "pass01");
        LoginTest.await("logged in", () -> game.serverList != null);
        game.chooseServer(game.selectedServer);
        LoginTest.await("character list", () -> game.charactersLoaded);
        game.createCharacter(name.substring(0, 5), (byte) 1, (byte) 1, (byte) 0, (byte) 0);
        LoginTest.await("entered", () -> GameSystem.settings != null && game.mapId == 1);
    }

    TextInput dialog(int mode) {
        TextInput input = new TextInput(game, null, mode, null, null);
        game.currentPanel = input;
        return input;
    }

    /**
     * The settings page (1887) and option pairs (1856) arrive on entry; a server setting chosen on
     * the page and the auto-medicine and after-fight dialogs go out as 1857 and come back applied,
     * to the server's rows alone: the local row of the same type (3) keeps what Basic holds.
     */
    @Test(timeout = 30000)
    public void serverSettingsAndMedicineDialogs() throws Exception {
        GameSystem.settings = null;
        // 较高画面质量 (local, type 3) reads 开
        Basic.paintFlag = 0;
        enter("medic01");
        game.changeScreen(SystemScreens.SETTINGS);
        tap(0);
        LoginTest.await("page setting applied", () -> Basic.newFlag == 50);

        TextInput med = dialog(16);
        ((SeekBar) med.findView("id.automed_mp_per")).setProgress(60);
        med.onClick(med.findView("id.OK_Button"));
        LoginTest.await("auto medicine applied", () -> Basic.mpPercent == 70);
        assertEquals("较高画面质量：开", SystemScreens.rows(SystemScreens.SETTINGS)[2]);

        TextInput cure = dialog(21);
        // the stores of hp and mp the server sent (keys 10, 11)
        assertEquals("生命储值剩余：1200", ((TextView) cure.findView("id.info1")).getText().toString());
        assertEquals("内力储值剩余：600", ((TextView) cure.findView("id.info2")).getText().toString());
        ((Spinner) cure.findView("id.cure_hp_spinner")).setSelection(1);
        cure.onClick(cure.findView("id.OK_Button"));
        LoginTest.await("after-fight cure applied", () -> Basic.cureHpSlot == 1);
    }

    /**
     * The calendar (1740): the activities and events with today's state; one whose level condition
     * the hero misses is left out.
     */
    @Test(timeout = 30000)
    public void activityCalendar() throws Exception {
        enter("event01");
        game.changeScreen(SystemScreens.CALENDAR);
        SystemScreens.update(game);
        LoginTest.await("calendar", () -> GameSystem.activityStatusList.size == 3);
        String[] rows = SystemScreens.rows(SystemScreens.CALENDAR);
        assertEquals(2, rows.length);
        assertTrue(rows[0], rows[0].startsWith("每日签到") && rows[0].endsWith("全天开放"));
        assertTrue(rows[1], rows[1].startsWith("1.新春庆典"));
    }

    /**
     * The battlefields (1716) with the rank and the rewards; a tap on a field signs up for it
     * (1718), one outside the hero's levels is refused.
     */
    @Test(timeout = 30000)
    public void battlefieldsAndRewards() throws Exception {
        enter("field01");
        game.changeScreen(SystemScreens.FIELDS);
        // a tap on the first row while no list has come (as after a 1717 with no fields) chooses no field
        synchronized (game) {
            GameSystem.hero.battleFields = null;
            tap(0);
        }
        LoginTest.await("fields", () -> GameSystem.hero.rankRewards != null);
        Hero hero = GameSystem.hero;
        assertEquals(2, hero.battleFields.length);
        assertEquals(1, hero.rankValue);
        assertEquals("金疮药", hero.dailyReward.items[0].itemName);
        assertEquals(3, hero.rankRewards.amounts[0]);

        game.messageText = null;
        tap(1);
        LoginTest.await("refused", () -> game.messageText != null);
        assertEquals(1, game.messageCode);
        tap(0);
        LoginTest.await("signed up", () -> hero.achievementPoints == 10);
        assertEquals(1, hero.battleFields[0].currentCount);
        assertEquals(1, hero.usedCount);
    }

    /** A tap on row i of the screen on top. */
    void tap(int row) {
        IxviLix.MainCanvas.releaseX = 100;
        IxviLix.MainCanvas.releaseY = (short) (SystemScreens.top(row) + 4);
        SystemScreens.update(game);
    }

    /**
     * The page's local row (较高画面质量, kept on the phone): a tap picks its next option, which Basic
     * keeps and saves; after a restart the settings read back apply it and the page shows it.
     */
    @Test(timeout = 30000)
    public void localSettingSurvivesRestart() throws Exception {
        enter("local01");
        game.changeScreen(SystemScreens.SETTINGS);
        tap(2);
        assertEquals("较高画面质量：关", SystemScreens.rows(SystemScreens.SETTINGS)[2]);

        // a new process: its statics, then the settings read and applied, and in again
        GameSystem.connection.disconnect();
        GameSystem.connection = null;
        game = LoginTest.client();
        GameSystem.hero = null;
        Basic.paintFlag = 0;
        Basic.indexFlag = MIP.pixelFormat = 1;
        GameSystem.settings = null;
        Basic.loadSettings();
        Basic.applySettings();
        assertEquals(1, Basic.paintFlag);
        assertEquals(0, MIP.pixelFormat);
        enter("later01");
        assertEquals("较高画面质量：关", SystemScreens.rows(SystemScreens.SETTINGS)[2]);
    }

    /**
     * The network type chosen during play (TextInput 17): from CMWAP (posts) to 移动 (CMNET, a
     * socket) and back, the game goes on, its GM question answered each time.
     */
    @Test(timeout = 30000)
    public void networkTypeChosenDuringPlay() throws Exception {
        NetWorkManager.usesProxy = true;
        enter("switch01");
        for (String net : new String[] {"id.net0", "id.net1"}) {
            TextInput choice = dialog(17);
            ((RadioGroup) choice.findView("id.nettype_group")).check(GameSystem.resourceIds.getResId(net));
            Thread sender = GameSystem.sender;
            choice.onClick(choice.findView("id.OK_Button"));
            LoginTest.await("switched", () -> GameSystem.sender != sender);
            game.messageText = null;
            TextInput ask = dialog(12);
            ((TextView) ask.findView("id.inputName")).setText("还在吗");
            ask.onClick(ask.findView("id.OK_Button"));
            LoginTest.await("answered", () -> game.messageText != null);
            assertEquals(0, game.messageCode);
        }
    }

    /**
     * From the settings screen: the GM question dialog sends 1841, which the server keeps and
     * confirms; the help page opens the help host's page in the web view.
     */
    @Test(timeout = 30000)
    public void gmQuestionAndHelpPage() throws Exception {
        enter("asker01");
        game.changeScreen(SystemScreens.SETTINGS);
        tap(5);
        shadowOf(Looper.getMainLooper()).idle();
        TextInput ask = game.currentPanel;
        assertEquals(12, ask.inputMode);
        game.messageText = null;
        ((TextView) ask.findView("id.inputName")).setText("卡住了");
        ask.onClick(ask.findView("id.OK_Button"));
        LoginTest.await("confirmed", () -> game.messageText != null);
        assertEquals(0, game.messageCode);

        tap(6);
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) game.currentPanel.findView("id.webView");
        assertEquals("http://127.0.0.1:" + logPort + "/help", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Errors go to record store "err" (a repeat and code 108 are not stored again); the debug view
     * shows the receiver's page with its image, and '*' uploads the log holding the stored error.
     */
    @Test(timeout = 20000)
    public void errorLogAndDebugView() throws Exception {
        Basic.logError(100, "boom");
        Basic.logError(108, "skipped");
        assertEquals("100|boom", Basic.decodeUtf8(Basic.loadRecord((byte) 3), 0, -1));
        DebugInfo view = DebugInfo.showLog(GameSystem.midlet, null);
        LoginTest.await("page read", () -> !view.loading);
        assertTrue(view.lines.contains("logs: " + LogServer.uploads.size()));
        assertNotNull(view.images[0]);
        int uploads = LogServer.uploads.size();
        view.keyPressed(42);
        LoginTest.await("uploaded", () -> LogServer.uploads.size() == uploads + 1);
        assertTrue(LogServer.uploads.get(uploads).contains("100|boom"));
    }

    /** A failed upload is tried three times and given up; a redirect is followed to the receiver. */
    @Test(timeout = 20000)
    public void uploadRetriesAndRedirect() throws Exception {
        DebugInfo view = new DebugInfo(GameSystem.midlet);
        int hits = LogServer.hits;
        System.setProperty("Debug-Host", "127.0.0.1:" + logPort + "/fail");
        view.keyPressed(42);
        LoginTest.await("three tries", () -> LogServer.hits == hits + 3);

        int uploads = LogServer.uploads.size();
        System.setProperty("Debug-Host", "127.0.0.1:" + logPort + "/moved");
        view.keyPressed(42);
        LoginTest.await("redirected", () -> LogServer.uploads.size() == uploads + 1);
    }
}
