package BaseFunc;

import IxviLix.MainCanvas;
import IxviLix.SwordMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The GameSystem that MainCanvas creates. Its own thread runs the game loop: it loads (or first
 * measures) the settings, then ticks the game, has the canvas paint a frame and waits
 * MainCanvas.frameDelay ms. The tick and the canvas's drawScene/drawUi hold the lock of this
 * object, so a frame never sees half a tick.
 */
public class BigUIGame extends GameSystem implements Runnable {
    /** Mode of the start menu; 1100 and up are the map scenes. */
    static final int START_MENU = 12;
    /** Text-input modes opened by the start menu items, -1 for items handled here; 游戏帮助 is the help page. */
    private static final int[] menuInputModes = {-1, -1, 9, 8, 37, -1, -1, -1, -1};
    /** The popup of the exit question, which MainCanvas's back key opens on the map. */
    static final int EXIT_QUESTION = 18;
    /** Text-input modes of the account services, in the order of Const.passwordOptions. */
    private static final int[] accountModes = {15, 25, 26, 27, 28, 29};

    public static GuideSteps guide;
    public Menu activeMenu;
    public boolean menuVisible;
    public String actionTitle;
    /** Start menu row under the cursor. */
    int menuIndex;
    /** The rows of the start menu: Const.mainMenuItems, or Const.passwordOptions under 账号服务. */
    String[] startRows = Const.mainMenuItems;
    /** About text shown over the start menu, split into lines; null when none. */
    String[] infoLines;
    private boolean frameDrawn;

    public BigUIGame() {
        new Thread(this).start();
    }

    public void run() {
        if (!Basic.loadSettings()) {
            Basic.benchmark();
            Basic.saveSettings();
        }
        Basic.applySettings();
        // the connection goes as the network type in the settings says (TextInput 17 shows it)
        NetWorkManager.usesProxy = Basic.networkFlags == 1;
        // the resource thread preloads what is queued, and stores what came, while nothing else loads
        preloadEnabled = 1;
        ResourceManager.init();
        resources = resourceCache = resourceManager = new ResourceManager(maxSprites, maxEffects, imageMemory);
        // the cache's budget, which WorldMap keeps its loads under
        memoryLimit = imageMemory;
        resourceManager.startThread();
        npcs = new ObjectList(maxSprites, maxEffects);
        synchronized (this) {
            changeMode(START_MENU);
            // From here on the canvas draws the game instead of the logo.
            gameData = resourceManager;
        }
        while (!SwordMIDlet.exiting) {
            long start = Basic.millis();
            synchronized (this) {
                tick();
                frameDrawn = false;
            }
            if (SwordMIDlet.canvas != null) {
                SwordMIDlet.canvas.repaint();
            }
            // After five idle minutes the canvas shows the traffic-saving notice, so frames slow
            // down to one a second.
            MainCanvas.frameDelay = start - MainCanvas.lastInputTime > 300000L ? 1000 : 80;
            try {
                do {
                    Thread.sleep(10L);
                } while (!frameDrawn && Basic.millis() - start < MainCanvas.frameDelay);
                long rest = MainCanvas.frameDelay - (Basic.millis() - start);
                if (rest > 0) {
                    Thread.sleep(rest);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One game step: the start menu's keys and touches, or the map objects once in a scene. The
     * input read by it and by the frame drawn before it is then cleared; what comes in while the
     * next frame is drawn stays for the next tick.
     */
    final void tick() {
        currentTime = Basic.millis();
        frameCount++;
        idleTime = (int) (currentTime - MainCanvas.lastInputTime);
        // Resources drawn since this tick count as used now (see ResourceManager's eviction).
        MIP.currentTick = (int) ((Basic.now() >>> 10) & 0xFFFFFFF);
        if (inputLocked) {
            submitInput();
        }
        for (int id; (id = nextAction()) >= 0; ) {
            changeScreen(id);
            // A menu entry has opened its screen.
            menuVisible = false;
        }
        SystemScreens.update(this);
        CharacterScreens.update(this);
        LoginScreens.update(this);
        TradeScreens.update(this);
        MapScreens.updateWorld(this);
        if (currentScreen.id == START_MENU) {
            handleStartMenu();
        } else if (currentScreen.id == 10 && gameState == 20) {
            loadMapStep();
        } else if (currentScreen.id == EXIT_QUESTION) {
            // 确定 ends the game, 取消 closes the question
            int button = releasedDialogButton();
            if (button == 1) {
                SwordMIDlet.exitApp();
            } else if (button == 0) {
                close();
            }
        } else if (currentScreen.id >= 1100 && npcs != null && hero != null) {
            if (currentScreen.id == 1100 && !menuVisible && MainCanvas.isKeyHeld(4096) && mainMenu != null) {
                // The left soft key opens the server's main menu at the bottom left; while it is
                // open the taps go to it.
                mainMenu.setBounds(0, screenHeight - 4, mainMenu.getMaxWidth(), mainMenu.height);
                activeMenu = mainMenu;
                menuVisible = true;
            } else if (currentScreen.id == 1100 && currentMap != null && !menuVisible) {
                handleMapInput();
            }
            npcs.setFrameTime(currentTime);
            npcs.update();
            npcs.processVisible(hero.x, hero.y);
        }
        MainCanvas.updateInput();
    }

    private void handleStartMenu() {
        int count = startRows.length;
        if (infoLines != null) {
            // Any key or tap closes the about text; the tap is used up (releasedIn marks it read).
            if (MainCanvas.releasedIn(0, 0, screenWidth, screenHeight) || MainCanvas.hasPendingInput()) {
                infoLines = null;
                MainCanvas.resetInput();
            }
            return;
        }
        if (MainCanvas.isKeyHeld(4 | 16384)) {
            menuIndex = (menuIndex + count - 1) % count;
        } else if (MainCanvas.isKeyHeld(256 | 65536)) {
            menuIndex = (menuIndex + 1) % count;
        }
        // '0' opens the debug view with the error log over the start menu.
        if (MainCanvas.isKeyHeld(1)) {
            DebugInfo.showLog(midlet, SwordMIDlet.canvas);
        }
        int chosen = -1;
        if (MainCanvas.isKeyHeld(32 | 131072 | 4096)) {
            chosen = menuIndex;
        }
        int rowHeight = menuRowHeight();
        int top = menuTop(rowHeight);
        for (int i = 0; i < count; i++) {
            int y = top + i * rowHeight;
            if (MainCanvas.releasedIn(halfWidth - 80, y, halfWidth + 80, y + rowHeight - 2)) {
                menuIndex = chosen = i;
            }
        }
        if (startRows != Const.mainMenuItems && MainCanvas.isKeyHeld(262144)) {
            // the back key leaves the account services
            startRows = Const.mainMenuItems;
            menuIndex = 6;
        } else if (chosen >= 0 && startRows != Const.mainMenuItems) {
            openInput(accountModes[chosen]);
        } else if (chosen >= 0) {
            openStartItem(chosen);
        }
    }

    /**
     * The hero on the map: a direction key steps it a tile, a tap walks it to that spot and a
     * drag pulls it along by the drag's delta. Once it stands on a new spot the server is told
     * (reportPosition), and while it walks at each key's step, so the characters it walks up to are told of.
     */
    private void handleMapInput() {
        int sx = Math.max(0, Math.min(hero.x - halfWidth, currentMap.layerPixelWidth - screenWidth));
        int sy = Math.max(0, Math.min(hero.y - halfHeight, currentMap.layerPixelHeight - screenHeight));
        int dx = MainCanvas.isKeyHeld(16 | 32768) || MainCanvas.isKeyPressed(16 | 32768) ? -16
                : MainCanvas.isKeyHeld(64 | 8192) || MainCanvas.isKeyPressed(64 | 8192) ? 16 : 0;
        int dy = MainCanvas.isKeyHeld(4 | 16384) || MainCanvas.isKeyPressed(4 | 16384) ? -16
                : MainCanvas.isKeyHeld(256 | 65536) || MainCanvas.isKeyPressed(256 | 65536) ? 16 : 0;
        int drag = MainCanvas.dragDelta(0, 0, screenWidth, screenHeight);
        if (drag != 0) {
            dx = drag >> 16;
            dy = (short) drag;
        }
        if (MapScreens.update(this, sx, sy)) {
            // taken by a box over the map or a character
        } else if (dx != 0 || dy != 0) {
            walkTo(hero.x + dx, hero.y + dy);
        } else if (MainCanvas.releasedIn(0, 0, screenWidth, screenHeight)) {
            walkTo(MainCanvas.releaseX + sx, MainCanvas.releaseY + sy);
        } else if (path != null && hero.x == hero.targetX && hero.y == hero.targetY) {
            nextPoint();
        }
        // stopped on a new spot, or walking a key's step (16) on from the spot last told
        if (hero.posHash != hero.computePosHash() && (hero.x == hero.targetX && hero.y == hero.targetY
                || Math.abs(hero.x - (hero.posHash >> 16)) >= 16 || Math.abs(hero.y - (short) hero.posHash) >= 16)) {
            reportPosition();
        }
    }

    /**
     * Sets the hero walking to (x, y) along the map's path (MAP.findPath, as 寻路 does) when that spot can be stood
     * on and reached: to its first point now, the rest as it gets there; the last is the spot itself.
     */
    final void walkTo(int x, int y) {
        path = hero.canMoveTo((short) x, (short) y, hero.direction >> 3)
                ? currentMap.findPath(hero.x, hero.y, (short) x, (short) y, (short) 0, 0) : null;
        if (path != null) {
            path.set(new short[] {(short) x, (short) y}, path.size - 1);
            if (path.size > 1) {
                // where the hero stands
                path.removeAt(0);
            }
            nextPoint();
        }
    }

    /** Sets the hero walking to the next point of its path. */
    private void nextPoint() {
        short[] p = (short[]) path.removeAt(0);
        hero.targetX = p[0];
        hero.targetY = p[1];
        path = path.size == 0 ? null : path;
    }

    /** Items follow Const.mainMenuItems. */
    final void openStartItem(int item) {
        switch (item) {
            case 0:
                sendAccount(1014, null, null);
                break;
            case 1:
                // The account saved by the last login (records 2 and 3 of "login", UTF-16).
                RecordStore store = null;
                try {
                    store = RecordStore.openRecordStore("login", false);
                    loginName = Basic.unicodeToString(store.getRecord(2), 0, -1);
                    password = Basic.unicodeToString(store.getRecord(3), 0, -1);
                } catch (Exception e) {
                    loginName = null;
                } finally {
                    if (store != null) {
                        try {
                            store.closeRecordStore();
                        } catch (Exception e) {
                        }
                    }
                }
                // Without a saved account this is the login dialog.
                if (loginName == null) {
                    openInput(8);
                } else {
                    sendAccount(1011, loginName, password);
                }
                break;
            case 5:
                // the stores go, and the index of what they held: read again, it is built anew as at a first start
                ResourceManager.resetStores();
                ResourceManager.init();
                break;
            case 6:
                startRows = Const.passwordOptions;
                menuIndex = 0;
                break;
            case 7:
                infoLines = split(this.aboutText);
                break;
            case 8:
                SwordMIDlet.exitApp();
                break;
            default:
                openInput(menuInputModes[item]);
        }
    }

    /** Shows the Android dialog of a text-input mode on the UI thread. */
    final void openInput(int mode) {
        SystemScreens.open(this, mode, null);
    }

    private static String[] split(String text) {
        SkyVector lines = new SkyVector();
        int start = 0;
        for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
            lines.add(text.substring(start, end));
        }
        lines.add(text.substring(start));
        String[] out = new String[lines.size];
        for (int i = 0; i < out.length; i++) {
            out[i] = (String) lines.items[i];
        }
        return out;
    }

    private static int menuRowHeight() {
        return screenHeight / (Const.mainMenuItems.length + 2);
    }

    private static int menuTop(int rowHeight) {
        return halfHeight - rowHeight * Const.mainMenuItems.length / 2;
    }

    /**
     * Map scenes draw the map with the objects on it, interleaved by y with the map's overlay
     * records; every other mode clears the screen.
     */
    public final void drawScene(Graphics g, state scene) {
        MAP map = currentMap;
        if (popupOpen && scene.previous != null && scene.id == popupId) {
            // a popup over a scene leaves the scene in view
            scene = scene.previous;
        }
        if (scene.id < 1100 || map == null || hero == null || npcs == null) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            return;
        }
        int sx = Math.max(0, Math.min(hero.x - halfWidth, map.layerPixelWidth - screenWidth));
        int sy = Math.max(0, Math.min(hero.y - halfHeight, map.layerPixelHeight - screenHeight));
        int time = (int) (currentTime / 100L) & 0xFFFFFFF;
        map.updateScroll(sy);
        map.draw(g, sx, sy, screenWidth, screenHeight, time, 0, true);
        npcs.reindex(hero.x - ObjectList.viewRange, hero.y - ObjectList.halfView, hero.x + ObjectList.viewRange, hero.y + ObjectList.halfView);
        npcs.setView((short) sx, (short) sy, screenWidth, screenHeight);
        npcs.paintNpcs(g);
        int overlayY = 0;
        int npcY;
        do {
            npcY = npcs.paintUntil(g, overlayY);
            overlayY = Math.max(map.drawOverlays(g, sx, sy, screenWidth, screenHeight, time, npcY), npcY + 1);
        } while (npcY != 32767);
        npcs.paintSprites(g);
        npcs.paintNames(g, sx, sy);
    }

    /** The start menu with its about text, or the open game menu over a scene. */
    public final void drawUi(Graphics g) {
        frameDrawn = true;
        SystemScreens.draw(g);
        CharacterScreens.draw(g, this);
        LoginScreens.draw(g, this);
        MapScreens.draw(g, this);
        TradeScreens.draw(g, this);
        if (currentScreen.id == START_MENU) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setFont(defaultFont);
            if (infoLines != null) {
                g.setColor(16777215);
                int y = 20;
                for (int i = 0; i < infoLines.length; i++, y += lineHeight) {
                    g.drawString(infoLines[i], 20, y, 20);
                }
                return;
            }
            int rowHeight = menuRowHeight();
            int top = menuTop(rowHeight);
            for (int i = 0; i < startRows.length; i++) {
                int y = top + i * rowHeight;
                if (i == menuIndex) {
                    g.setColor(3355545);
                    g.fillRect(halfWidth - 80, y, 160, rowHeight - 2);
                }
                g.setColor(i == menuIndex ? 16776960 : 16777215);
                g.drawString(startRows[i], halfWidth, y + 2, 17);
            }
            if (startRows == Const.passwordOptions) {
                // the hint of the row under the cursor, below the rows
                SkyVector lines = new SkyVector();
                Basic.splitLines(Const.passwordHints[menuIndex], screenWidth - 40, lines);
                g.setColor(13421721);
                for (int i = 0, y = top + startRows.length * rowHeight + 4; i < lines.size; i++, y += lineHeight) {
                    g.drawString((String) lines.items[i], 20, y, 20);
                }
            }
        } else if (currentScreen.id == 30 && waitingText != null) {
            g.setColor(16777215);
            g.drawString(waitingText, halfWidth, halfHeight, 17);
        } else if (menuVisible && activeMenu != null) {
            activeMenu.paintOverlay(g, true, true);
            activeMenu.applyAction(this);
        }
    }

    /** After repeated paint failures: closes the menu and popups and drops pending input. */
    public final void recover() {
        menuVisible = false;
        activeMenu = null;
        popupOpen = false;
        MainCanvas.resetInput();
        System.gc();
    }

    /** Opens the top game menu once the server's menu tree is linked. */
    public static void initMenus() {
        if (MainCanvas.game != null && mainMenu != null) {
            MainCanvas.game.activeMenu = mainMenu;
        }
    }

    /**
     * A strip of the ui image frame repeated across width, placed by Graphics anchors (2 centres
     * it on y, 32 ends it there; 1 centres it on x, 8 ends it there). Without the ui images a
     * filled bar stands in.
     */
    public static void drawTiledStrip(Graphics g, int x, int y, int width, int frame, int anchor) {
        MIP ui = uiImages;
        int h = ui == null ? 16 : ui.getFrameHeight(frame);
        y -= (anchor & 2) != 0 ? h >> 1 : (anchor & 32) != 0 ? h : 0;
        x -= (anchor & 1) != 0 ? width >> 1 : (anchor & 8) != 0 ? width : 0;
        if (ui == null || ui.getFrameWidth(frame) <= 0) {
            // The text drawn on the strip keeps its colour.
            int color = g.getColor();
            g.setColor(4473924);
            g.fillRect(x, y, width, h);
            g.setColor(color);
            return;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.setClip(Math.max(x, cx), cy, Math.min(x + width, cx + cw) - Math.max(x, cx), ch);
        for (int fx = x, w = ui.getFrameWidth(frame); fx < x + width; fx += w) {
            ui.drawFrame(g, frame, fx, y, 0);
        }
        g.setClip(cx, cy, cw, ch);
    }

    /** A box whose four corners are the frame, mirrored per corner, joined by lines. */
    public static void drawFrame(Graphics g, int x, int y, int width, int height, int frame, int inset, int anchor) {
        if ((anchor & 1) != 0) {
            x -= width >> 1;
        } else if ((anchor & 8) != 0) {
            x -= width;
        }
        if ((anchor & 2) != 0) {
            y -= height >> 1;
        } else if ((anchor & 32) != 0) {
            y -= height;
        }
        g.setColor(13421721);
        g.drawRect(x + inset, y, width - (inset << 1), 0);
        g.drawRect(x + inset, y + height, width - (inset << 1), 0);
        g.drawRect(x, y + inset, 0, height - (inset << 1));
        g.drawRect(x + width, y + inset, 0, height - (inset << 1));
        MIP ui = uiImages;
        if (ui != null && ui.getFrameWidth(frame) > 0) {
            int fw = ui.getFrameWidth(frame), fh = ui.getFrameHeight(frame);
            ui.drawFrame(g, frame, x, y, 0);
            ui.drawFrame(g, frame, x + width - fw, y, 4);
            ui.drawFrame(g, frame, x, y + height - fh, 2);
            ui.drawFrame(g, frame, x + width - fw, y + height - fh, 6);
        }
    }

    /** The frame of a tip box, placed by anchor like drawFrame. */
    public static void drawTipFrame(Graphics g, int x, int y, int width, int height, int frame, int inset, int anchor) {
        drawFrame(g, x, y, width, height, frame, inset, anchor);
    }

    /** A selected row: filled, with the frame around it when border is set. */
    public static void drawPanelBackground(Graphics g, int x, int y, int width, int height, int frame, boolean border) {
        g.setColor(3355545);
        g.fillRect(x, y, width, height);
        if (border) {
            drawFrame(g, x, y, width, height, frame, 4, 0);
        }
    }

    /**
     * A world-map label box of the given frame, placed by anchor (Graphics anchors, as its text
     * and WorldMap.findNearest's box are) beside the point, so the point's marker stays in view.
     */
    public final void drawLabelFrame(Graphics g, short x, short y, int width, int frame, int anchor) {
        drawTiledStrip(g, x, y, width, frame, anchor);
    }
}
