package BaseFunc;

import IxviLix.MainCanvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * What the map scene shows over the map and the taps on it: the loading screen; the last chat
 * lines (a tap there opens the chat dialog); a character tapped on: a friendly one is talked to
 * (1848 [u32 id]; the server answers with a dialog, 1849, whose button picked goes back as 1850
 * [u32 id][u8 button]), a hostile one is attacked with the first shortcut slot's skill (drawn over
 * the chat box's right end), as is the target on the fire key; an NPC's teleport points (1638; picking one sends 1637 [u16 npc]
 * [u16 point]); the server's tips (1528); the hero's buffs (1756); the guide's steps (1966, a tap on the box shows the
 * next), a notice (1687, a tap closes it) and an announcement (1702/1704) running once across
 * the top; the dead hero's box (a tap revives it, 1649).
 */
final class MapScreens {
    static final int CHAT_LINES = 3;
    /** The character last talked to. */
    static NPC talkNpc;
    /** The plain attack, when no shortcut slot holds a skill. */
    static Skill plainAttack;
    /** The frame the announcement started running at, 0 when none runs. */
    static int announceStart;
    /** The world map's screen (the main menu's 地图), its map and how far it has loaded (WorldMap.advanceLoad). */
    static final int WORLD = 1106;
    static WorldMap world;
    static byte worldStep;
    static GameSystem.state worldScreen;

    static int chatTop() {
        return GameSystem.screenHeight - CHAT_LINES * GameSystem.lineHeight - 8;
    }

    static int noticeBottom(GameSystem game) {
        return game.noticeBlocks == null ? 0 : (game.noticeBlocks.size + 1) * GameSystem.lineHeight + 8;
    }

    static int rowTop(int i) {
        return GameSystem.popTipY + (i + 1) * (GameSystem.lineHeight + 6);
    }

    /** Taps on the map's boxes, on a character or in an open dialog or list; true when the input was taken. */
    static boolean update(BigUIGame game, int sx, int sy) {
        int w = GameSystem.screenWidth, h = GameSystem.screenHeight;
        if (GameSystem.tipQueue.size > 0) {
            // the server's tips (1528) show one at a time in a box over the map, placed as the game's own
            Tips tip = (Tips) GameSystem.tipQueue.removeAt(0);
            tip.setup((byte) 2, tip.text, tip.timeout, GameSystem.halfWidth, GameSystem.popTipY, 0xffffff);
            GameSystem.place(tip);
        }
        if (GameSystem.hero.isDead) {
            // the dead hero stays where it fell; a tap asks to be revived (1649; the server answers 1650)
            if (MainCanvas.releasedIn(0, 0, w, h)) {
                GameSystem.connection.sendPacket(1649, new byte[0]);
            }
            return true;
        }
        TP_point[] points = game.teleportPoints;
        if (points != null) {
            for (int i = 0; i < points.length; i++) {
                if (MainCanvas.releasedIn(GameSystem.halfWidth - 120, rowTop(i + 1), GameSystem.halfWidth + 120, rowTop(i + 2) - 2)) {
                    GameSystem.connection.sendPacket(1637, new byte[] {(byte) (game.npcId >> 8), (byte) game.npcId,
                            (byte) (points[i].teleportId >> 8), (byte) points[i].teleportId});
                }
            }
            if (MainCanvas.releasedIn(0, 0, w, h)) {
                game.teleportPoints = null;
            }
            return true;
        }
        if (GameSystem.dialogText != null && GameSystem.popupId == 0) {
            if (MainCanvas.releasedIn(0, GameSystem.halfHeight, w, h) && GameSystem.dialogButtons != null && talkNpc != null) {
                int n = GameSystem.dialogButtons.length;
                // the button whose centre is nearest: centres stand at w/8 + (i + 1) * (3w/4) / (n + 1)
                int button = (2 * (MainCanvas.releaseX - w / 8) * (n + 1) + w * 3 / 4) / (w * 3 / 2) - 1;
                button = Math.max(0, Math.min(n - 1, button));
                GameSystem.connection.sendPacket(1850, new byte[] {(byte) (talkNpc.id >> 24), (byte) (talkNpc.id >> 16),
                        (byte) (talkNpc.id >> 8), (byte) talkNpc.id, (byte) button});
                game.closeDialog();
            }
            return true;
        }
        GuideSteps guide = BigUIGame.guide;
        if (guide != null && MainCanvas.releasedIn(w * 2 / 3, chatTop(), w, h)) {
            // the next step, and the guide ends after its last
            if (++guide.lastIndex + 1 >= guide.stepCount) {
                BigUIGame.guide = null;
            }
            return true;
        }
        if (game.noticeBlocks != null && MainCanvas.releasedIn(w / 4, 0, w * 3 / 4, noticeBottom(game))) {
            game.noticeBlocks = null;
            return true;
        }
        if (MainCanvas.releasedIn(0, chatTop(), w / 3, h) || MainCanvas.isKeyHeld(2048)) {
            game.openInput(3);
            return true;
        }
        if (Hero.isTargetable(GameSystem.hero.target) && MainCanvas.isKeyHeld(32 | 131072 | 4096)) {
            GameSystem.hero.sendSkillPacket(attackSkill(GameSystem.hero), GameSystem.hero.target, false);
            return true;
        }
        NPC npc = MainCanvas.releasedIn(0, 0, w, h) ? GameSystem.npcs.findNpcAt(MainCanvas.releaseX + sx, MainCanvas.releaseY + sy) : null;
        if (npc == null || npc == GameSystem.hero) {
            return false;
        }
        if (npc.isHostile) {
            GameSystem.hero.target = npc;
            GameSystem.hero.sendSkillPacket(attackSkill(GameSystem.hero), npc, false);
        } else {
            talkNpc = npc;
            GameSystem.connection.sendEvent(1848, npc.id);
        }
        return true;
    }

    /**
     * The world map: the hero's map's (a resource, WORLDS + map id, WorldMap.readFrom's block), then
     * loaded a little each frame; what no store holds is asked of the server (1501). A tap or the
     * back key closes it.
     */
    static void updateWorld(GameSystem game) {
        GameSystem.state s = GameSystem.currentScreen;
        if (s.id != WORLD) {
            return;
        }
        if (s != worldScreen) {
            worldScreen = s;
            world = null;
            worldStep = 0;
        } else if (MainCanvas.isKeyHeld(262144) || MainCanvas.releasedIn(0, 0, GameSystem.screenWidth, GameSystem.screenHeight)) {
            // (not on the frame it opens: the menu's tap that opened it is still there)
            game.goBack();
        }
        if (world == null) {
            world = worldOf(game.mapId);
        }
        if (world == null || worldStep < 15) {
            worldStep = world == null ? 0 : world.advanceLoad(worldStep, 20);
            // the map, the marker sets and the images it waits for are asked of the server
            GameSystem.requestMissing();
        }
    }

    /** Resource id of a map's world map: WORLDS + the map's id. */
    static final int WORLDS = 0x50000000;

    /** The world map of map mapId from its resource, or null while no store holds it (it is asked for). */
    static WorldMap worldOf(int mapId) {
        try {
            InputStream in = ResourceManager.openResource(WORLDS | mapId);
            if (in == null) {
                return null;
            }
            in.skip(6);
            in = MIP.decodeStream(in);
            byte[] data = new byte[in.available()];
            Basic.readFully(in, data, 0, data.length);
            WorldMap map = new WorldMap();
            map.readFrom(data, 0);
            return map;
        } catch (IOException e) {
            return null;
        }
    }

    /** The skill of the first shortcut slot, else the plain attack (skill 1, see Skill.use). */
    static Skill attackSkill(Hero hero) {
        if (hero.actionSlots[0] != null && hero.actionSlots[0].skill != null) {
            return hero.actionSlots[0].skill;
        }
        if (plainAttack == null) {
            plainAttack = new Skill();
            plainAttack.id = 1;
        }
        return plainAttack;
    }

    static void draw(Graphics g, BigUIGame game) {
        int id = GameSystem.currentScreen.id;
        g.setFont(GameSystem.defaultFont);
        if (id == 10) {
            g.setColor(0xffffff);
            g.drawString(MAP.mapTitle == null ? "" : MAP.mapTitle, GameSystem.halfWidth, GameSystem.halfHeight - GameSystem.lineHeight, 17);
            g.drawString("正在载入地图…", GameSystem.halfWidth, GameSystem.halfHeight, 17);
        }
        if (id == WORLD && world != null && world.isReady()) {
            WorldMap.setView((short) 0, (short) 0, (short) GameSystem.screenWidth, (short) GameSystem.screenHeight);
            world.clampCamera();
            world.draw(g, true);
            g.setColor(0xffcc00);
            g.drawString(world.name, GameSystem.halfWidth, 4, 17);
        }
        if (id != 1100 || GameSystem.currentMap == null) {
            return;
        }
        int top = chatTop();
        GameSystem.drawPanel(g, 0, top, GameSystem.screenWidth / 3, GameSystem.screenHeight - top, 0x202020);
        SkyVector chat = game.chatRecords;
        // the newest messages, each as many lines as it wraps to; the first lines of the oldest may
        // lie above the box, which clips them
        int first = chat.size, room = CHAT_LINES * GameSystem.lineHeight, chatWidth = GameSystem.screenWidth / 3 - 8;
        while (first > 0 && room > 0) {
            room -= Basic.measureLength(((ChatRecord) chat.items[--first]).text, chatWidth);
        }
        g.setClip(0, top + 2, GameSystem.screenWidth / 3, GameSystem.screenHeight - top - 2);
        for (int y = top + 4 + Math.min(0, room); first < chat.size; first++) {
            y += Basic.drawWrappedText(g, ((ChatRecord) chat.items[first]).text, 4, y, chatWidth);
        }
        g.setClip(0, 0, GameSystem.screenWidth, GameSystem.screenHeight);
        Buff[] buffs = GameSystem.hero.buffs;
        for (int i = 0; buffs != null && i < buffs.length; i++) {
            // the hero's buffs down the right edge: their name and effect
            g.setColor(0x00ffff);
            g.drawString(buffs[i].description + " " + buffs[i].effect, GameSystem.screenWidth - 4,
                    noticeBottom(game) + (i + 1) * GameSystem.lineHeight + 4, 24);
        }
        GuideSteps guide = BigUIGame.guide;
        if (guide != null && guide.lastIndex + 1 < guide.stepCount) {
            int x = GameSystem.screenWidth * 2 / 3;
            GameSystem.drawPanel(g, x, top, GameSystem.screenWidth - x, GameSystem.screenHeight - top, 0x203040);
            g.setColor(0xffff00);
            Basic.drawWrappedText(g, guide.steps[guide.lastIndex + 1].text, x + 4, top + 4, GameSystem.screenWidth - x - 8);
        }
        if (game.noticeBlocks != null) {
            // the notice: its title, then its text blocks ([u8 type][u16 len][UTF-8])
            GameSystem.drawPanel(g, GameSystem.screenWidth / 4, 0, GameSystem.screenWidth / 2, noticeBottom(game), 0x402020);
            g.setColor(0xffcc00);
            g.drawString(game.noticeTitle, GameSystem.halfWidth, 4, 17);
            g.setColor(0xffffff);
            for (int i = 0; i < game.noticeBlocks.size; i++) {
                byte[] block = (byte[]) game.noticeBlocks.items[i];
                Basic.drawWrappedText(g, Basic.decodeUtf8(block, 3, block.length - 3), GameSystem.screenWidth / 4 + 8,
                        4 + (i + 1) * GameSystem.lineHeight, GameSystem.screenWidth / 2 - 16);
            }
        }
        SkillSlot slot = GameSystem.hero.actionSlots[0];
        if (slot != null) {
            slot.drawSlot(g, GameSystem.screenWidth / 3 - 40, top - 40, 34, 34, true);
            g.setColor(0xffffff);
            g.drawString(slot.name, GameSystem.screenWidth / 3 - 44, top - 32, 24);
        }
        if (game.announcement != null) {
            // the announcement runs once across the top of the map
            int width = Basic.measureWidth(game.announcement);
            if (announceStart == 0) {
                announceStart = GameSystem.frameCount;
            }
            int x = GameSystem.screenWidth - (GameSystem.frameCount - announceStart) * 8;
            if (x + width < 0) {
                game.announcement = null;
                announceStart = 0;
            } else {
                g.setColor(0xffff00);
                g.drawString(game.announcement, x, noticeBottom(game) + 2, 20);
            }
        }
        if (GameSystem.hero.isDead) {
            GameSystem.drawPanel(g, GameSystem.halfWidth - 100, GameSystem.halfHeight + 60, 200, 2 * GameSystem.lineHeight + 12, 0x400000);
            g.setColor(0xffffff);
            g.drawString("你已死亡", GameSystem.halfWidth, GameSystem.halfHeight + 66, 17);
            g.drawString("点击屏幕复活", GameSystem.halfWidth, GameSystem.halfHeight + 66 + GameSystem.lineHeight, 17);
        }
        TP_point[] points = game.teleportPoints;
        if (points != null) {
            GameSystem.drawPanel(g, GameSystem.halfWidth - 130, rowTop(0) - 4, 260, rowTop(points.length + 1) - rowTop(0) + 8, 0x202040);
            g.setColor(0xffcc00);
            g.drawString(game.npcTitle, GameSystem.halfWidth, rowTop(0), 17);
            for (int i = 0; i < points.length; i++) {
                g.setColor(0xffffff);
                g.drawString(points[i].pointName + "  " + GameSystem.moneyText(points[i].pointValue, (byte) 0),
                        GameSystem.halfWidth, rowTop(i + 1), 17);
            }
        }
    }
}
