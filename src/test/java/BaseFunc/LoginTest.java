package BaseFunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import IxviLix.MainCanvas;
import IxviLix.SwordMIDlet;
import j2ab.android.J2meTestRunner;
import j2ab.android.host.ActivityHost;

import java.util.Arrays;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import sky.qixia.app.mi.StartTest;

import stubs.gameserver.GameServer;

/**
 * The login and entry jobs, through the client's own classes (GameSystem, TextInput, NetWorkManager,
 * PacketDispatcher) against the game-server stand-in on loopback.
 */
@RunWith(J2meTestRunner.class)
public class LoginTest {
    GameSystem game;
    int port;

    /** The Android side TextInput's dialogs need: their views and resource ids. */
    public static class Host extends Activity implements ActivityHost {
        public int getResourceId(String f) {
            try {
                String[] a = f.split("\\.");
                return Class.forName("sky.qixia.app.mi.R$" + a[0]).getField(a[1]).getInt(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public Handler getHandler() {
            return new Handler(Looper.getMainLooper());
        }

        public View inflate(int id) {
            return getLayoutInflater().inflate(id, null, false);
        }

        public void payOnline(int a, int b, int c) {
        }

        public void invokeAndWait(Runnable task) {
            task.run();
        }

        public void payWithCard(String a, String b, int c, int d, int e, int f) {
        }

        public byte[] getLoginData() {
            return null;
        }

        public int getViewHeight() {
            return 480;
        }

        public int getViewWidth() {
            return 800;
        }

        public InputMethodManager getInputMethodManager() {
            return null;
        }

        public boolean ensureLoggedIn() {
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        port = host(Host.class);
        game = client();
    }

    /**
     * A fresh stand-in server and the host's side as the activity joins it (the activity of the
     * given class as ActivityHost, the MIDlet's statics); returns the server's port.
     */
    static int host(Class<? extends Host> type) throws Exception {
        System.setProperty("MIDlet-Version", "1.5.0");
        int port = GameServer.start(0);
        NetWorkManager.hostList = null;
        NetWorkManager.hostIndex = -1;
        NetWorkManager.usesProxy = false;
        GameSystem.connection = null;
        GameSystem.loginName = GameSystem.password = null;
        GameSystem.hero = null;
        GameSystem.gameState = 0;
        SwordMIDlet.exiting = false;
        Host host = Robolectric.buildActivity(type).setup().get();
        MIDlet.activity = host;
        MIDlet.host = host;
        MIDlet.properties = new Properties();
        GameSystem.midlet = new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }
        };
        SwordMIDlet.display = Display.getDisplay((MIDlet) null);
        return port;
    }

    /** The game's state and resources as the game loop makes them, before the start menu. */
    static GameSystem client() {
        GameSystem game = new GameSystem();
        game.changeMode(12);
        GameSystem.npcs = new ObjectList(20, 20);
        ResourceManager.init();
        // room for the 35 UI image sets the loading screen brings
        GameSystem.resourceManager = new ResourceManager(64, 20, 1 << 20);
        return game;
    }

    /** 新手注册, the one server, a new character with this name, and in. */
    static void enter(GameSystem game, String name) throws Exception {
        game.sendAccount(1014, null, null);
        await("logged in", () -> game.serverList != null);
        game.chooseServer(game.serverList[0]);
        await("character list", () -> game.charactersLoaded);
        game.createCharacter(name, (byte) 1, (byte) 1, (byte) 0, (byte) 0);
        await("entered", () -> game.mapId == 1 && GameSystem.hero != null);
    }

    @After
    public void tearDown() throws Exception {
        if (GameSystem.connection != null) {
            GameSystem.connection.disconnect();
        }
        if (game instanceof BigUIGame) {
            StartTest.endGame();
        }
    }

    /** Waits until the condition holds, read under the game's lock, which the dispatcher holds while it reads a packet. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !holds(condition); Thread.sleep(20)) {
            assertTrue(what, System.currentTimeMillis() < end);
        }
    }

    static boolean holds(BooleanSupplier condition) {
        synchronized (GameSystem.instance != null ? GameSystem.instance : LoginTest.class) {
            return condition.getAsBoolean();
        }
    }

    /** Opens the dialog of a text-input mode, fills its fields (view id, text, ...) and presses OK. */
    TextInput dialog(int mode, String... fields) {
        TextInput input = new TextInput(game, null, mode, null, null);
        game.currentPanel = input;
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) input.findView(fields[i])).setText(fields[i + 1]);
        }
        input.onClick(input.findView("id.OK_Button"));
        return input;
    }

    /** The login or registration dialog, sent as the game loop sends it once the dialog locks the input. */
    void account(int mode, String name, String password) {
        String[] fields = {"id.inputName", name, "id.InputPassword", password};
        dialog(mode, mode == 9 ? cat(fields, "id.NewPassword", password) : fields);
        assertTrue(GameSystem.inputLocked);
        game.submitInput();
    }

    /** Record 2 (name) or 3 (password) of the saved account. */
    static String saved(int record) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("login", true);
        try {
            return new String(rs.getRecord(record), "UTF-16");
        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * The net_select dialog sets the network flag and the proxy mode; in proxy mode the login goes
     * over HTTP. The choice is kept: a new start reads the settings back (the resource index, empty
     * buckets and all, leaves the stores) and connects as they say.
     */
    @Test(timeout = 60000)
    public void networkTypeChoice() throws Exception {
        TextInput input = new TextInput(game, null, 17, null, null);
        RadioGroup group = (RadioGroup) input.findView("id.nettype_group");
        group.check(GameSystem.resourceIds.getResId("id.net1"));
        input.onClick(input.findView("id.OK_Button"));
        assertEquals(1, Basic.networkFlags);
        assertTrue(NetWorkManager.usesProxy);
        game.sendAccount(1014, "", "");
        await("proxy login", () -> game.serverList != null);

        input = new TextInput(game, null, 17, null, null);
        game.currentPanel = input;
        ((RadioGroup) input.findView("id.nettype_group")).check(GameSystem.resourceIds.getResId("id.net2"));
        input.onClick(input.findView("id.OK_Button"));
        assertFalse(NetWorkManager.usesProxy);
        game.submitInput();
        // a new start: the defaults (CMWAP) until the settings are read
        Basic.networkFlags = 1;
        startMenu();
        await("started", () -> GameSystem.gameData != null);
        assertEquals(2, Basic.networkFlags);
        assertFalse(NetWorkManager.usesProxy);
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("set"));
    }

    /** 新手注册: the server assigns an account (1013), and the login (1012) saves it. */
    @Test(timeout = 60000)
    public void quickRegistrationSavesTheAssignedAccount() throws Exception {
        BigUIGame start = startMenu();
        // tapped once the menu shows, when the start has read the network type
        await("started", () -> GameSystem.gameData != null);
        start.openStartItem(0);
        await("logged in", () -> start.serverList != null);
        assertNotNull(GameSystem.loginName);
        assertEquals(2, GameSystem.loginType);
        assertEquals(GameSystem.loginName, saved(2));
    }

    /** The start menu, on a fresh connection. */
    BigUIGame startMenu() {
        if (GameSystem.connection != null) {
            GameSystem.connection.disconnect();
            GameSystem.connection = null;
        }
        // set again once the start has read the settings
        GameSystem.gameData = null;
        BigUIGame start = new BigUIGame();
        game = start;
        return start;
    }

    /**
     * 登录注册 then 登陆游戏: register a name, log in with it; a wrong password shows the server's
     * text and leaves the login screen usable; a taken name is refused.
     */
    @Test(timeout = 60000)
    public void registerThenLogIn() throws Exception {
        account(9, "hero01", "pass01");
        await("registered", () -> game.serverList != null);
        assertEquals("hero01", saved(2));

        game.serverList = null;
        account(8, "hero01", "wrong1");
        await("refused", () -> game.messageText != null);
        assertEquals(12, GameSystem.currentScreen.id);
        assertNull(game.serverList);

        account(8, "hero01", "pass01");
        await("logged in", () -> game.serverList != null);
        assertEquals(1, game.serverList.length);

        game.messageText = null;
        account(9, "hero01", "other1");
        await("name taken", () -> game.messageText != null);
    }

    /** 修复游戏 clears the record stores but keeps the saved account; 继续游戏 then logs in with it. */
    @Test(timeout = 60000)
    public void repairThenContinue() throws Exception {
        game.sendAccount(1014, "", "");
        await("registered", () -> game.serverList != null);
        String name = GameSystem.loginName;
        RecordStore.openRecordStore("mainmenu", true).closeRecordStore();
        BigUIGame start = startMenu();
        await("started", () -> GameSystem.gameData != null);
        start.openStartItem(5);
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("mainmenu"));
        assertEquals(name, saved(2));
        GameSystem.loginName = null;
        start.openStartItem(1);
        await("logged in with the saved account", () -> start.serverList != null);
        assertEquals(name, GameSystem.loginName);
    }

    /** 账号服务: each dialog's request is answered from the account the server keeps. */
    @Test(timeout = 60000)
    public void accountServices() throws Exception {
        account(9, "acct01", "pass01");
        await("registered", () -> game.serverList != null);
        String[] pw = {"id.inputName", "acct01", "id.InputPassword"};
        dialog(15, cat(pw, "pass01", "id.NewPassword", "pass02", "id.ConfirmPassword", "pass02"));
        await("password changed", () -> "pass02".equals(GameSystem.password));
        synchronized (game) { // the dispatcher holds the game until the reply is handled
            assertEquals("pass02", saved(3));
        }
        awaitMessage("change confirmed", 0);
        dialog(26, cat(pw, "pass02", "id.NewPassword", "second1", "id.ConfirmPassword", "second1"));
        awaitMessage("second password set", 0);
        dialog(25, cat(pw, "second1", "id.NewPassword", "pass03", "id.ConfirmPassword", "pass03"));
        await("password reset", () -> "pass03".equals(GameSystem.password));
        awaitMessage("reset confirmed", 0);
        dialog(27, cat(pw, "second1", "id.RealName", "Zhang", "id.AccID", "123456", "id.Confirm_AccID", "123456"));
        awaitMessage("ID bound", 0);
        dialog(28, cat(pw, "second1", "id.AccID", "654321"));
        awaitMessage("wrong ID refused", 1);
        dialog(28, cat(pw, "second1", "id.AccID", "123456"));
        awaitMessage("frozen", 0);
        game.serverList = null;
        account(8, "acct01", "pass03");
        awaitMessage("frozen account refused", 1);
        dialog(29, cat(pw, "second1", "id.AccID", "123456"));
        awaitMessage("unfrozen", 0);
        account(8, "acct01", "pass03");
        await("logged in", () -> game.serverList != null);

        safeLock(30, "id.inputPassword", "second1", "id.inputNewPassword", "lock01", "id.inputConfirmPassword", "lock01");
        awaitMessage("lock set", 0);
        safeLock(32, "id.inputPassword", "lock01");
        awaitMessage("unlocked", 0);
        safeLock(33, "id.inputPassword", "lock02");
        awaitMessage("wrong lock refused", 1);
        safeLock(33, "id.inputPassword", "lock01");
        awaitMessage("lock removed", 0);
    }

    static String[] cat(String[] a, String... b) {
        String[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    void awaitMessage(String what, int code) throws InterruptedException {
        await(what, () -> game.messageText != null);
        assertEquals(what, code, game.messageCode);
        game.messageText = null;
    }

    /** The safe-lock dialogs: 30 and 33 open their second page (31, 34) first; 32 asks at once. */
    void safeLock(int mode, String... fields) {
        TextInput input = new TextInput(game, null, mode, null, null);
        if (mode != 32) {
            input.onClick(input.findView("id.OK_Button"));
        }
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) input.findView(fields[i])).setText(fields[i + 1]);
        }
        input.onClick(input.findView("id.OK_Button"));
    }

    /**
     * The server list and the redirect to the game host; the character list, a name check, creating,
     * deleting, and entering the game with a character, arriving on the map with the hero's data,
     * the main-menu tree and the settings.
     */
    @Test(timeout = 60000)
    public void charactersAndEntry() throws Exception {
        account(9, "play01", "pass01");
        await("logged in", () -> game.serverList != null);
        game.chooseServer(game.selectedServer);
        await("redirected", () -> NetWorkManager.hostList != null);
        assertEquals("127.0.0.1:" + port, NetWorkManager.hostList[0]);
        await("character list", () -> game.charactersLoaded);
        assertEquals(0, game.characterCount);
        game.createCharacter("", (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        awaitMessage("empty name", 2);
        game.createCharacter("rogue", (byte) 1, (byte) 1, (byte) 0, (byte) 0);
        await("created", () -> game.characterCount == 1);
        game.createCharacter("rogue", (byte) 1, (byte) 1, (byte) 0, (byte) 0);
        awaitMessage("taken name", 2);
        await("entered", () -> game.mapId == 1);
        assertEquals("rogue", GameSystem.hero.name);
        assertEquals(15, GameSystem.mainMenu.children.size);
        assertEquals(3, GameSystem.settings.length);
        await("loading the new map", () -> GameSystem.currentScreen.id == 10);
        // Once the map has loaded the client asks where it stands (1504); 1650 places the hero.
        GameSystem.hero.x = 0;
        byte[] ready = GameSystem.connection.buildEmptyPacket(1504);
        GameSystem.connection.sendPacket(0, ready[5], ready, 60000);
        await("placed", () -> GameSystem.hero.x == 320);

        game.sendCharacter(1617, game.characters[0].id);
        await("deleted", () -> game.characterCount == 0);
    }

    /**
     * Choosing a server shows the waiting screen's text until the character list comes; with the
     * first of two characters deleted, the list shows the second, which a choice enters with. The
     * back key leaves the server list and the character list for the start menu.
     */
    @Test(timeout = 60000)
    public void waitingScreenAndCharacterSlots() throws Exception {
        BigUIGame start = startMenu();
        await("started", () -> GameSystem.gameData != null);
        start.openStartItem(0);
        await("server list", () -> GameSystem.currentScreen.id == LoginScreens.SERVERS);
        // the back key returns to the start menu; 继续游戏 with the saved account comes back to the list
        synchronized (start) {
            MainCanvas.setHeldKeys(262144);
        }
        await("start menu", () -> GameSystem.currentScreen.id == BigUIGame.START_MENU);
        start.openStartItem(1);
        await("server list again", () -> GameSystem.currentScreen.id == LoginScreens.SERVERS);
        synchronized (start) {
            start.chooseServer(start.serverList[0]);
            assertEquals(30, GameSystem.currentScreen.id);
            assertEquals("获取角色信息", start.waitingText);
        }
        await("character list", () -> GameSystem.currentScreen.id == LoginScreens.CHARACTERS);
        assertNull(start.waitingText);
        start.createCharacter("slot1", (byte) 1, (byte) 1, (byte) 0, (byte) 0);
        await("first", () -> start.characterCount == 1);
        start.createCharacter("slot2", (byte) 1, (byte) 1, (byte) 0, (byte) 0);
        await("second", () -> start.characterCount == 2);
        int second = start.characters[1].id;
        start.sendCharacter(1617, start.characters[0].id);
        await("first deleted", () -> start.characters[0] == null);
        synchronized (start) {
            start.changeMode(LoginScreens.CHARACTERS);
            LoginScreens.row = 0;
            MainCanvas.setHeldKeys(131072);
        }
        await("entered with the one left", () -> GameSystem.hero.id == second);
        synchronized (start) {
            start.changeMode(LoginScreens.CHARACTERS);
            MainCanvas.setHeldKeys(262144);
        }
        await("start menu from the characters", () -> GameSystem.currentScreen.id == BigUIGame.START_MENU);
    }

    /** A dropped connection: the client notices it, and a request that waits is sent again once reconnected. */
    @Test(timeout = 60000)
    public void droppedConnection() throws Exception {
        account(9, "drop01", "pass01");
        await("logged in", () -> game.serverList != null);
        await("connected", () -> GameSystem.connection.status == 2);
        GameServer.dropConnections(port);
        await("drop noticed", () -> GameSystem.connection.status == 3);
        byte[] request = GameSystem.connection.buildPacket(game.sessionId, 0, GameSystem.sessionKey, 1605);
        GameSystem.connection.sendPacket(1605, request[5], request, 500);
        await("answered after reconnecting", () -> game.charactersLoaded);
    }
}
