package BaseFunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import IxviLix.MainCanvas;
import IxviLix.SwordMIDlet;
import j2ab.android.J2meTestRunner;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The map jobs through the game's own loop (MainCanvas's BigUIGame) against the game-server
 * stand-in: each test enters the map with a new character first.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
    static int characters;
    MainCanvas canvas;
    BigUIGame game;

    @Before
    public void setUp() throws Exception {
        LoginTest.host(LoginTest.Host.class);
        GameSystem.gameData = null;
        SwordMIDlet.canvas = canvas = new MainCanvas();
        game = MainCanvas.game;
        await("started", () -> GameSystem.gameData != null);
        LoginTest.enter(game, "map" + characters++);
        await("map loaded", () -> GameSystem.currentScreen.id == 1100);
    }

    @After
    public void tearDown() throws Exception {
        SwordMIDlet.exiting = true;
        SwordMIDlet.canvas = null;
        if (GameSystem.connection != null) {
            GameSystem.connection.disconnect();
        }
        Thread.sleep(500);
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !LoginTest.holds(condition); Thread.sleep(20)) {
            assertTrue(what, System.currentTimeMillis() < end);
        }
    }

    /** The frame MainCanvas paints, 800 x 480 RGB values row by row. */
    int[] screen() {
        Image image = Image.createImage(800, 480);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[800 * 480];
        image.getRGB(rgb, 0, 800, 0, 0, 800, 480);
        return rgb;
    }

    /** A pixel of the frame MainCanvas paints. */
    int pixel(int x, int y) {
        return screen()[y * 800 + x] & 0xffffff;
    }

    /** Whether the frame shows only grass in the box x0..x1, y0..y1. */
    boolean grass(int x0, int y0, int x1, int y1) {
        int[] rgb = screen();
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                if ((rgb[y * 800 + x] & 0xffffff) != 0x3c8c3c) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The characters are drawn by their sprites (ASDs the map's key table brings, ASD.drawFrameWithParts)
     * with the parts their appearance names: the hero the figure with its own parts (blue), the
     * elder the figure with its yellow body in place of the figure's, the wolf a red beast. The elder
     * faces left: its frame is mirrored, its arm on the left. Their sizes are their sprites'.
     */
    @Test(timeout = 30000)
    public void charactersAreSprites() throws Exception {
        await("the wolf", () -> GameSystem.npcs.findNpc(50002) != null && GameSystem.npcs.findNpc(50002).name != null);
        Hero hero = GameSystem.hero;
        NPC elder = GameSystem.npcs.findNpc(50001), wolf = GameSystem.npcs.findNpc(50002);
        // (once ObjectList has placed them in the view)
        await("drawn", () -> pixel(hero.x, hero.y - 16) == 0x2850d8 && pixel(elder.x, elder.y - 16) == 0xe8d040
                && pixel(wolf.x, wolf.y - 16) == 0xd83030);
        assertEquals(0xe0e0e0, pixel(elder.x - 14, elder.y - 24));
        assertEquals(0x3c8c3c, pixel(elder.x + 14, elder.y - 24));
        assertEquals(44, elder.getHeight(false));
        assertEquals(26, wolf.getHeight(false));
    }

    /** A monster in view steps (the position only, 1511) when the hero stops there: it walks to its new point, turned that way. */
    @Test(timeout = 30000)
    public void aMonsterWalks() throws Exception {
        await("the wolf", () -> GameSystem.npcs.findNpc(50002) != null && GameSystem.npcs.findNpc(50002).name != null);
        NPC wolf = GameSystem.npcs.findNpc(50002);
        await("standing", () -> wolf.x == wolf.targetX);
        int x = wolf.x;
        synchronized (game) {
            game.reportPosition();
        }
        await("walking", () -> wolf.x != x && wolf.x != wolf.targetX);
        await("there", () -> wolf.x == wolf.targetX);
        assertEquals(wolf.x > x ? 1 : 0, wolf.facingRight);
    }

    /**
     * A monster walked up to: the hero walks from afar past the wolf, telling the server its steps (the wolf steps), so
     * the wolf keeps its name all the way till the hero stops, and a tap in the last steps hits it. ObjectList hides one
     * come near while marked as seen idle far off only till the server tells of it.
     */
    @Test(timeout = 30000)
    public void aMonsterWalkedUpTo() throws Exception {
        await("the wolf", () -> GameSystem.npcs.findNpc(50002) != null && GameSystem.npcs.findNpc(50002).name != null);
        NPC wolf = GameSystem.npcs.findNpc(50002);
        Hero hero = GameSystem.hero;
        int hp = wolf.hp;
        // from 320, 240 (the view not scrolled) to 790, 320
        tap(790, 320);
        await("its last steps", () -> {
            assertEquals("its name shown", 0, wolf.renderFlags & 2);
            return Math.abs(wolf.x - hero.x) < 60;
        });
        synchronized (game) {
            assertTrue("walking", hero.x != hero.targetX);
            // the view scrolled with the hero (the map is 960 x 640)
            tap(wolf.x - Math.max(0, Math.min(hero.x - 400, 160)), wolf.y - 12 - Math.max(0, Math.min(hero.y - 240, 160)));
        }
        await("hit", () -> wolf.hp < hp);
        await("stopped", () -> {
            assertEquals("its name shown", 0, wolf.renderFlags & 2);
            return hero.x == hero.targetX && hero.y == hero.targetY;
        });
    }

    /** A tap across the pond: the hero walks the map's path round it (MAP.findPath), never on the water, to the spot. */
    @Test(timeout = 30000)
    public void aTapWalksRoundThePond() throws Exception {
        Hero hero = GameSystem.hero;
        await("the elder", () -> GameSystem.npcs.findNpc(50001) != null);
        synchronized (game) {
            hero.moveTo((short) 720, (short) 340, (byte) 0, 1);
        }
        // map 500, 420, the view scrolled by 160, 100
        tap(340, 320);
        await("round the pond", () -> {
            synchronized (game) {
                // (a diagonal step of the path may touch the water's corner)
                assertTrue("on dry land at " + hero.x + "," + hero.y, hero.canMoveTo(hero.x, hero.y, 0)
                        || hero.canMoveTo((short) (hero.x - 1), (short) (hero.y - 1), 0));
                return hero.x == 500 && hero.y == 420;
            }
        });
    }

    /**
     * 修复游戏 leaves the stores and their index as a first start has them: what came with the map is no longer held,
     * and the index is stored anew (its 33 records), as a new start reads it.
     */
    @Test(timeout = 30000)
    public void repairLeavesAFirstStart() throws Exception {
        assertTrue(ResourceManager.isStored(0x10000001));
        synchronized (game) {
            game.openStartItem(5);
        }
        assertFalse(ResourceManager.isStored(0x10000001));
        assertEquals(33, RecordStore.openRecordStore("aodata_id", false).getNumRecords());
    }

    /**
     * Loading: the map's file, key table and tile images were asked of the server (1501) and
     * stored; the map is drawn from its tiles (the wall round the edge, the road under the hero).
     * A resource asked for once and stored is not asked again, and is read from the store at the next start.
     */
    @Test(timeout = 30000)
    public void loadsAndDrawsTheMap() throws Exception {
        assertEquals(960, GameSystem.currentMap.layerPixelWidth);
        assertTrue(ResourceManager.isStored(0x10000001) && ResourceManager.isStored(0x101));
        // the UI image sets came with the map: the digits have their frames
        assertTrue(ResourceManager.isStored(GameSystem.UI_SETS + 24) && GameSystem.numberImages.frames[145] != null);
        assertEquals(0x707070, pixel(0, 0));
        assertEquals(0xc8aa6e, pixel(100, 240));
        synchronized (game) {
            game.loadMap();
            assertNull(ResourceManager.buildMissingPacket(0, true));
        }
        // idle on the map, the resource thread writes what came to the stores, and a new start reads them back
        MainCanvas.lastInputTime = System.currentTimeMillis() - 11000;
        await("stored", () -> {
            for (byte unsaved : ResourceManager.counts) {
                if (unsaved != 0) {
                    return false;
                }
            }
            return true;
        });
        ResourceManager.init();
        assertTrue(ResourceManager.isStored(0x10000001) && ResourceManager.isStored(GameSystem.UI_SETS + 24));
    }

    /**
     * Moving: a direction key steps the hero a tile; stopped there the server is told and answers
     * with the characters in view: the elder in full with its title (1874), the wolf that walked in by position only,
     * which the client asks about (1639). A drag pulls the hero by its delta; far away the elder
     * leaves.
     */
    @Test(timeout = 30000)
    public void movesAndMeetsCharacters() throws Exception {
        Hero hero = GameSystem.hero;
        await("the elder", () -> GameSystem.npcs.findNpc(50001) != null);
        synchronized (game) {
            MainCanvas.setHeldKeys(8192);
            game.tick();
        }
        await("stepped right", () -> hero.x == 336);
        assertEquals("村长", GameSystem.npcs.findNpc(50001).name);
        await("its title", () -> GameSystem.npcs.findNpc(50001).titles != null);
        assertEquals("新手引导", GameSystem.npcs.findNpc(50001).titles[0]);
        await("the wolf, asked about", () -> GameSystem.npcs.findNpc(50002) != null
                && "野狼".equals(GameSystem.npcs.findNpc(50002).name));
        assertTrue(GameSystem.npcs.findNpc(50002).isHostile);
        await("told", () -> hero.posHash == hero.computePosHash());
        synchronized (game) {
            int y = hero.y;
            MainCanvas.downX = MainCanvas.smoothX = 400;
            MainCanvas.downY = MainCanvas.smoothY = 200;
            MainCanvas.curX = 400;
            MainCanvas.curY = 440;
            MainCanvas.moved = true;
            game.tick();
            assertEquals(y + 240, hero.targetY);
            MainCanvas.resetPointer();
            // there at once: stopped far below, the hero is reported there
            hero.moveTo(hero.x, (short) 560, (byte) 0, 1);
        }
        await("left the elder", () -> GameSystem.npcs.findNpc(50001).isStill);
    }

    /** 寻路 (a task's detail): the path the map finds to the task's NPC is walked point by point; an NPC not on this map has none. */
    @Test(timeout = 30000)
    public void walksThePathToAnNpc() throws Exception {
        await("the elder", () -> GameSystem.npcs.findNpc(50001) != null);
        synchronized (game) {
            assertFalse(game.walkPathTo(2));
            assertTrue(game.walkPathTo(50001));
        }
        await("beside the elder", () -> game.path == null && GameSystem.hero.x == 399 && GameSystem.hero.y == 211);
    }

    /** Combat: a tap on the wolf attacks it (sendSkill); each hit lowers its hp (1511) and shows the damage, the third kills it, plays its death's effect for 2 s and brings the reward (1582: experience shown over the hero), a tip (1528, clear of a message standing) and a buff (1756). The wolf hits back (1511, the hero's hp): at 0 the hero dies, and a tap revives it (1649 -> 1622, 1650). */
    @Test(timeout = 60000)
    public void fightsTheWolf() throws Exception {
        await("the wolf, on screen", () -> GameSystem.npcs.findNpc(50002) != null && GameSystem.npcs.findNpc(50002).name != null
                && GameSystem.npcs.findNpcAt(GameSystem.npcs.findNpc(50002).x, GameSystem.npcs.findNpc(50002).y) != null);
        NPC wolf = GameSystem.npcs.findNpc(50002);
        // a tap hits it within its sprite's bounds: 26 high, not above
        assertNull(GameSystem.npcs.findNpcAt(wolf.x, wolf.y - 40));
        for (int hp = 25; hp >= 10; hp -= 15) {
            tap(wolf.x, wolf.y - 16);
            int left = hp;
            await("hit", () -> wolf.hp == left);
            assertTrue("its damage shown", wolf.numbers.size > 0);
        }
        assertEquals(wolf, GameSystem.hero.target);
        // killed while a message stands (a whisper refused, 1303): its tip (1528) shows in a free place, below it
        game.sendChat((byte) 5, (byte) 0, "nobody", "在吗");
        await("refused", () -> "nobody不在线".equals(game.messageText));
        Tips refused;
        synchronized (game) {
            refused = (Tips) GameSystem.tipList.items[GameSystem.tipList.size - 1];
        }
        tap(wolf.x, wolf.y - 16);
        await("killed", () -> wolf.isStill && GameSystem.hero.numbers.size > 0 && GameSystem.hero.buffs != null);
        // the fire key, the dead wolf still the target: no attack on it, the key is left to the map
        synchronized (game) {
            MainCanvas.setHeldKeys(32);
            assertFalse(MapScreens.update(game, 0, 0));
            MainCanvas.setHeldKeys(0);
        }
        await("the tip", () -> GameSystem.tipList.size > 0 && "击败了野狼".equals(((Tips) GameSystem.tipList.items[GameSystem.tipList.size - 1]).text));
        synchronized (game) {
            Tips tip = (Tips) GameSystem.tipList.items[GameSystem.tipList.size - 1];
            assertTrue(refused.visible && tip.posY - tip.height / 2 >= refused.posY + refused.height / 2);
        }
        // its death's effect (Const.effectId) plays on it (ObjectList places it): the effects' red square on its body
        await("its death's effect", () -> pixel(wolf.x, wolf.y - 20) == 0xe03030);
        await("over after its 20 frames", () -> pixel(wolf.x, wolf.y - 20) != 0xe03030);
        // its body and its name went with it
        await("gone", () -> grass(wolf.x - 12, wolf.y - 26 - GameSystem.fontHeight, wolf.x + 12, wolf.y - 2));
        assertEquals("战意", GameSystem.hero.buffs[0].description);
        // each hit the wolf survived cost the hero 40 of its 120 hp; a new wolf's answer kills it, a tap revives it
        assertEquals(40, GameSystem.hero.hp);
        synchronized (game) {
            game.reportPosition();
        }
        await("a new wolf", () -> GameSystem.npcs.findNpc(50002) != null && GameSystem.npcs.findNpc(50002).hp == 40 && !GameSystem.npcs.findNpc(50002).isStill);
        tap(GameSystem.npcs.findNpc(50002).x, wolf.y - 16);
        await("the hero dead", () -> GameSystem.hero.isDead);
        tap(wolf.x, wolf.y - 16);
        await("revived", () -> !GameSystem.hero.isDead && GameSystem.hero.hp == 120 && GameSystem.hero.x == 320);
    }

    /**
     * A tap on the elder: its greeting and menu (1849); its first entry lists the teleport points
     * (1638). The map the hero is on stays drawn and playable, its characters sent again; another
     * is loaded, its world map showing its own points. Entered again there, the game names that map.
     */
    @Test(timeout = 60000)
    public void talksAndTeleports() throws Exception {
        for (int point = 1; point <= 2; point++) {
            await("the elder, on screen", () -> GameSystem.npcs.findNpcAt(420, 200) != null);
            tap(420, 200);
            await("greeting", () -> GameSystem.dialogText != null);
            tap(300, 300);
            await("teleport points", () -> game.teleportPoints != null && game.teleportPoints[1] != null);
            synchronized (game) {
                // named again by the point's map (1503), which puts the hero at its entrance
                MAP.areaName = null;
            }
            tap(400, MapScreens.rowTop(point) + 4);
            if (point == 1) {
                await("the elder again", () -> "村口".equals(MAP.areaName) && GameSystem.npcs.findNpcAt(420, 200) != null
                        && GameSystem.hero.x == 320);
                assertEquals(0xc8aa6e, pixel(100, 240));
                tap(360, 240);
                assertEquals(360, GameSystem.hero.targetX);
            }
        }
        await("the other map", () -> game.mapId == 2 && GameSystem.currentScreen.id == 1100);
        synchronized (game) {
            MapScreens.world = null;
            game.queueAction(MapScreens.WORLD);
        }
        await("its world map", () -> MapScreens.world != null && MapScreens.world.isReady());
        assertEquals("青云镇", MapScreens.world.name);
        assertEquals(1, MapScreens.world.labels.length);
        assertEquals("镇长", MapScreens.world.labels[0]);
        MAP.mapTitle = null;
        synchronized (game) {
            game.lastMapId = 0;
            game.sendCharacter(1607, GameSystem.hero.id);
        }
        // what the loading screen shows
        await("entered again", () -> MAP.mapTitle != null);
        assertEquals("青云镇", MAP.mapTitle);
    }

    /** A character's first arrival brings the guide (1966), a notice (1687) and an announcement (1702); a tap on the guide shows its next step, one on the notice closes it. */
    @Test(timeout = 30000)
    public void guideAndNotices() throws Exception {
        await("guide and notices", () -> BigUIGame.guide != null && game.noticeBlocks != null && game.announcement != null);
        assertEquals(3, BigUIGame.guide.stepCount);
        tap(700, 440);
        assertEquals(0, BigUIGame.guide.lastIndex);
        tap(400, 10);
        assertNull(game.noticeBlocks);
        assertEquals("公告", game.noticeTitle);
    }

    /** The world map (the main menu's 地图, screen 1106): its block (a resource) names the map and its characters, the map file it shows and the markers load and are drawn; a tap closes it. */
    @Test(timeout = 30000)
    public void worldMap() throws Exception {
        game.queueAction(MapScreens.WORLD);
        await("the world map", () -> MapScreens.world != null && MapScreens.world.isReady());
        assertEquals("新手村", MapScreens.world.name);
        assertEquals("村长", MapScreens.world.labels[1]);
        assertEquals(0x707070, pixel(0, 0));
        // its points drawn with the markers (WorldMap.sprites), the selected one in its own colour
        assertTrue(WorldMap.sprites != null && pixel(420, 200) == 0xe03030);
        MapScreens.world.selected = 1;
        assertEquals(0xffe040, pixel(420, 200));
        tap(400, 240);
        assertEquals(1100, GameSystem.currentScreen.id);
        // the tap that closed it is none on the map: the hero stands
        assertEquals(GameSystem.hero.x, GameSystem.hero.targetX);
        assertEquals(GameSystem.hero.y, GameSystem.hero.targetY);
    }

    /** The back key, as the activity hands it to the canvas: its back command. */
    void back() {
        synchronized (game) {
            canvas.getCommandListener().commandAction(canvas.getCommands().get(0));
        }
    }

    /**
     * The back key on the map asks 退出游戏？ over it: the back key and 取消 close the question, and
     * 确定 ends the game (the process's exit is caught here).
     */
    @Test(timeout = 30000)
    public void backKeyAsksToLeave() throws Exception {
        back();
        assertEquals(BigUIGame.EXIT_QUESTION, GameSystem.currentScreen.id);
        assertEquals("退出游戏？", GameSystem.dialogText);
        back();
        assertEquals(1100, GameSystem.currentScreen.id);
        assertNull(GameSystem.dialogText);
        int y = GameSystem.halfHeight + GameSystem.lineHeight + 4;
        back();
        tap(300, y);
        assertEquals(1100, GameSystem.currentScreen.id);
        back();
        // SwordMIDlet.exitApp ends the process at last: this JVM's exit is refused
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException();
            }
        });
        try {
            tap(500, y);
        } catch (RuntimeException ended) {
            // the refused exit, or the MIDlet this test has none of
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(SwordMIDlet.exiting);
        assertNull(GameSystem.connection);
    }

    void tap(int x, int y) {
        synchronized (game) {
            MainCanvas.releaseX = (short) x;
            MainCanvas.releaseY = (short) y;
            game.tick();
        }
    }

    /** Chat: the chat dialog sends on its channel and the server's 1302 enters the chat record with the channel's prefix; a private message to someone not on line is answered by a system message (1303). */
    @Test(timeout = 30000)
    public void chats() throws Exception {
        TextInput input = new TextInput(game, null, 3, null, null);
        // the spinner's first entry is the area channel (3), shown with its own prefix 区
        ((Spinner) input.findView("id.chat_channel")).setSelection(0);
        ((TextView) input.findView("id.input_content")).setText("大家好");
        input.onClick(input.findView("id.OK_Button"));
        await("echoed", () -> game.chatRecords.size == 1);
        assertTrue(((ChatRecord) game.chatRecords.items[0]).text.contains("区" + GameSystem.hero.name + ":大家好"));
        // the dialog opens again on the channel last used
        input = new TextInput(game, null, 3, null, null);
        assertEquals(0, ((Spinner) input.findView("id.chat_channel")).getSelectedItemPosition());
        input = new TextInput(game, null, 4, null, null);
        ((TextView) input.findView("id.inputName")).setText("nobody");
        ((TextView) input.findView("id.input_content")).setText("在吗");
        input.onClick(input.findView("id.OK_Button"));
        await("system message", () -> game.messageText != null && game.messageText.startsWith("nobody"));
    }

    /**
     * Five refusals in a row (a private message to someone not on line, 1303) each show on the screen: a message box
     * takes the first free place from the middle down, and with none left the newest takes the oldest's.
     */
    @Test(timeout = 30000)
    public void messagesInARowShow() throws Exception {
        for (int i = 0; i < 5; i++) {
            game.messageText = null;
            TextInput input = new TextInput(game, null, 4, null, null);
            ((TextView) input.findView("id.inputName")).setText("nobody");
            ((TextView) input.findView("id.input_content")).setText("在吗");
            input.onClick(input.findView("id.OK_Button"));
            await("refused", () -> game.messageText != null);
            synchronized (game) {
                Tips newest = (Tips) GameSystem.tipList.items[GameSystem.tipList.size - 1];
                assertTrue(newest.posY + newest.height / 2 <= GameSystem.screenHeight);
            }
        }
    }

    /**
     * Chat lines in the box over the map: each message as many lines as it wraps to, the newest
     * last; of two two-line ones (light blue, red) the older shows its last line above the other.
     */
    @Test(timeout = 30000)
    public void chatLinesWrapWithoutOverlap() throws Exception {
        int width = GameSystem.screenWidth / 3 - 8, lh = GameSystem.lineHeight;
        synchronized (game) {
            for (int channel : new int[] {1, 9}) {
                ChatRecord record = new ChatRecord();
                String text = "";
                do {
                    text += "长";
                    record.set(text, (byte) channel, 0, (byte) 0, null, null);
                } while (Basic.measureLength(record.text, width) < 2 * lh);
                game.showChatRecord(record);
            }
        }
        int[] rgb = screen();
        int top = MapScreens.chatTop() + 4;
        boolean[][] seen = new boolean[3][2];
        for (int y = top; y < top + 3 * lh; y++) {
            for (int x = 0; x < width; x++) {
                int c = rgb[y * 800 + x];
                int r = c >> 16 & 0xff, b = c & 0xff;
                seen[(y - top) / lh][0] |= b > 0xc0 && r < 0xa0;
                seen[(y - top) / lh][1] |= r > 0xc0 && b < 0x60;
            }
        }
        assertTrue(seen[0][0] && !seen[0][1]);
        assertTrue(!seen[1][0] && seen[1][1]);
        assertTrue(!seen[2][0] && seen[2][1]);
    }

    /** 坐骑 on the map: riding (1764 -> 1770 and the list, 1763), the hero is drawn on its mount's sprite (a beast), raised onto it; got down, on foot. */
    @Test(timeout = 30000)
    public void ridesItsMount() throws Exception {
        Hero hero = GameSystem.hero;
        GameSystem.connection.sendPacket(1762, null);
        await("its mounts", () -> hero.mountCount == 2);
        CharacterScreens.ride(hero.mounts[0], true);
        await("on its horse", () -> pixel(hero.x, hero.y - 16) == 0x8b5a2b);
        assertEquals(0x2850d8, pixel(hero.x, hero.y - 26 - 16));
        assertEquals(26 + 44, hero.getHeight(true));
        CharacterScreens.ride(hero.mounts[0], false);
        await("on foot", () -> pixel(hero.x, hero.y - 16) == 0x2850d8);
    }

    /**
     * The text of a screen is one size: rich text (an item's tooltip) goes back after a tag to the font all text is
     * measured with, so what follows a tag, and the buttons drawn after the tooltip, are not drawn larger (drawn
     * directly, as on a device whose quick text drawing keeps no text cache).
     */
    @Test(timeout = 30000)
    public void textOfOneSize() throws Exception {
        Image image = Image.createImage(200, 60);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 200, 60);
        g.setColor(0xffffff);
        synchronized (game) {
            byte cached = Basic.cacheFlag;
            Basic.cacheFlag = 0;
            g.setFont(GameSystem.defaultFont);
            Basic.drawText(g, "<wcl=\"0xffffff\">甲</w>甲", 0, 0, 200);
            Basic.cacheFlag = cached;
        }
        int w = GameSystem.defaultFont.charWidth('甲');
        assertEquals(inkHeight(image, 0, w), inkHeight(image, w, 2 * w));
    }

    /** How many pixel rows the text (what is not black) spans between the columns x0 and x1. */
    static int inkHeight(Image image, int x0, int x1) {
        int[] rgb = new int[(x1 - x0) * image.getHeight()];
        image.getRGB(rgb, 0, x1 - x0, x0, 0, x1 - x0, image.getHeight());
        int top = -1, bottom = -1;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) != 0) {
                top = top < 0 ? i / (x1 - x0) : top;
                bottom = i / (x1 - x0);
            }
        }
        return bottom - top;
    }

    /** Five idle minutes on the map: MainCanvas draws the traffic-saving notice instead of the scene. */
    @Test(timeout = 30000)
    public void idleNotice() throws Exception {
        assertEquals(0x707070, pixel(0, 0));
        MainCanvas.lastInputTime -= 300001L;
        assertEquals(0, pixel(0, 0));
        // in green, whole: drawn in the font it is measured with, as far from the left edge as from the right
        int[] rgb = screen();
        int left = 800, right = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 65280) == 65280) {
                left = Math.min(left, i % 800);
                right = Math.max(right, i % 800);
            }
        }
        assertTrue(left + ".." + right, left < right && Math.abs(left + right - 800) < 8);
    }
}
