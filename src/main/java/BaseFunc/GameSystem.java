package BaseFunc;

import IxviLix.MainCanvas;
import j2ab.android.host.ActivityHost;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's state and flow: screens and modes, lists and paging, fonts, images, the hero, the
 * network handles and the host handles. BigUIGame extends it and draws what it holds.
 */
public class GameSystem extends Const {

    // network/login
    public static NetWorkManager connection;
    public static String version;
    public static String password;
    public Game_server[] serverList;
    public static GameSystem instance;
    public static int expectedCommand;
    public static String loginName;
    public static boolean pendingLogin;
    public static boolean awaitingResponse;
    public static MIDlet midlet;
    public static byte[] versionNumbers = new byte[3];
    public int selectedServerId;
    public static byte loginType;
    public static int serverId;
    public String inputAccountName;
    public static Game_server serverInfo;
    public short sessionId;
    public static byte[] sessionKey;
    public long lastAction;
    public static boolean restarting;
    public static Thread sender;
    public static byte[] requestData;
    public static ActivityHost appInfo;
    public int loginStep;
    public long lastActionTime;
    public static int buildNumber;
    public byte[] requestBuffer;
    public Game_server selectedServer;
    public int stamp;

    // host (Android) bridge
    public static ActivityHost activityHolder;
    public static ActivityHost resourceIds;

    // screens/UI state
    public static MIP ui;
    public static int gameState;
    public static state currentScreen;
    public static int targetScreen;
    public static boolean openFlag;
    public static MIP uiPanel;
    public static int previousScreen;
    public static boolean highlightEnabled;
    public TextInput currentPanel;
    public static int runState;
    public Item itemTarget;
    public Item secondItem;
    public static boolean popupOpen;
    public static ResourceManager gameData;
    public int selectedIndex;
    public boolean quickMode;
    public Hero profile;
    public Item firstItem;
    public byte[] pendingBuffer;
    public boolean needRefresh;
    public static boolean inputLocked;
    public static boolean inputActive;
    public static byte[] settingSelections;
    public static int settingPageId;
    public static String settingPageTitle;
    public Item lastSelection;
    public String waitingText;
    public long menuVersion;
    public static Menu mainMenu;
    public static Menu secondaryMenu;
    public int selectedRow;
    public int focusIndex;

    // player & world
    public static Hero hero;
    public Hero[] characters = new Hero[4];
    public Hero viewedHero;
    public static ObjectList npcs;
    public int characterCount;
    public Hero.Task pendingTask;
    public Item inspectedItem;
    public static QuestData questData;
    public int mapId;
    public static SkyVector taskQueue;
    public SkyVector skillList;
    public Skill inspectedSkill;
    public CharacterRecord viewedMount;
    public boolean countdownActive;
    public Item countedItem;
    public int refreshCounter;
    public Union[] unionList;
    public int mapInstanceId;
    public boolean charactersLoaded;
    public Union unionInfo;
    public Fabao selectedFabao;
    public long countdownStart;
    public int lastMapId;
    public boolean hasNewMailFlag;
    public int countedItemId;
    public static boolean autoRelease;
    public static int turnCount;
    public java.util.Hashtable markedSkillIds;
    public static MAP currentMap;
    public Fabao fabaoDetail;
    public int skillCount;
    public int mapVersion;
    public int lastMapInstanceId;
    public static int corpseDelay;
    public static boolean questsLoaded;
    public static SkyVector tipQueue;
    public long mailTime;
    public int countedItemTotal;

    // lists/paging data (server-filled)
    public int totalCount;
    public int pageCount;
    public int currentPage;
    public boolean dataReady;
    public int pageSize;
    public String[] entryNames;
    public PagedList pendingList;
    public int[] entryIds;
    public byte[] entryStates;
    public long[] entryTimes;
    public boolean listReady;
    public byte[] entryLevels;
    public short[] tipIds;
    public int npcId;
    public String npcTitle;
    public SkyVector recordValueIds;
    public SkyVector recordValueNames;
    public byte extraPages;
    public static Image tipShade;
    public byte listType;
    public byte[] entryClasses;
    public byte[] entrySexes;
    public byte[] entryRanks;
    public short[] entryPosX;
    public short[] entryPosY;
    public int[] entryTargetIds;
    public String[] entryTargetNames;
    public byte[] entryFlags;
    public byte[] entrySuffixNumbers;
    public int[] mailIds;
    public String[] mailTitles;
    public String[] mailBodies;
    public long[] mailTimes;
    public int[] questIds;
    public String[] questNames;
    public String[] questDescriptions;
    public byte[] questLevels;
    public byte[] questTypes;
    public byte[] questStates;
    public byte[] questRepeats;
    public byte[] questFlags;
    public SkyVector recordHeaders;
    public SkyVector recordInfos;
    public short[] rankIds;
    public byte[] rankTypes;
    public String[] rankNames;
    public int[] rankValues;
    public byte[] listFilters;
    public PagedList currentList;
    public static SkyVector tipList;
    public String listTitle;
    public int listSubType;
    public String listHeader;
    public String listFooter;
    public int tipMode;
    public int tipIndex;
    public String questGroupName;
    public byte questGroupType;
    public String[] rankNotes;
    public byte listSort;
    public int currentIndex;
    public static MIP listIcons;
    public static MIP mailIcons;

    // chat/messages
    public int chatChannel;
    public String chatTarget;
    public String messageText;
    public int chatType;
    public Item selectedItem;
    public byte messageType;
    public SkyVector noticeBlocks;
    public short messageCode;
    public byte chatTargetType;
    public Hero.Task selectedTask;
    public int noticeId;
    public String noticeTitle;
    public String announcement;

    // tables/config (server-filled)
    public static SkyVector activityList;
    public static CategoryEntry[][] categoryEntries;
    public static SkyVector eventList;
    public static Setting[] settings;
    public static String[] itemTypeNames;
    public byte[] optionIds;
    public static Archive[] archives;
    public static Archive[] extraArchives;
    public TP_point[] teleportPoints;
    public static byte[] firstTableIds;
    public static String[] firstTableNames;
    public static byte[] secondTableIds;
    public static String[] secondTableNames;
    public static byte[] thirdTableIds;
    public static String[] thirdTableNames;
    public static byte[] fourthTableIds;
    public static String[] fourthTableNames;
    public static byte[] fifthTableIds;
    public static String[] fifthTableNames;
    public static byte[] sixthTableIds;
    public static String[] sixthTableNames;
    public static byte[] seventhTableIds;
    public static String[] seventhTableNames;
    public static byte[] eighthTableIds;
    public static String[] eighthTableNames;
    public static String[] eighthTableTexts;
    public String[] optionNames;
    public long configVersion;
    public static SkyVector activityStatusList;
    public static MIP bagSlots;
    public static MIP itemTable;
    public static byte[] itemTypeIds;
    public String[] optionValues;
    public static String activityTitle;
    public static byte archiveMode;
    public static byte extraArchiveMode;

    // trade/shop/auction/craft
    public Build_formula_Sort[] formulaSorts;
    public Item item;
    public Item[] shopItems;
    public Produce_preview_data produceResult;
    /** The record of the crafting screen last opened (1154 refine, 1158 compose), which shows the result. */
    public state produceScreen = new state(this);
    public int cardOperator;
    public byte pageIndex;
    public String craftResultText;
    public byte formulaPageCount;
    public Produce_preview_data producePreview;
    public byte rowsPerPage;
    public int cardValue;
    public byte formulaLayout;
    public byte[] sortPageStarts;
    public SkyVector skillShopList;
    public byte formulasPerPage;
    public int[] shopItemIds;
    public SpecialShop specialShop;
    public boolean listLoaded;
    public int skillShopCount;
    public int rechargeIndex;
    public int totalItems;
    public boolean craftResultClosing;
    public long craftResultTime;
    public int craftResultScroll;
    public boolean craftResultVisible;
    public long craftResultTimer;
    public static long resultDisplayTime;
    public static byte shopMode;
    public byte shopType;
    public Build_formula buildFormula;
    public int tradeState;
    public boolean tradeFlag;
    public int tradeLock;
    public int skillShopId;
    public String skillShopTitle;

    // graphics: fonts & metrics
    public static int lineHeight;
    public static short screenWidth;
    public static short screenHeight;
    public static Font defaultFont;
    public static int fontHeight;
    public static int sayAreaY;
    public static int popTipY;
    public static Font systemFont;
    public static int bottomBarY;
    public static int panelHeight;
    public static int spaceWidth;
    public static short halfWidth;
    public static short halfHeight;
    public static int panelStyle;
    public static int footerY;
    public static int menuSplitY;

    // graphics: images/icons/sprites
    public static MIP uiImages;
    public static MIP frameAtlas;
    public static MIP uiAtlas;
    public static MIP uiSprite;
    public static MIP markIcons;
    public static MIP buttonIcons;
    public static MIP baseIcons;
    public static MIP taskIcons;
    public static ASD selectAnim;
    public static MIP iconSetD;
    public static MIP sharedIcons;
    public static MIP uiIcons;
    public static MIP itemCells;
    public static Image sayShade;
    public static MIP commonIcons;
    public static MIP iconSet;
    public static int iconFrame;
    public static MIP iconSetA;
    public static MIP iconSetB;
    public static MIP iconSetC;
    public static MIP iconSetE;
    public static MIP numberImages;
    public static ASD cursorAnimation;
    public static MIP equipIcons;
    public static MIP extraIcons;
    public static MIP skillIcons;
    public static MIP hudIcons;
    public static ASD cursorSprite;
    public static MIP highlightSprite;
    public static MIP overlaySprite;
    public static ASD cursorAnim;
    public static MIP slotSprite;
    public static MIP coinSprite;
    public static MIP checkSprite;
    public static MIP rowIcons;

    // graphics: draw helpers

    // resources/memory
    public static ResourceManager resourceCache;
    public static ResourceManager resources;
    public static ResourceManager resourceManager;
    public static Cache textCache;
    public static Cache imageCache;
    public static int maxSprites;
    public static int maxEffects;
    public static int imageMemory;
    public static int soundMemory;
    public static int mapMemory;
    public static Image backBuffer;
    public static int preloadEnabled;
    public static int slowMode;
    public static int memoryLimit;

    // time/clock
    public static long currentTime;
    public static Clock clock;
    public static int idleTime;
    public static int serverTime;
    public static int refreshInterval;
    public static int frameCount;

    // errors/diagnostics
    public static String errorInfo;
    public static int lastErrorCode;
    public static String lastErrorText;

    public static long lastTalkTime;
    // Mode/screen ids the game loop still has to act on (queueAction), oldest first.
    private final SkyVector actions = new SkyVector();
    // The chat lines received so far, newest last, and the one shown over the scene.
    public final SkyVector chatRecords = new SkyVector();
    public ChatRecord lastChat;
    // Chat text kept while the player picks an item or task to link into it (CharacterScreens 1126, 1123).
    public String chatDraft = "";
    // The open message or confirm box: its text, its buttons and the popup id it answers.
    public static String dialogText;
    public static String[] dialogButtons;
    public static boolean dialogModal;
    public static int popupId;
    // Currency that the 4-argument drawMoney shows amounts in.
    public static byte currency;
    public static int tipAnchorX;
    public static int tipAnchorY;

    static {
        questData = new QuestData();
        taskQueue = new SkyVector();
        tipQueue = new SkyVector();
        tipList = new SkyVector();
        activityStatusList = new SkyVector();
        categoryEntries = new CategoryEntry[Byte.MAX_VALUE + 1][];
        clock = new Clock();
    }

    public GameSystem() {
        instance = this;
        activityHolder = resourceIds = MIDlet.host;
        currentScreen = new state(this);
        defaultFont = Font.getFont(0, 0, 8);
        // the font rich text goes back to after a tag (Basic): the one all text is measured with
        systemFont = defaultFont;
        fontHeight = defaultFont.getHeight();
        lineHeight = fontHeight + 2;
        spaceWidth = defaultFont.charWidth(' ');
        panelHeight = screenHeight - (fontHeight << 1);
        footerY = screenHeight - fontHeight - 4;
        menuSplitY = halfHeight;
        sayAreaY = bottomBarY - (fontHeight << 1) - 10;
        popTipY = screenHeight / 3;
    }

    // ---- screens and modes ----

    private static state findScreen(int id) {
        for (state s = currentScreen; s != null; s = s.previous) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    /** Opens screen id over the current one. */
    public void openScreen(int id) {
        state s = new state(this);
        s.id = id;
        s.previous = currentScreen;
        if (currentScreen != null) {
            currentScreen.next = s;
        }
        currentScreen = s;
    }

    /**
     * Opens screen id over the current one, or in its place when replace is set, at the given
     * row, page and scroll position. visible shows it at once, ready marks its views as built and
     * keepData keeps the list data of the screen it covers.
     */
    public void openScreen(int id, boolean replace, int selectedIndex, int pageIndex, int scrollOffset,
            boolean visible, boolean ready, boolean keepData) {
        if (replace && currentScreen != null && currentScreen.previous != null) {
            goBack();
        }
        openScreen(id);
        currentScreen.selectedIndex = selectedIndex;
        currentScreen.pageIndex = pageIndex;
        currentScreen.scrollOffset = scrollOffset;
        currentScreen.visible = visible;
        currentScreen.ready = ready;
        if (!keepData) {
            this.dataReady = false;
        }
    }

    public void showScreenWithOptions(int id, boolean replace, int selectedIndex, int pageIndex, int scrollOffset,
            boolean visible, boolean ready, boolean keepData) {
        openScreen(id, replace, selectedIndex, pageIndex, scrollOffset, visible, ready, keepData);
    }

    public void showScreen(int id, boolean replace) {
        openScreen(id, replace, 0, 0, 0, true, false, true);
    }

    public void openPanel(int id) {
        openScreen(id);
    }

    /** Returns to screen id when it is open under the current one, else opens it. */
    public void changeScreen(int id) {
        if (findScreen(id) == null) {
            openScreen(id);
        } else {
            while (currentScreen.id != id) {
                goBack();
            }
        }
    }

    /** Starts mode id with no screen under it (10 loading, 12 start menu, 1100 map). */
    public void changeMode(int id) {
        currentScreen = new state(this);
        currentScreen.id = id;
        closeDialog();
    }

    /** Opens screen id over screen under, closing whatever is open over that one. */
    public void pushScreen(int id, int under) {
        if (findScreen(under) != null) {
            changeScreen(under);
        }
        openScreen(id);
    }

    /** Puts screen id in the place of the current one. */
    public void enterScreen(int id) {
        currentScreen.id = id;
        currentScreen.ready = false;
        currentScreen.selectedIndex = currentScreen.pageIndex = currentScreen.scrollOffset = 0;
    }

    /**
     * Closes the current screen and returns to the one under it; the last one stays. The tap or
     * key that closed it is used up: it is none on the screen under it (a walk on the map).
     */
    public void goBack() {
        if (currentScreen.previous != null) {
            currentScreen = currentScreen.previous;
            currentScreen.next = null;
            currentScreen.ready = false;
            MainCanvas.resetInput();
        }
    }

    /** Forgets the screens under the current one and its position. */
    public void resetView() {
        currentScreen.previous = null;
        currentScreen.selectedIndex = currentScreen.pageIndex = currentScreen.scrollOffset = 0;
    }

    /** Closes the panel or menu open on the current screen. */
    public void closeWindow() {
        currentScreen.panel = null;
        currentScreen.menu = null;
        currentScreen.detailPanel = null;
    }

    public void closeDialog() {
        dialogText = null;
        dialogButtons = null;
        popupId = 0;
    }

    /** Marks screen id, wherever it is open, for rebuilding from the new data. */
    public void notify(int id) {
        state s = findScreen(id);
        if (s != null) {
            s.ready = false;
        }
    }

    public void sendCommand(int id) {
        notify(id);
    }

    /** Leaves id for the game loop to act on at its next frame (see nextAction). */
    public void queueAction(int id) {
        synchronized (this.actions) {
            this.actions.add(new Integer(id));
        }
    }

    public void sendAction(int id) {
        queueAction(id);
    }

    /** The oldest action left by queueAction, or -1. */
    public int nextAction() {
        synchronized (this.actions) {
            return this.actions.size == 0 ? -1 : ((Integer) this.actions.removeAt(0)).intValue();
        }
    }

    // ---- dialogs, tips and chat ----

    /** Sets the text and buttons of the confirm box that show opens. */
    public static void showConfirm(String text, String[] buttons, boolean modal) {
        dialogText = text;
        dialogButtons = buttons;
        dialogModal = modal;
    }

    /** Shows the confirm box set by showConfirm as popup id; a modal one (but the talk, 0) is a screen over the current one. */
    public void show(int id, boolean modal) {
        popupId = id;
        dialogModal = modal;
        if (modal && id != 0) {
            openScreen(id);
            popupOpen = true;
        }
    }

    /** Closes the popup: the confirm box, its screen, and a text-input dialog. */
    public void close() {
        if (popupId != 0 && currentScreen.id == popupId) {
            goBack();
        }
        finishInput();
        closeDialog();
    }

    /** The index of the confirm box's button a release landed on (drawOverlay places them), or -1. */
    public static int releasedDialogButton() {
        int w = screenWidth * 3 / 4, top = halfHeight + lineHeight;
        for (int i = 0; dialogButtons != null && i < dialogButtons.length; i++) {
            int cx = halfWidth - w / 2 + (i + 1) * w / (dialogButtons.length + 1);
            if (MainCanvas.releasedIn(cx - w / 8, top - 8, cx + w / 8, top + lineHeight + 8)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A dialog from the server or a menu: u8 length plus UTF-8 text, then u8 button count and
     * each button as u8 length plus UTF-8. action is the popup id the answer goes to. A menu
     * entry (title = its label) whose data record is empty (its u16 length alone) opens the
     * screen action at the next frame.
     */
    public void handleDialog(byte[] data, int offset, boolean modal, int action, String title) {
        if (title != null && (data == null || data.length <= offset + 2)) {
            queueAction(action);
            return;
        }
        int len = data[offset++] & 0xff;
        String text = Basic.decodeUtf8(data, offset, len);
        offset += len;
        String[] buttons = new String[data[offset++] & 0xff];
        for (int i = 0; i < buttons.length; i++) {
            len = data[offset++] & 0xff;
            buttons[i] = Basic.decodeUtf8(data, offset, len);
            offset += len;
        }
        showConfirm(title == null ? text : title + "\n" + text, buttons, modal);
        show(action, modal);
    }

    public void showFloatingText(String text, byte type, int timeout, int x, int y, int color) {
        Tips tips = new Tips();
        tips.setup(type, text, timeout, x, y, color);
        place(tips);
    }

    /** Shows a tip set up (the server's too, MapScreens.update) in the tips over the scene. */
    static void place(Tips tips) {
        // a message box takes the first free place from the middle down, so that each stays readable; with none left
        // on the screen the oldest box showing gives its place up
        for (int i = 0; isBox(tips) && i < tipList.size; i++) {
            Tips shown = (Tips) tipList.items[i];
            if (isBox(shown) && shown.visible && shown.posY - shown.height / 2 < tips.posY + tips.height / 2 + 4
                    && shown.posY + shown.height / 2 + 4 > tips.posY - tips.height / 2) {
                tips.posY = shown.posY + (shown.height + tips.height) / 2 + 4;
                if (tips.posY + tips.height / 2 > screenHeight) {
                    oldestBox().visible = false;
                    tips.posY = halfHeight;
                }
                i = -1;
            }
        }
        tipList.add(tips);
    }

    /** The tips Tips draws as a framed box, centred by setup. */
    private static boolean isBox(Tips tips) {
        return tips.type == 1 || tips.type == 2 || tips.type == 5 || tips.type == 6 || tips.type == 11;
    }

    /** The box showing longest. */
    private static Tips oldestBox() {
        for (int i = 0; ; i++) {
            Tips tips = (Tips) tipList.items[i];
            if (isBox(tips) && tips.visible) {
                return tips;
            }
        }
    }

    public void showTip(String text, byte type, int timeout) {
        showFloatingText(text, type, timeout, halfWidth, popTipY, 0xffffff);
    }

    public void showMessage(String text, byte type, int timeout) {
        this.messageText = text;
        this.messageType = type;
        showTip(text, type, timeout);
    }

    public static void setTipAnchor(int x, int y) {
        tipAnchorX = x;
        tipAnchorY = y;
    }

    public void addChat(ChatRecord record) {
        this.chatRecords.add(record);
    }

    public void addChatRecord(ChatRecord record) {
        addChat(record);
    }

    public void showChatRecord(ChatRecord record) {
        addChat(record);
        this.lastChat = record;
    }

    public void clearChatRecords() {
        this.chatRecords.clear();
        this.lastChat = null;
    }

    /**
     * Packet 1302: u8 channel, u8 target type, u8 length plus UTF-8 target name, u16 length plus
     * UTF-8 text.
     */
    public void sendChat(byte channel, byte targetType, String target, String text) {
        byte[] name = Basic.toUtf8Bytes(target == null ? "" : target);
        byte[] body = Basic.toUtf8Bytes(text);
        byte[] payload = new byte[5 + name.length + body.length];
        payload[0] = channel;
        payload[1] = targetType;
        payload[2] = (byte) name.length;
        System.arraycopy(name, 0, payload, 3, name.length);
        Basic.writeLongBE(body.length, 2, payload, 3 + name.length);
        System.arraycopy(body, 0, payload, 5 + name.length, body.length);
        connection.sendPacket(1302, payload);
        // the links went with this message
        this.chatDraft = "";
        this.selectedItem = null;
        this.selectedTask = null;
        // the chat dialog opens on this channel next time (TextInput's chatType pairs)
        this.chatType = ChatRecord.typeByCode[channel];
        if (channel == 5) {
            // the server sends a whisper to its target only: the player's own line is written here
            ChatRecord own = new ChatRecord();
            own.set(text, channel, hero.id, (byte) 0, hero.roleName, target);
            addChat(own);
        }
    }

    public void sendItemLink(String draft) {
        this.chatDraft = draft;
    }

    public void sendTaskLink(String draft) {
        this.chatDraft = draft;
    }

    /** Closes the native dialog and gives the screen back to the canvas. */
    public void finishInput() {
        this.currentPanel = null;
        inputActive = false;
        popupOpen = false;
    }

    /** Opens the connection for the account packets that follow. */
    public void getRGB() {
        if (connection == null) {
            connection = new NetWorkManager(this);
        }
        connection.reconnect();
    }

    // ---- login and characters ----

    // Class and sex picked on the character creation screen for the name dialog (mode 1).
    public byte newClass;
    public byte newSex;

    /**
     * Sends what a dialog closed with inputLocked stands for: login (mode 8), registration (mode
     * 9) or a new character's name (mode 1). The game loop calls it while inputLocked is set.
     */
    public void submitInput() {
        inputLocked = false;
        TextInput panel = this.currentPanel;
        if (panel != null) {
            if (panel.inputMode == 8 || panel.inputMode == 9) {
                loginName = panel.getInputText("id.inputName");
                password = panel.getInputText("id.InputPassword");
                sendAccount(panel.inputMode == 8 ? 1011 : 1014, loginName, password);
            } else if (panel.inputMode == 1) {
                createCharacter(panel.getInputText("id.inputName"), this.newClass, this.newSex, (byte) 0, (byte) 0);
            } else if (panel.inputMode == 17) {
                // the network type chosen is kept with the settings
                Basic.saveSettings();
            } else {
                Commerce.submitInput(panel);
            }
            finishInput();
        }
    }

    /**
     * Login (1011) or registration (1014) on a fresh connection: u8 length plus UTF-8 name, u8
     * length plus UTF-8 password. A registration without a name has no payload (the server picks
     * the account, 新手注册).
     */
    public void sendAccount(int cmd, String name, String pass) {
        getRGB();
        if (name == null || name.length() == 0) {
            connection.sendPacket(cmd, null);
            return;
        }
        byte[] n = Basic.toUtf8Bytes(name);
        byte[] p = Basic.toUtf8Bytes(pass == null ? "" : pass);
        byte[] payload = new byte[2 + n.length + p.length];
        payload[0] = (byte) n.length;
        System.arraycopy(n, 0, payload, 1, n.length);
        payload[1 + n.length] = (byte) p.length;
        System.arraycopy(p, 0, payload, 2 + n.length, p.length);
        connection.sendPacket(cmd, payload);
    }

    /** 1017 [u8 server type]: the server answers with the game host (1018). */
    public void chooseServer(Game_server server) {
        this.selectedServer = server;
        serverId = this.selectedServerId = server.serverType;
        connection.sendPacket(1017, new byte[] {(byte) server.serverType});
        waitFor(1606, LoginScreens.CHARACTERS, connectionStatusMessages[4]);
    }

    /**
     * Shows text on the waiting screen (30) until the reply cmd comes (PacketDispatcher.handlePacket),
     * which opens screen target; a refusal (1303) returns to the screen the request came from.
     */
    public void waitFor(int cmd, int target, String text) {
        expectedCommand = cmd;
        targetScreen = target;
        previousScreen = currentScreen.id;
        waitingText = text;
        awaitingResponse = true;
        openScreen(30);
    }

    /** 1605 [8-byte session key]: the character list (1606) of this session. */
    public void requestCharacters() {
        connection.sendPacket(1605, sessionKey);
    }

    /** 1614 [u8 length plus UTF-8 name][u8 class][u8 sex][u8 hair][u8 hair colour]. */
    public void createCharacter(String name, byte job, byte sex, byte hair, byte hairColor) {
        byte[] n = Basic.toUtf8Bytes(name);
        byte[] payload = new byte[5 + n.length];
        payload[0] = (byte) n.length;
        System.arraycopy(n, 0, payload, 1, n.length);
        payload[1 + n.length] = job;
        payload[2 + n.length] = sex;
        payload[3 + n.length] = hair;
        payload[4 + n.length] = hairColor;
        connection.sendPacket(1614, payload);
    }

    /** 1617 (delete) or 1607 (enter the game) with the character's u32 id. */
    public void sendCharacter(int cmd, int id) {
        connection.sendEvent(cmd, id);
    }

    // ---- world ----

    /**
     * Starts loading map mapId: its file is resource 0x10000000 + mapId and the key table of the
     * images it uses the next kind up (+ 0x10000000), as WorldMap's levels. Both are asked of the
     * server at the next loadMapStep unless a store holds them.
     */
    public void loadMap() {
        clearMapState();
        currentMap = new MAP();
        questData = new QuestData();
        ResourceManager.tryMarkMissing(0x10000000 | mapId);
        ResourceManager.tryMarkMissing(0x20000000 | mapId);
    }

    /**
     * The loading screen's step (mode 10, gameState 20): the UI image sets, the key tables of the
     * map and of the effects with what they list, then the map file and the effect table
     * (SpecialEffect.load); what no store holds is asked of the server (1501 [u16 n]{[u32 id]}),
     * which sends each as 1502. Once loaded the map scene (1100) opens with the hero on it, and
     * the server is told (1504, answered by 1650) and where the hero stands (the characters
     * around come back, 1511).
     */
    public void loadMapStep() {
        int id = 0x10000000 | mapId;
        if (loadUiSets() && resourceManager.load(id + 0x10000000, (byte) 0, MIP.pixelFormat, null, (byte) 4) >= 0
                && resourceManager.isLoaded(id + 0x10000000)
                && resourceManager.load(EFFECTS + 0x10000000, (byte) 0, MIP.pixelFormat, null, (byte) 4) >= 0
                && resourceManager.isLoaded(EFFECTS + 0x10000000)) {
            // both are opened first, so that either one missing is asked of the server in the same request
            java.io.InputStream in = ResourceManager.openResource(id), effects = ResourceManager.openResource(EFFECTS);
            if (in != null && SpecialEffect.load(effects, resourceManager.asds)
                    && currentMap.load(in, resourceManager.mips, resourceManager.asds, (byte) 0, false)) {
                gameState = 0;
                changeMode(1100);
                // the hero stands where 1503 put it (posHash)
                hero.moveTo((short) (hero.posHash >> 16), (short) hero.posHash, (byte) 0, hero.facingRight);
                if (npcs.findNpc(hero.id) == null) {
                    npcs.addNpc(hero);
                }
                connection.sendPacket(1504, null);
                reportPosition();
                return;
            }
        }
        requestMissing();
    }

    /** Asks the server (1501 [u16 n]{[u32 id]}) for the resources no store holds; each comes back as 1502. */
    static void requestMissing() {
        byte[] missing = ResourceManager.buildMissingPacket((int) (currentTime & 0xFFFFF), false);
        if (missing != null) {
            connection.sendPacket(1501, missing);
        }
    }

    /** The points ({x, y} each) the hero still walks through to an NPC, from MAP.findPath; null when none. */
    public SkyVector path;

    /** 寻路: the path from the hero to NPC id, when it stands on this map in view; false when there is none. */
    public boolean walkPathTo(int id) {
        NPC npc = npcs.findNpc(id);
        path = npc == null || currentMap == null ? null : currentMap.findPath(hero.x, hero.y, npc.x, npc.y, (short) 24, 0);
        return path != null;
    }

    /** Resource id of the first UI image set; the others follow in the order loadUiSets sets them. */
    static final int UI_SETS = 0x0F000000;

    /** Resource id of the effect table (SpecialEffect.load); its key table, the ASDs it draws, is the next kind up. */
    static final int EFFECTS = 0x30000000;

    /**
     * The image sets of the panels, icons and digits (MIPs UI_SETS + 0 to 34, and 35 the frames of
     * the selection cursor), then the cursor's animation (the ASD UI_SETS | 0xA0000000), loaded with
     * the map: what no store holds is asked of the server in the same request. True once all are set.
     */
    boolean loadUiSets() {
        MIP[] m = new MIP[36];
        boolean all = true;
        for (int n = 0; n < m.length; n++) {
            int index = resourceManager.load(UI_SETS + n, (byte) 0, MIP.pixelFormat, null, (byte) 4);
            all &= index >= 0;
            m[n] = index >= 0 ? resourceManager.mips[index] : null;
        }
        // the cursor's frames are one of the sets, so its animation comes once they have
        int cursor = all ? resourceManager.load(UI_SETS | 0xA0000000, (byte) 0, MIP.pixelFormat, null, (byte) 4) : -1;
        if (cursor >= 0) {
            selectAnim = cursorAnimation = cursorSprite = cursorAnim = resourceManager.asds[cursor];
            ui = m[0]; uiPanel = m[1]; listIcons = m[2]; mailIcons = m[3]; bagSlots = m[4]; itemTable = m[5];
            uiImages = m[6]; frameAtlas = m[7]; uiAtlas = m[8]; uiSprite = m[9]; markIcons = m[10];
            buttonIcons = m[11]; baseIcons = m[12]; taskIcons = m[13]; iconSetD = m[14]; sharedIcons = m[15];
            uiIcons = m[16]; itemCells = m[17]; commonIcons = m[18]; iconSet = m[19]; iconSetA = m[20];
            iconSetB = m[21]; iconSetC = m[22]; iconSetE = m[23]; numberImages = m[24]; equipIcons = m[25];
            extraIcons = m[26]; skillIcons = m[27]; hudIcons = m[28]; highlightSprite = m[29];
            overlaySprite = m[30]; slotSprite = m[31]; coinSprite = m[32]; checkSprite = m[33]; rowIcons = m[34];
        }
        return cursor >= 0;
    }

    /**
     * Tells the server where the hero stands (1510 [u16 x][u16 y][u8 direction]); it answers with
     * the characters around it (1511) and the spot (1650).
     */
    public void reportPosition() {
        hero.posHash = hero.computePosHash();
        connection.sendPacket(1510, new byte[] {(byte) (hero.x >> 8), (byte) hero.x, (byte) (hero.y >> 8), (byte) hero.y,
                (byte) (hero.direction >> 3)});
    }

    /**
     * What any arrival (1503) drops, on the same map too, where nothing is loaded again: the
     * characters around, who are sent again (those with a sprite are kept inactive till then).
     * The hero stays on the map; a new map's own state goes with loadMap.
     */
    public void clearMapState() {
        if (npcs != null && hero != null) {
            npcs.clearNpcs(false);
            hero.isActive = true;
        }
    }

    public void resetAttack() {
        hero.currentSkill = null;
        hero.inCombat = false;
    }

    public void clearRelationLists() {
        if (hero == null) {
            return;
        }
        hero.positiveRelations = null;
        hero.negativeRelations = null;
    }

    public void releaseTradeLock() {
        this.tradeLock = 0;
        this.tradeFlag = false;
    }

    public void leaveStall(boolean closeScreen) {
        hero.inStall = false;
        hero.stallGoods = null;
        if (closeScreen) {
            goBack();
        }
    }

    /** Reads the options table of packet 1852's config: u8 count, then u8 id plus u8 length and UTF-8 value. */
    public void readConfig(byte[] data, int offset) {
        int count = data[offset++] & 0xff;
        this.optionIds = new byte[count];
        this.optionValues = new String[count];
        for (int i = 0; i < count; i++) {
            this.optionIds[i] = data[offset++];
            int len = data[offset++] & 0xff;
            this.optionValues[i] = Basic.decodeUtf8(data, offset, len);
            offset += len;
        }
    }

    public static Hero.Task getTask(int id) {
        return hero.getTask(id);
    }

    /** Hero attribute index (Const.basicStatNames order); 4 is the class. */
    public static int getRoleInfo(int index) {
        return hero.getAttribute(index);
    }

    /**
     * Equipment slots follow Item.slotNames: sub types 0-10 have the slot of the same index, and
     * slot 11 is the second ring slot (sub type 8).
     */
    public static int slotIndexOf(byte subType) {
        return subType >= 0 && subType < 11 ? subType : 0;
    }

    public static int equipSlotId(int equipIndex) {
        return equipIndex == 11 ? 8 : equipIndex;
    }

    /**
     * Name of id in the server's id/name table number kind (1 to 8, packet 1642's tables). An id
     * that is not listed gives "未知" when orUnknown is set, otherwise null.
     */
    public static String getTypeName(byte kind, byte id, boolean orUnknown) {
        byte[][] ids = {firstTableIds, secondTableIds, thirdTableIds, fourthTableIds, fifthTableIds, sixthTableIds,
                seventhTableIds, eighthTableIds};
        String[][] names = {firstTableNames, secondTableNames, thirdTableNames, fourthTableNames, fifthTableNames,
                sixthTableNames, seventhTableNames, eighthTableNames};
        for (int i = 0; kind >= 1 && kind <= 8 && ids[kind - 1] != null && i < ids[kind - 1].length; i++) {
            if (ids[kind - 1][i] == id) {
                return names[kind - 1][i];
            }
        }
        return orUnknown ? "未知" : null;
    }

    /**
     * Reads records into out, each kept as its own bytes: u16 length plus that many bytes. With
     * list set a u8 record count comes first, otherwise there is one record. Returns the bytes read.
     */
    public static int readActionData(byte[] data, int offset, SkyVector out, boolean list, short action) {
        int pos = offset;
        int count = list ? data[pos++] & 0xff : 1;
        for (int i = 0; i < count; i++) {
            int len = 2 + Basic.readUnsignedInt(data, pos, 2);
            byte[] record = new byte[len];
            System.arraycopy(data, pos, record, 0, len);
            out.add(record);
            pos += len;
        }
        return pos - offset;
    }

    public static int readVector(byte[] data, int offset, SkyVector out, boolean list, int action) {
        return readActionData(data, offset, out, list, (short) action);
    }

    public static void readItems(byte[] data, int offset, SkyVector out, boolean list, int action) {
        readActionData(data, offset, out, list, (short) action);
    }

    // ---- money and sizes ----

    /** Type 0 amounts are copper shown as 金/银/铜 (1金 = 100银 = 10000铜); other types count whole units. */
    public static String moneyText(long amount, byte type) {
        if (type != 0) {
            return amount + Const.currencyTypes[type];
        }
        StringBuffer sb = new StringBuffer();
        if (amount >= 10000) {
            sb.append(amount / 10000).append('金');
        }
        if (amount % 10000 >= 100) {
            sb.append(amount % 10000 / 100).append('银');
        }
        if (amount % 100 != 0 || sb.length() == 0) {
            sb.append(amount % 100).append('铜');
        }
        return sb.toString();
    }

    public static int moneyWidth(long amount, byte type) {
        return Basic.measureWidth(moneyText(amount, type));
    }

    public static int measureCurrency(long amount, byte type) {
        return moneyWidth(amount, type);
    }

    public static void updateCurrency(byte type) {
        currency = type;
    }

    public static String currencyName(byte type) {
        return Const.currencyTypes[type];
    }

    public static int getFontHeight() {
        return fontHeight;
    }

    /** Side of an item icon: the first frame of baseIcons once loaded. */
    public static int iconSize() {
        return baseIcons != null && baseIcons.frames[0] != null ? baseIcons.frames[0].getWidth() : fontHeight + 8;
    }

    public static int getIconSize() {
        return iconSize();
    }

    public static int getIconWidth() {
        return iconSize();
    }

    public static int getIconHeight() {
        return iconSize();
    }

    public static int iconWidth() {
        return iconSize();
    }

    /** A bag cell: the icon with a 5 px frame around it. */
    public static int getSlotSize() {
        return iconSize() + 10;
    }

    public static void setFont(Graphics g, Font font) {
        // Basic.layoutText passes no Graphics when it only measures.
        if (g != null) g.setFont(font);
    }

    // ---- drawing helpers ----

    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /** A filled panel with a one-pixel border a shade lighter. */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int color) {
        fillRect(g, x, y, w, h, color);
        g.setColor(color | 0x404040);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void fillPanel(Graphics g, int x, int y, int w, int h, int color) {
        fillRect(g, x + 1, y + 1, w - 2, h - 2, color);
    }

    /** The border of a panel of style frameAtlas frames: corners from frame style, edges from style + 1. */
    public static void drawPanelBorder(Graphics g, int style, int y, int w, int h, int x, int corner) {
        g.setColor(Basic.getPaletteColor(style));
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        if (corner > 0) {
            fillRect(g, x, y, corner, 2, Basic.getPaletteColor(style));
            fillRect(g, x + w - corner, y + h - 2, corner, 2, Basic.getPaletteColor(style));
        }
    }

    /** A filled box with its shadow depth pixels below and to the right. */
    public static void drawShadow(Graphics g, int x, int y, int w, int h, int depth) {
        fillRect(g, x, y, w, h, 0x102327);
        g.setColor(0);
        g.fillRect(x + depth, y + h, w, depth);
        g.fillRect(x + w, y + depth, depth, h);
    }

    public static void drawHighlight(Graphics g, int x, int y, int w, int h) {
        if (highlightEnabled) {
            g.setColor(0xffcc00);
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    public static void drawFocusFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xffffff);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
        g.setColor(0xffcc00);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** Frame icon of the common icon set, anchored at x, y. */
    public static void drawIcon(Graphics g, int icon, int x, int y, int anchor) {
        drawIcon(g, icon, x, y, anchor, false);
    }

    /** As drawIcon; disabled dims it with a dark frame. */
    public static void drawIcon(Graphics g, int icon, int x, int y, int anchor, boolean disabled) {
        commonIcons.drawFrameAligned(g, icon, x, y, anchor, 0);
        if (disabled) {
            int size = iconSize();
            g.setColor(0x404040);
            g.drawRect(x, y, size - 1, size - 1);
        }
    }

    public static void drawItemIcon(Graphics g, int icon, int x, int y, int anchor) {
        itemIcons(icon).drawFrameAligned(g, icon & 0xffff, x, y, anchor, 0);
    }

    // Item icon codes carry their set in the top bits: 0 base, 1 shared, 2 equipment, 3 extra.
    private static MIP itemIcons(int icon) {
        switch (icon >>> 16) {
            case 1: return sharedIcons;
            case 2: return equipIcons;
            case 3: return extraIcons;
            default: return baseIcons;
        }
    }

    public static void drawFunctionIcon(Graphics g, int icon, int x, int y, int anchor) {
        skillIcons.drawFrameAligned(g, icon, x, y, anchor, 0);
    }

    /** Task state icon with, when extra is set, its kind mark at the top right. */
    public static void drawTaskIcon(Graphics g, byte state, byte extra, int x, int y, int anchor) {
        taskIcons.drawFrameAligned(g, state, x, y, anchor, 0);
        if (extra > 0) {
            markIcons.drawFrameAligned(g, extra, x + iconSize() / 2, y - iconSize() / 2, anchor, 0);
        }
    }

    /** A number in the bitmap digits; hideZero draws nothing for 0. */
    public static void drawNumber(Graphics g, int x, int y, int value, byte style, int anchor, boolean hideZero) {
        if (value != 0 || !hideZero) {
            Basic.drawNumber(g, String.valueOf(value), style, x, y, anchor);
        }
    }

    public static void drawMoney(Graphics g, int x, int y, long amount) {
        drawMoney(g, x, y, amount, currency, 20, false);
    }

    public static void drawMoney(Graphics g, int x, int y, long amount, byte type, int anchor, boolean hideZero) {
        if (amount != 0 || !hideZero) {
            g.setColor(0xffcc00);
            g.drawString(moneyText(amount, type), x, y, anchor);
        }
    }

    public static void drawCoinAmount(Graphics g, int x, int y, int amount, byte type, int anchor, boolean hideZero) {
        drawMoney(g, x, y, amount, type, anchor, hideZero);
    }

    /** Wrapped text clipped to the w by h box at boxX, boxY, scrolled by the text position x, y. */
    public static void drawRichText(Graphics g, String text, int x, int y, int boxX, int boxY, int w, int h) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.setClip(boxX, boxY, w, h);
        Basic.drawWrappedText(g, text, boxX + x, boxY + y, w);
        g.setClip(cx, cy, cw, ch);
    }

    /** Item detail panel: the items' icons in a grid of columns, the selected one framed. */
    public void drawItemDetail(Graphics g, Item[] items, int x, int y, int w, int h, int selected, byte columns,
            byte rows, boolean framed, boolean showCounts) {
        int cell = getSlotSize();
        if (framed) {
            drawPanel(g, x, y, w, h, 0x202020);
        }
        for (int i = 0; i < items.length && i < columns * rows; i++) {
            int cx = x + i % columns * cell, cy = y + i / columns * cell;
            if (items[i] != null) {
                drawItemIcon(g, items[i].iconCode, cx + 5, cy + 5, 20);
                if (showCounts && items[i].quantity > 1) {
                    drawNumber(g, cx + cell - 2, cy + cell - 2, items[i].quantity, (byte) 0, 40, true);
                }
            }
            if (i == selected) {
                drawFocusFrame(g, cx, cy, cell, cell);
            }
        }
    }

    /** The confirm box and the floating tips over the scene and the UI. */
    public static void drawOverlay(Graphics g) {
        for (int i = tipList.size - 1; i >= 0; i--) {
            Tips tips = (Tips) tipList.items[i];
            // a tip whose time has run out goes, as one that was hidden does
            if (!tips.visible || tips.timeout > 0 && tips.startTime != 0 && currentTime - tips.startTime > tips.timeout) {
                tipList.removeAt(i);
            } else {
                tips.paint(g);
            }
        }
        if (dialogText != null) {
            // the buttons' row, halfHeight + lineHeight, is where releasedDialogButton looks for them
            int w = screenWidth * 3 / 4, h = lineHeight * 4;
            drawPanel(g, halfWidth - w / 2, halfHeight - h / 2, w, h, 0x202040);
            g.setColor(0xffffff);
            Basic.drawWrappedText(g, dialogText, halfWidth - w / 2 + 8, halfHeight - h / 2 + 4, w - 16);
            for (int i = 0; dialogButtons != null && i < dialogButtons.length; i++) {
                g.drawString(dialogButtons[i], halfWidth - w / 2 + (i + 1) * w / (dialogButtons.length + 1),
                        halfHeight + h / 2 - lineHeight, 17);
            }
        }
    }

    /**
     * Screen record: the current screen and the screens stacked under it (previous) or above it
     * (next), with the views it shows.
     */
    public static class state {
        public int id;
        public int selectedIndex;
        public boolean visible;
        public int pageIndex;
        public int scrollOffset;
        public int maxPages;
        public int itemCount;
        public int[] gridIndexes;
        public ListView[] listViews;
        public Button[] buttons;
        public int pageSize;
        public int[] values;
        public boolean ready;
        public state previous;
        public state next;
        public DetailPanel detailPanel;
        // a crafting screen's last compose and refine results, and whether a result rebuilds it
        public boolean composeResult;
        public boolean refineResult;
        public boolean needsRefresh;
        public int count;
        public PageControl pageControl;
        public int offset;
        public int lastKey;
        public Background background;
        public int[] cache;
        public ListView listView;
        public Menu menu;
        public Panel panel;
        final GameSystem owner;

        public state(GameSystem owner) {
            super();
            this.owner = owner;
        }

        /** Has the screen built again from its data at the next frame. */
        public void refresh() {
            this.listViews = null;
        }
    }

    /** Game clock: system time corrected by the offset to the server's clock. */
    public static class Clock {
        public long offset;

        public long now() {
            return System.currentTimeMillis() + offset;
        }

        public long adjust(long n) {
            return n + offset;
        }
    }
}
