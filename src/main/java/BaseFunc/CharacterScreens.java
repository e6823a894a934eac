package BaseFunc;

import IxviLix.MainCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The character screens the main menu opens: 1131 character info (attributes, money, titles) and
 * 1127 bag and equipment. Opening one asks the server for its data (1621 info, 1578 bags and
 * equipment); the item operations go out through NetWorkManager.sendItemOp (1569 use, 1571 drop,
 * 1573 equip or, with mode 1, unequip) and 1572 sorts a bag. The answers land in
 * GameSystem.hero through PacketDispatcher, which marks the screen for rebuilding. Both screens
 * are drawn over the map with the UI blocks (ListView rows, ItemTooltip, Button); a tap acts
 * through Panel.pressedCode.
 */
public final class CharacterScreens {
    public static final int INFO = 1131, BAG = 1127;
    /** The screen record the request was last sent for, so a rebuild does not ask again. */
    static GameSystem.state requested;

    /** Sends the request of a character screen the first time its record is on top. */
    public static boolean update(GameSystem game) {
        GameSystem.state s = GameSystem.currentScreen;
        if (s.id != INFO && s.id != BAG) {
            return false;
        }
        if (s != requested && GameSystem.connection != null) {
            requested = s;
            GameSystem.connection.sendPacket(s.id == INFO ? 1621 : 1578, null);
        }
        if (MainCanvas.isKeyHeld(262144)) {
            game.goBack();
        }
        return true;
    }

    /** Draws the open character screen from the hero's data and acts on a tap. */
    public static boolean draw(Graphics g, GameSystem game) {
        GameSystem.state s = GameSystem.currentScreen;
        Hero hero = GameSystem.hero;
        if (s.id != INFO && s.id != BAG || hero == null) {
            return false;
        }
        // Rebuilt when what it shows has changed: not every reply that changes the hero marks it.
        int shown = signature(s, hero);
        if (s.listViews == null || shown != s.count) {
            s.count = shown;
            build(s, hero);
        }
        GameSystem.drawPanel(g, 0, 0, GameSystem.screenWidth, GameSystem.screenHeight, 0x102327);
        for (int i = 0; i < s.listViews.length; i++) {
            s.listViews[i].paint(g, true);
        }
        if (s.panel != null) {
            s.panel.paint(g, true);
        }
        for (int i = 0; i < s.buttons.length; i++) {
            s.buttons[i].paint(g, true);
        }
        int code = Panel.pressedCode;
        Panel.pressedCode = 0;
        if (code > 100 && code < 300) {
            // A bag row (101...) or an equipment row (201...) is chosen: the tooltip shows it.
            s.selectedIndex = code;
            ((ItemTooltip) s.panel).content = ((ListItem) s.listViews[code / 100 - 1].items.items[code % 100 - 1]).payload;
        } else if (code >= 300 && code < 300 + Const.bagTypeNames.length) {
            s.pageIndex = code - 300;
            s.selectedIndex = 0;
            ((ItemTooltip) s.panel).content = null;
        } else if (code == 6) {
            game.goBack();
        } else if (code == 5) {
            sort(s.pageIndex);
        } else if (code > 0 && s.panel != null && ((ItemTooltip) s.panel).content != null) {
            Item item = (Item) ((ItemTooltip) s.panel).content;
            if (code == 1) {
                use(item);
            } else if (code == 2 || code == 3) {
                equip(item, s.selectedIndex > 200);
            } else if (code == 4) {
                drop(item);
            }
            ((ItemTooltip) s.panel).content = null;
            s.selectedIndex = 0;
        }
        return true;
    }

    private static int signature(GameSystem.state s, Hero hero) {
        int sig = s.id * 31 + s.pageIndex * 7 + s.selectedIndex + (int) hero.money + hero.hp + hero.mp + hero.level;
        Item[][] shown = {hero.itemSlots[s.pageIndex], hero.equipSlots};
        for (int i = 0; i < shown.length; i++) {
            for (int j = 0; j < shown[i].length; j++) {
                sig = sig * 31 + (shown[i][j] == null ? 0 : System.identityHashCode(shown[i][j]) + shown[i][j].quantity);
            }
        }
        for (int i = 0; i < hero.attributes.length; i++) {
            sig = sig * 31 + hero.attributes[i];
        }
        return sig * 31 + hero.titleValues.length;
    }

    private static void build(GameSystem.state s, Hero hero) {
        int w = GameSystem.screenWidth, h = GameSystem.screenHeight;
        if (s.id == INFO) {
            ListView info = list(0, 10, 10, w - 20, h - 60);
            row(info, hero.name + "  " + hero.level + "级", null);
            row(info, Const.basicStatNames[0] + " " + hero.hp + "/" + hero.maxHp, null);
            row(info, Const.basicStatNames[1] + " " + hero.mp + "/" + hero.maxMp, null);
            for (int i = 2; i < 9; i++) {
                row(info, Const.basicStatNames[i] + " " + hero.attributes[i], null);
            }
            row(info, Const.infoTabs[1] + " " + GameSystem.moneyText(hero.money, (byte) 0), null);
            String titles = Const.infoTabs[4];
            for (int i = 0; i < hero.titleValues.length; i++) {
                titles += " " + hero.titleValues[i];
            }
            row(info, titles, null);
            s.listViews = new ListView[] {info};
            s.buttons = new Button[] {button(6, Const.viewReturnActions[1], w - 110, h - 40)};
            return;
        }
        ListView bag = list(100, 10, 40, w / 2 - 20, h / 2 - 30);
        Item[] items = hero.itemSlots[s.pageIndex];
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                row(bag, items[i].itemName + (items[i].quantity > 1 ? " x" + items[i].quantity : ""), items[i]);
            }
        }
        ListView equipment = list(200, w / 2, 10, w / 2 - 10, h - 60);
        for (int i = 0; i < hero.equipSlots.length; i++) {
            Item item = hero.equipSlots[i];
            row(equipment, Item.slotNames[i] + " " + (item == null ? "" : item.itemName), item);
        }
        if (s.panel == null) {
            s.panel = new ItemTooltip();
            s.panel.setBounds(10, h / 2 + 20, w / 2 - 20, h / 2 - 70);
        }
        String[] labels = {Const.bagActions[1], Const.bagActions[0], Const.viewEquipActions[1], Const.bagActions[4],
                Const.bagActions[7], Const.viewReturnActions[1]};
        s.buttons = new Button[labels.length + Const.bagTypeNames.length];
        for (int i = 0; i < labels.length; i++) {
            s.buttons[i] = button(i + 1, labels[i], 10 + i * 110, h - 40);
        }
        for (int i = 0; i < Const.bagTypeNames.length; i++) {
            s.buttons[labels.length + i] = button(300 + i, Const.bagTypeNames[i], 10 + i * 60, 8);
            s.buttons[labels.length + i].selected = i == s.pageIndex;
        }
        s.listViews = new ListView[] {bag, equipment};
        if (s.selectedIndex > 100) {
            s.listViews[s.selectedIndex / 100 - 1].selectedIndex = s.selectedIndex % 100 - 1;
        }
    }

    private static ListView list(int id, int x, int y, int w, int h) {
        ListView list = new ListView();
        list.controlId = id;
        list.setBounds(x, y, w, h);
        list.setColumnCount(1);
        list.scrollable = id != 0;
        // Filled, with no title bar or border frames (those draw from the ui atlases).
        list.styleFlags = 1;
        list.selectedIndex = -1;
        return list;
    }

    private static void row(ListView list, String text, Item item) {
        ListItem row = list.createItem();
        row.lines[0] = text;
        row.payload = item;
    }

    private static Button button(int id, String label, int x, int y) {
        Button button = new Button(id);
        button.caption = label;
        button.setBounds(x, y, label.length() > 1 ? 100 : 50, 26);
        return button;
    }

    public static void use(Item item) {
        itemOp(item, 1569, 0);
    }

    public static void drop(Item item) {
        itemOp(item, 1571, 0);
    }

    /** Puts a bag item on; an equipped item (equipped set) comes off to the bag. */
    public static void equip(Item item, boolean equipped) {
        itemOp(item, 1573, equipped ? 1 : 0);
    }

    public static void sort(int bag) {
        GameSystem.connection.sendPacket(1572, new byte[] {(byte) bag});
    }

    // An equipped item (bagIndex -1) counts against bag 0, where it comes off to.
    private static void itemOp(Item item, int cmd, int mode) {
        GameSystem.connection.sendItemOp(GameSystem.hero.serverId, GameSystem.hero.bagUsed[Math.max(0, item.bagIndex)], item, false,
                true, false, (byte) mode, (byte) 0, null, cmd);
    }
}
