package BaseFunc;

import static BaseFunc.LoginTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import IxviLix.MainCanvas;

import j2ab.android.J2meTestRunner;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The trade and company jobs (NPC shop, mail, friends, team, trade, auction, guild, stalls, mall,
 * recharge card) through the client's own classes against the game-server stand-in, with a hero
 * in the game; the stand-in's own characters (阿牛, 小翠) are the ones met.
 */
@RunWith(J2meTestRunner.class)
public class TradeTest {
    GameSystem game;

    /** The host's card payment, as the recharge dialog hands it over. */
    public static class PayHost extends LoginTest.Host {
        static Object[] paid;

        public void payWithCard(String card, String pass, int value, int player, int server, int operator) {
            paid = new Object[] {card, pass, value, player, server, operator};
        }
    }

    @Before
    public void setUp() throws Exception {
        LoginTest.host(PayHost.class);
        game = LoginTest.client();
        LoginTest.enter(game, "buyer");
    }

    @After
    public void tearDown() {
        GameSystem.connection.disconnect();
    }

    /** The character screens' requests (CharacterScreens): the bags with their sizes, and the money. */
    void openBag() throws InterruptedException {
        GameSystem.connection.sendPacket(1578, null);
        GameSystem.connection.sendPacket(1621, null);
        await("bag", () -> GameSystem.hero.itemSlots[0].length == 6 && GameSystem.hero.money > 0);
    }

    /** Opens a screen and sends what it asks for, as the game loop does. */
    void open(int screen) {
        game.changeScreen(screen);
        synchronized (game) {
            TradeScreens.update(game);
        }
    }

    void awaitMessage(String what, int code) throws InterruptedException {
        await(what, () -> game.messageText != null);
        assertEquals(what, code, game.messageCode);
        game.messageText = null;
    }

    /** A text dialog (a mode, or one built) filled and confirmed; what it locks is submitted as the game loop does. */
    TextInput dialog(Object dialog, String... fields) {
        TextInput input = dialog instanceof TextInput ? (TextInput) dialog : new TextInput(game, null, (Integer) dialog, null, null);
        game.currentPanel = input;
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) input.findView(fields[i])).setText(fields[i + 1]);
        }
        input.onClick(input.findView("id.OK_Button"));
        if (GameSystem.inputLocked) {
            game.submitInput();
        }
        return input;
    }

    /** NPC shop: buying and selling change money and bag; too little money or a full bag (布甲 takes a slot each) refuse. */
    @Test(timeout = 30000)
    public void npcShopBuysAndSells() throws Exception {
        Hero hero = GameSystem.hero;
        openBag();
        Commerce.openShop(1);
        await("shop open", () -> game.shopItems != null);
        long money = hero.money;
        Commerce.buy(game, 0, 2);
        await("bought", () -> hero.money == money - 40);
        Commerce.buy(game, 1, 90);
        awaitMessage("not enough money", 1);
        while (game.messageText == null) {
            long before = hero.money;
            Commerce.buy(game, 2, 1);
            await("answered", () -> hero.money != before || game.messageText != null);
        }
        assertEquals("背包已满", game.messageText);
        Item armour = null;
        for (Item item : hero.itemSlots[0]) {
            armour = item != null && item.itemId == 103 ? item : armour;
        }
        long before = hero.money;
        int shown = hero.numbers.size;
        Commerce.sell(armour, 1);
        int slot = armour.slotIndex;
        await("sold", () -> hero.money == before + 50 && hero.itemSlots[0][slot] == null);
        // the money's change is no experience: no 经验+ over the hero (1582's -1)
        assertEquals(shown, hero.numbers.size);
    }

    /**
     * Mail: written in the mode 2 dialogs, to an unknown name refused, the draft kept to be mended;
     * sent, the draft cleared; sent with money to oneself, read, deleted.
     */
    @Test(timeout = 30000)
    public void mailIsWrittenReadAndDeleted() throws Exception {
        Hero hero = GameSystem.hero;
        game.changeScreen(TradeScreens.MAIL);
        TradeScreens.update(game);
        write("无名氏", "你好", "见信好");
        Commerce.sendMail(0, null, 0);
        answered("unknown recipient", 1);
        assertEquals("无名氏你好见信好", TextInput.mailRecipient + TextInput.mailTitle + TextInput.mailBody);
        TextInput.mailField = 0;
        dialog(2, "id.inputName", "阿牛");
        Commerce.sendMail(0, null, 0);
        answered("sent", 0);
        assertEquals("", TextInput.mailRecipient + TextInput.mailTitle + TextInput.mailBody);

        write("buyer", "存钱", "一百");
        Commerce.sendMail(100, null, 0);
        await("arrived", () -> hero.mailBox.size == 1 && hero.money > 0);
        long money = hero.money;
        hero.mailBox.clear();
        Commerce.openMailbox();
        await("mailbox", () -> hero.mailBox.size == 1 && hero.unreadMailCount == 1);
        Mail mail = (Mail) hero.mailBox.items[0];
        assertEquals(100, mail.money);
        Commerce.readMail(mail);
        await("read", () -> hero.unreadMailCount == 0 && "一百".equals(((Mail) hero.mailBox.items[0]).content));
        Commerce.takeAttachments(mail);
        await("money taken", () -> hero.money == money + 100 && ((Mail) hero.mailBox.items[0]).money == 0);
        Commerce.deleteMail(mail);
        await("deleted", () -> hero.mailBox.size == 0);
    }

    /** The server's answer to a mail sent, as the mail screen takes it. */
    void answered(String what, int code) throws InterruptedException {
        await(what, () -> game.messageText != null);
        TradeScreens.update(game);
        awaitMessage(what, code);
    }

    void write(String to, String title, String body) {
        String[] fields = {to, title, body};
        for (byte f = 0; f < 3; f++) {
            TextInput.mailField = f;
            dialog(2, "id.inputName", fields[f]);
        }
    }

    /** Friends, blacklist, enemies (新增 on the 仇敌 tab): a character of the world is added and removed; an unknown name is refused. */
    @Test(timeout = 30000)
    public void relationLists() throws Exception {
        Hero hero = GameSystem.hero;
        Commerce.addRelation((byte) 2, "小翠");
        await("friend added", () -> hero.positiveRelationCount == 1);
        assertTrue(hero.positiveRelations[0].active);
        dialog(new TextInput(game, null, 4, Basic.toUtf8Bytes("小翠"), null), "id.input_content", "在吗");
        await("whispered", () -> game.chatRecords.size == 1);
        // the player's own line names whom it went to, under the prefix of private messages
        assertTrue(((ChatRecord) game.chatRecords.items[0]).text.contains("私你对小翠说:在吗"));
        Commerce.addRelation((byte) 2, "无名氏");
        awaitMessage("unknown name", 1);
        Commerce.addRelation((byte) 1, "阿牛");
        await("blacklisted", () -> hero.negativeRelationCount == 1);
        Commerce.removeRelation(hero.positiveRelations[0]);
        await("friend removed", () -> hero.positiveRelationCount == 0);
        // the screen's size and the UI image sets, as MainCanvas and the loading screen set them: a list is laid out in them
        Basic.setScreenSize(480, 800);
        CharacterTest.loadUiSets(game);
        open(TradeScreens.RELATIONS);
        GameSystem.currentScreen.pageIndex = 2;
        tap(null, 6);
        dialog(11, "id.inputName", "老王");
        await("enemy added", () -> hero.relations != null && hero.relations.size == 1);
        assertEquals("老王", ((relationShip) hero.relations.items[0]).name);
        // his row tapped is seen chosen, framed in the focus frame's yellow (drawn twice: a list built anew lays out
        // its rows in its first frame)
        Image image = Image.createImage(800, 480);
        int[] framed = new int[2];
        for (int i = 0; i < 2; i++) {
            tap(101 * i);
            for (int frame = 0; frame < 2; frame++) {
                tap(game, image.getGraphics(), 0);
            }
            framed[i] = CharacterTest.inked(image, 0xffcc00);
        }
        assertEquals(0, framed[0]);
        assertTrue(framed[1] > 0);
    }

    /**
     * Team: a character of the world accepts the invitation, and is on the map at its own place, not the hero's, with its
     * body; leaving empties the team.
     */
    @Test(timeout = 30000)
    public void teamInviteAndLeave() throws Exception {
        Hero hero = GameSystem.hero;
        // the map loaded, which puts the hero where the server placed it (1503), a new hero's spot
        await("on the map", () -> {
            game.loadMapStep();
            return GameSystem.currentScreen.id == 1100;
        });
        Commerce.inviteToTeam("无名氏");
        awaitMessage("unknown name", 1);
        Commerce.inviteToTeam("阿牛");
        await("joined", () -> hero.partyCount == 1 && hero.teamId == hero.id);
        NPC member = GameSystem.npcs.findNpc(hero.partyIds[0]);
        assertEquals("阿牛", member.name);
        assertTrue(member.isActive && (member.x != hero.x || member.y != hero.y) && member.parts[0] != null);
        Commerce.leaveTeam();
        await("left", () -> hero.partyCount == 0 && hero.teamId == 0);
    }

    /**
     * Trade: 选至交易栏 puts a bag stack whole on the first free row, listed as the own offer;
     * 从交易栏撤销 takes it back; cancelled by 返回, the items stay and the hero is not sent walking;
     * too much money (修改金钱) or confirming unlocked refused, an entry that is no number sends nothing;
     * the offer shown under each side's name;
     * two stacks and money offered, locked and unlocked, the money changed, locked and confirmed, all change hands.
     */
    @Test(timeout = 30000)
    public void tradeWithACharacter() throws Exception {
        Hero hero = GameSystem.hero;
        Item potion = hero.itemSlots[0][0];
        Basic.setScreenSize(480, 800); // as MainCanvas sets it
        Commerce.tradeWith("阿牛");
        await("open", () -> hero.tradeWindow != null && GameSystem.currentScreen.id == 1134);
        tap("背包: 金疮药", 1);
        await("offered", () -> hero.tradeWindow.pledgedItems[0] != null && potion.quantity == 0);
        tap("buyer: 金疮药 x5", 2);
        await("taken back", () -> hero.tradeWindow.pledgedItems[0] == null && potion.quantity == 5);
        tap("背包: 回气丹", 1);
        await("offered again", () -> hero.tradeWindow.pledgedItems[0] != null);
        // 返回 tapped at the top right: cancelled, and the tap used up, so the map that the answer (1405)
        // opens has no release to walk the hero to (BigUIGame.handleMapInput)
        MainCanvas.releaseX = (short) (GameSystem.screenWidth - 60);
        MainCanvas.releaseY = 20;
        tap(0);
        await("cancelled", () -> hero.tradeWindow == null && hero.itemSlots[0][1].quantity == 5);
        assertFalse(MainCanvas.releasedIn(0, 0, GameSystem.screenWidth, GameSystem.screenHeight));

        Commerce.tradeWith("阿牛");
        await("open again", () -> hero.tradeWindow != null);
        // 修改金钱, the sixth button: the sum typed in the free-text dialog; more than the hero holds refused
        assertEquals(Const.tradeActions[3], tap(0).buttons[5].caption);
        tap(null, 6);
        dialog(opened(), "id.inputName", "1000000");
        awaitMessage("not enough money", 1);
        long money = hero.money;
        tap(null, 6);
        dialog(opened(), "id.inputName", "100");
        await("money offered", () -> hero.tradeWindow.npcId == 100);
        // the hero's sum under the hero's name, the other side's under its own
        assertTrue(TradeScreens.detail(game, GameSystem.currentScreen, hero, new SkyVector()).contains("\n" + hero.name + ": 1银\n阿牛: 0铜"));
        // an entry that is no number sends nothing: the offer stays
        tap(null, 6);
        dialog(opened(), "id.inputName", "");
        tap(null, 6);
        dialog(opened(), "id.inputName", "一百");
        tap("背包: 金疮药", 1);
        await("one offered", () -> hero.tradeWindow.pledgedItems[0] != null);
        tap("背包: 回气丹", 1);
        await("two offered", () -> hero.tradeWindow.pledgedItems[1] != null);
        assertEquals(100, hero.tradeWindow.npcId);
        Commerce.tradeConfirm();
        awaitMessage("not locked", 1);
        // locked, then unlocked: the offer changes again (the other side unlocks with the hero)
        Commerce.tradeLock(true);
        Commerce.tradeLock(false);
        tap(null, 6);
        dialog(opened(), "id.inputName", "50");
        await("money changed", () -> hero.tradeWindow.npcId == 50);
        Commerce.tradeLock(true);
        Commerce.tradeConfirm();
        await("handed over", () -> hero.tradeWindow == null && hero.money == money - 50
                && hero.itemSlots[0][0] == null && hero.itemSlots[0][1] == null);
    }

    /**
     * Auction: the screen asks for its lots, the bags and the money; search, a bid (one not above
     * the price refused), on the tab of the hero's bids, raised there; buying out, the lot gone from the list and the bids;
     * 出售 puts up a bag item only, and an empty price field sends nothing; putting up, the lot on the tab of the hero's own.
     */
    @Test(timeout = 30000)
    public void auctionSearchBidAndBuyOut() throws Exception {
        Hero hero = GameSystem.hero;
        // The list and search dialogs size their pages from the UI images.
        MIP icons = new MIP();
        icons.frames = new Image[144];
        Arrays.fill(icons.frames, Image.createImage(16, 16));
        GameSystem.listIcons = GameSystem.uiIcons = GameSystem.bagSlots = GameSystem.itemTable = icons;
        hero.money = 0;
        Arrays.fill(hero.itemSlots[0], null);
        open(TradeScreens.AUCTION);
        await("list, bag and money", () -> hero.auction != null && hero.auction.activeItems != null
                && hero.auction.activeItems.size == 2 && hero.itemSlots[0][2] != null && hero.money == 1000);
        synchronized (game) {
            dialog(19, "id.inputName", "回气");
        }
        await("found", () -> hero.auction.activeItems != null && hero.auction.activeItems.size == 1);
        AuctionItem lot = (AuctionItem) hero.auction.activeItems.items[0];
        GameSystem.inputActive = false;
        tap("回气丹 x3", 4);
        assertFalse("出售 with a lot picked", GameSystem.inputActive);
        Commerce.bid(lot, 30);
        awaitMessage("not above the price", 1);
        Commerce.bid(lot, 40);
        await("bid", () -> lot.currentPrice == 40 && lot.status == 2);
        tap(301);
        await("on 我已竞价", () -> hero.auction.bidList != null && hero.auction.bidList.size == 1);
        assertEquals("回气丹 x3  40/90", ((ListItem) tap(0).listViews[0].items.items[0]).lines[0]);
        // raised there: its one row at the new price
        tap("回气丹 x3", 2);
        await("raised", () -> lot.currentPrice == 50 && hero.auction.bidList != null && hero.auction.bidList.size == 1
                && ((AuctionItem) hero.auction.bidList.items[0]).currentPrice == 50);
        long money = hero.money;
        Commerce.buyOut(lot);
        await("bought out, and gone from the list asked again and the bids", () -> hero.money == money + 50 - 90
                && hero.auction.activeItems != null && hero.auction.activeItems.size == 1 && hero.auction.findItem(lot.itemId2, 0) == null
                && hero.auction.bidList.size == 0);

        tap("背包: 金疮药", 4);
        assertEquals(hero.itemSlots[0][0], game.item);
        dialog(20, "id.input_count", "1", "id.input_price", "", "id.input_high_price", "50");
        assertEquals("请填写拍卖价，且不能为0。", ShadowToast.getTextOfLatestToast());
        dialog(20, "id.input_count", "1", "id.input_price", "1", "id.input_high_price", "2", "id.input_time", "24");
        await("put up, listed as one's own", () -> hero.auction.sellList != null && hero.auction.sellList.size == 1);
        tap(302);
        await("on 我正在卖", () -> hero.auction.sellList != null && hero.auction.sellList.size == 1);
        assertTrue(((ListItem) tap(0).listViews[0].items.items[0]).lines[0].startsWith("金疮药 x1"));
    }

    /**
     * Guild: the list; joining the world's guild; its members, where a rank change above one's own
     * is refused; leaving; founding one's own, its wages (a total beyond the funds refused), a
     * guild battle on another guild picked from the screen's list; the wage and sky malls.
     */
    @Test(timeout = 30000)
    public void guildJoinRanksWagesAndBattle() throws Exception {
        Hero hero = GameSystem.hero;
        game.pageSize = 8; // the rows a list screen shows
        Commerce.listGuilds(1);
        await("guilds", () -> game.unionList != null);
        Commerce.joinGuild(game.unionList[0]);
        await("joined", () -> hero.union != null && hero.union.funds == 5000);
        Commerce.listMembers(1);
        await("members", () -> hero.union.memberIds != null && hero.union.memberIds.size == 3);
        Commerce.setRank((Integer) hero.union.memberIds.items[1], 2);
        awaitMessage("rank above one's own", 1);
        Commerce.leaveGuild();
        await("left", () -> hero.union == null);

        // 创建帮会 on the guild screen without a guild: the name typed in the free-text dialog founds one
        open(TradeScreens.GUILD);
        tap(null, 2);
        dialog(opened(), "id.inputName", "青龙帮");
        await("founded", () -> hero.union != null && "青龙帮".equals(hero.union.name));
        TextInput wages = new TextInput(game, null, 18, null, null);
        wages.allocationInputs[5].setText("6000");
        dialog(wages);
        awaitMessage("beyond the funds", 1);
        wages = new TextInput(game, null, 18, null, null);
        wages.allocationInputs[5].setText("100");
        dialog(wages);
        awaitMessage("wages set", 0);
        assertEquals(100, hero.union.allocations[5]);
        open(TradeScreens.GUILD);
        // the members too, whose rows come before the guilds'
        await("the guilds", () -> game.unionList.length == 3 && hero.union.memberIds != null && hero.union.memberIds.size == 1);
        tap("逍遥门", 4);
        assertEquals("逍遥门", Commerce.battleGuild);
        dialog(new TextInput(game, null, 23, Basic.toUtf8Bytes(Commerce.battleGuild), null));
        awaitMessage("battle declared", 0);

        // The mall: 工资商城 pays from the wage of one's rank, 天空商城 from 天空币, which only a paid recharge brings.
        Commerce.openMall(2);
        await("wage mall", () -> game.specialShop != null && game.specialShop.items.length == 2);
        Item pill = game.specialShop.items[0];
        Commerce.buyInMall(game, pill, 8);
        awaitMessage("bought with wages", 0);
        Commerce.buyInMall(game, pill, 8);
        awaitMessage("wages spent", 1);
        game.specialShop = null;
        Commerce.openMall(1);
        await("sky mall", () -> game.specialShop != null);
        Commerce.buyInMall(game, pill, 1);
        awaitMessage("no sky coins", 1);
    }

    /**
     * The trade screens: the message on the right goes with a new action; on the trade window each
     * button bar holds its caption (drawn in real fonts).
     */
    @Test(timeout = 30000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tradeScreensShowTheLastActionAndCaptions() throws Exception {
        Hero hero = GameSystem.hero;
        Basic.setScreenSize(480, 800);
        // a list's scroll bar draws from the UI image sets
        CharacterTest.loadUiSets(game);
        open(TradeScreens.RELATIONS);
        tap(null, 6);
        dialog(opened(), "id.inputName", "无名氏");
        await("unknown name refused", () -> game.messageText != null);
        synchronized (game) {
            tap(null, 6);
            assertNull(game.messageText);
        }

        Commerce.tradeWith("阿牛");
        await("open", () -> hero.tradeWindow != null && GameSystem.currentScreen.id == TradeScreens.TRADE);
        // each caption fits the bar the screen gives it (a wider one stretches its bar to it and 6 more as it is drawn)
        for (Button bar : tap(0).buttons) {
            assertTrue(bar.caption, Basic.measureWidth(bar.caption) + 6 < bar.width);
        }
    }

    /** Draws the open screen as a frame of the game loop does, with a tap on the control of this code (0 none, a row 100 + its number). */
    GameSystem.state tap(int code) {
        return tap(game, Image.createImage(800, 480).getGraphics(), code);
    }

    /** Draws the open screen on g as a frame of the game loop does, with a tap on the control of this code. */
    static GameSystem.state tap(GameSystem game, Graphics g, int code) {
        synchronized (game) {
            Panel.pressedCode = code;
            TradeScreens.draw(g, game);
            return GameSystem.currentScreen;
        }
    }

    /** Taps the row of the open screen that starts so (null: none), then the button of this code. */
    void tap(String row, int code) {
        SkyVector rows = tap(0).listViews[0].items;
        for (int i = 0; row != null && i < rows.size; i++) {
            if (((ListItem) rows.items[i]).lines[0].startsWith(row)) {
                tap(101 + i);
                break;
            }
        }
        tap(code);
    }

    /** The dialog a tap opened (SystemScreens.open shows it on the UI thread). */
    TextInput opened() {
        shadowOf(Looper.getMainLooper()).idle();
        return game.currentPanel;
    }

    /** Stalls: buying from another's (more than it holds refused); an empty price sends nothing; own stall (its rows with their price), sale log, 收摊. */
    @Test(timeout = 30000)
    public void stallsAndOwnShop() throws Exception {
        Hero hero = GameSystem.hero;
        openBag();
        Commerce.addRelation((byte) 2, "小翠");
        await("her id", () -> hero.positiveRelationCount == 1);
        Commerce.viewStall(hero.positiveRelations[0].id);
        await("her stall", () -> hero.stallGoods != null && hero.stallGoods.length == 1);
        Item good = hero.stallGoods[0];
        long money = hero.money;
        Commerce.buyFromStall(good, 10);
        awaitMessage("more than the stall holds", 1);
        Commerce.buyFromStall(good, 2);
        await("bought", () -> hero.money == money - 50 && hero.stallGoods[0].quantity == 3);

        game.item = hero.itemSlots[0][0];
        dialog(35, "id.input_count", "1", "id.input_price", "");
        assertEquals("请填写商品的单价。", ShadowToast.getTextOfLatestToast());
        dialog(35, "id.input_count", "2", "id.input_price", "30");
        await("stall open", () -> {
            synchronized (game) {
                return hero.inStall && hero.stallItems[0] != null && hero.stallItems[0].quantity == 2;
            }
        });
        open(TradeScreens.SHOP);
        SkyVector rows = tap(0).listViews[0].items;
        assertEquals("buyer的旺铺: 金疮药 x2  30铜", ((ListItem) rows.items[rows.size - 1]).lines[0]);
        Commerce.saleLog(1);
        await("sale log", () -> game.listReady);
        Commerce.closeStall();
        await("closed", () -> !hero.inStall);
    }

    /** Entering again (a new client, as after a restart) brings the character as it is: its bag, money, guild and own stall. */
    @Test(timeout = 30000)
    public void enteringAgainBringsTheCharacterAsItIs() throws Exception {
        Hero hero = GameSystem.hero;
        Commerce.openShop(1);
        await("shop open", () -> game.shopItems != null);
        Commerce.buy(game, 0, 2);
        Commerce.sell(hero.itemSlots[0][2], 1);
        await("bought and sold", () -> hero.money == 1010 && hero.itemSlots[0][2] == null);
        game.pageSize = 8; // the rows a list screen shows
        Commerce.listGuilds(1);
        await("guilds", () -> game.unionList != null);
        Commerce.joinGuild(game.unionList[0]);
        game.item = hero.itemSlots[0][1];
        dialog(35, "id.input_count", "2", "id.input_price", "30");
        await("joined, stall open", () -> hero.union != null && hero.inStall);

        Hero again = restart(hero.id);
        await("entered", () -> again.union != null && again.inStall && again.money == 1010);
        assertEquals(7, again.itemSlots[0][0].quantity);
        assertNull(again.itemSlots[0][2]);
        assertEquals("玄铁重剑", again.itemSlots[0][3].itemName);
        assertEquals("天下会", again.union.name);
        assertEquals(2, again.stallItems[0].quantity);
    }

    /** A new client, as after a restart: the account logs in again and enters with the character of that id, else with a new one of that name. */
    Hero restart(Object character) throws InterruptedException {
        GameSystem.connection.disconnect();
        GameSystem.connection = null;
        game = LoginTest.client();
        GameSystem.hero = null;
        game.sendAccount(1011, GameSystem.loginName, GameSystem.password);
        await("logged in", () -> game.serverList != null);
        game.chooseServer(game.serverList[0]);
        await("character list", () -> game.charactersLoaded);
        if (character instanceof String) {
            game.createCharacter((String) character, (byte) 1, (byte) 1, (byte) 0, (byte) 0);
            await("entered", () -> game.mapId == 1);
            return GameSystem.hero;
        }
        // the character chosen, as LoginScreens enters with it
        Hero again = GameSystem.hero = new Hero((Integer) character, game);
        GameSystem.npcs.addNpc(again);
        game.sendCharacter(1607, again.id);
        return again;
    }

    /**
     * The proxy mode (CMWAP), where each request is a post: after a restart the characters around
     * come again (村长, once the hero says where it stands), and a second character buying from the
     * first one's stall is not sent the seller's own stall.
     */
    @Test(timeout = 30000)
    public void proxyModeClientsApart() throws Exception {
        NetWorkManager.usesProxy = true;
        Hero seller = restart(GameSystem.hero.id);
        await("entered", () -> game.mapId == 1);
        game.reportPosition();
        await("the elder", () -> GameSystem.npcs.findNpc(50001) != null);
        openBag();
        game.item = seller.itemSlots[0][0];
        dialog(35, "id.input_count", "2", "id.input_price", "30");
        await("stall open", () -> seller.inStall);

        Hero buyer = restart("buyer2");
        game.reportPosition();
        await("the elder again", () -> GameSystem.npcs.findNpc(50001) != null);
        Commerce.viewStall(seller.id);
        await("the stall", () -> buyer.stallGoods != null);
        Commerce.buyFromStall(buyer.stallGoods[0], 1);
        await("bought", () -> buyer.money == 970);
        // a later post's answer: all of the purchase's has come
        game.messageText = null;
        Commerce.buyFromStall(buyer.stallGoods[0], 5);
        awaitMessage("more than the stall holds", 1);
        assertFalse(buyer.inStall);
    }

    /** Recharge card (mode 10): an empty card number keeps the dialog; a filled one goes to the host's payWithCard. */
    @Test(timeout = 30000)
    public void rechargeCardGoesToTheHost() throws Exception {
        PayHost.paid = null;
        game.cardValue = 50;
        game.cardOperator = 1;
        dialog(10, "id.input_card", "", "id.input_cardpass", "9");
        assertNull(PayHost.paid);
        TextInput card = dialog(10, "id.input_card", "1234", "id.input_cardpass", "9");
        // the card number's field is labelled so
        ViewGroup form = (ViewGroup) card.findView("id.input_card").getParent();
        assertEquals("充值卡号", ((TextView) form.getChildAt(form.indexOfChild(card.findView("id.input_card")) - 1)).getText().toString());
        // with the player and the server chosen
        assertArrayEquals(new Object[] {"1234", "9", 50, GameSystem.hero.id, game.serverList[0].serverType, 1}, PayHost.paid);
    }
}
