package BaseFunc;

import IxviLix.MainCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * What the map scene shows over the map and the taps on it: the loading screen, the last chat
 * lines (a tap there opens the chat dialog), a character tapped on (talked to: 1848 [u32 id], the
 * server's answer is a dialog, 1849), the answer picked in that dialog (1850 [u32 id][u8 button])
 * and an NPC's teleport points (1638; picking one sends 1637 [u16 npc][u16 point]).
 */
final class MapScreens {
    static final int CHAT_LINES = 3;
    /** The character last talked to. */
    static NPC talkNpc;

    static int chatTop() {
        return GameSystem.screenHeight - CHAT_LINES * GameSystem.lineHeight - 8;
    }

    static int rowTop(int i) {
        return GameSystem.popTipY + (i + 1) * (GameSystem.lineHeight + 6);
    }

    /** Taps on the map's boxes, on a character or in an open dialog or list; true when the input was taken. */
    static boolean update(BigUIGame game, int sx, int sy) {
        int w = GameSystem.screenWidth, h = GameSystem.screenHeight;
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
        if (MainCanvas.releasedIn(0, chatTop(), w / 3, h) || MainCanvas.isKeyHeld(2048)) {
            game.openInput(3);
            return true;
        }
        NPC npc = MainCanvas.releasedIn(0, 0, w, h) ? GameSystem.npcs.findNpcAt(MainCanvas.releaseX + sx, MainCanvas.releaseY + sy) : null;
        if (npc == null || npc == GameSystem.hero) {
            return false;
        }
        if (npc.isHostile) {
            GameSystem.hero.target = npc;
        } else {
            talkNpc = npc;
            GameSystem.connection.sendEvent(1848, npc.id);
        }
        return true;
    }

    static void draw(Graphics g, BigUIGame game) {
        int id = GameSystem.currentScreen.id;
        g.setFont(GameSystem.defaultFont);
        if (id == 10) {
            g.setColor(0xffffff);
            g.drawString(MAP.mapTitle == null ? "" : MAP.mapTitle, GameSystem.halfWidth, GameSystem.halfHeight - GameSystem.lineHeight, 17);
            g.drawString("正在载入地图…", GameSystem.halfWidth, GameSystem.halfHeight, 17);
        }
        if (id != 1100 || GameSystem.currentMap == null) {
            return;
        }
        int top = chatTop();
        GameSystem.drawPanel(g, 0, top, GameSystem.screenWidth / 3, GameSystem.screenHeight - top, 0x202020);
        SkyVector chat = game.chatRecords;
        for (int i = Math.max(0, chat.size - CHAT_LINES), y = top + 4; i < chat.size; i++, y += GameSystem.lineHeight) {
            Basic.drawWrappedText(g, ((ChatRecord) chat.items[i]).text, 4, y, GameSystem.screenWidth / 3 - 8);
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
