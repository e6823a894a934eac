package BaseFunc;

/**
 * The requests of the trade and company screens: the NPC shop, mail, the friend, black and enemy
 * lists (relationShip types 2, 1 and 3), the team, trading with another character (screen 1134,
 * Hero.trade), the auction house's bids, the guild (hero.union), the stalls and the mall
 * (Const.skyShopMenus). Each is sent as it is and answered by the packets PacketDispatcher reads
 * (1563/1582/1570, 1549/1551/1555, 1544/1547/1542/1936/1938, 1531-1534, 1404-1415,
 * 1662/1666/1668, 1795/1802/1806/1811/1825, 1945/1947/1952, 1928); refusals come back as 1303.
 */
public final class Commerce {
    private Commerce() {
    }

    /** 1562 [u16 npc]: the goods of an NPC's shop (1563) and the hero's money (1583). */
    public static void openShop(int npcId) {
        GameSystem.connection.sendPacket(1562, new byte[] {(byte) (npcId >> 8), (byte) npcId});
    }

    /** 1581 [u16 npc][u32 shop entry][u16 count]: buys from the shop open in game (shopItemIds). */
    public static void buy(GameSystem game, int index, int count) {
        byte[] payload = new byte[8];
        Basic.writeLongBE(game.npcId, 2, payload, 0);
        Basic.writeLongBE(game.shopItemIds[index], 4, payload, 2);
        Basic.writeLongBE(count, 2, payload, 6);
        GameSystem.connection.sendPacket(1581, payload);
    }

    /** 1566 [u8 bag][u8 slot][u16 count]: sells from the bag. */
    public static void sell(Item item, int count) {
        byte[] payload = {item.bagIndex, (byte) item.slotIndex, 0, 0};
        Basic.writeLongBE(count, 2, payload, 2);
        GameSystem.connection.sendPacket(1566, payload);
    }

    /** 1548: the mailbox (1549). */
    public static void openMailbox() {
        GameSystem.connection.sendPacket(1548, null);
    }

    /** 1550 [u32 mail]: the whole mail, marked read (1551). */
    public static void readMail(Mail mail) {
        GameSystem.connection.sendEvent(1550, mail.key);
    }

    /**
     * 1552 [u8 len][recipient][u8 len][title][u16 len][body][u32 money][u8 bag, 255 none][u8 slot]
     * [u16 count]: the mail written in the mode 2 dialogs, with money and an item as attachments.
     */
    public static void sendMail(int money, Item item, int count) {
        byte[] to = Basic.toUtf8Bytes(TextInput.mailRecipient);
        byte[] title = Basic.toUtf8Bytes(TextInput.mailTitle);
        byte[] body = Basic.toUtf8Bytes(TextInput.mailBody);
        byte[] payload = new byte[12 + to.length + title.length + body.length];
        int pos = put(payload, 0, to, 1);
        pos = put(payload, pos, title, 1);
        pos = put(payload, pos, body, 2);
        Basic.writeLongBE(money, 4, payload, pos);
        payload[pos + 4] = item == null ? (byte) 255 : item.bagIndex;
        payload[pos + 5] = item == null ? 0 : (byte) item.slotIndex;
        Basic.writeLongBE(item == null ? 0 : count, 2, payload, pos + 6);
        // the next message (1303) is its answer, which the mail screen takes (TradeScreens.update)
        GameSystem.instance.messageText = null;
        GameSystem.connection.sendPacket(1552, payload);
        mailSent = true;
    }

    /** A mail sent and not yet answered. */
    static boolean mailSent;

    /** The server's answer (1303) to a mail sent: sent (code 0), its draft is cleared; refused, it stays to be mended. */
    static void mailAnswered(int code) {
        if (mailSent && code == 0) {
            TextInput.mailRecipient = TextInput.mailTitle = TextInput.mailBody = "";
        }
        mailSent = false;
    }

    /** 1556 [u32 mail]: takes the money and item a mail carries into the hero's bag (1582, 1570, 1551). */
    public static void takeAttachments(Mail mail) {
        GameSystem.connection.sendEvent(1556, mail.key);
    }

    /** 1554 [u8 n]{[u32 mail]}: deletes mails (1555). */
    public static void deleteMail(Mail mail) {
        byte[] payload = new byte[5];
        payload[0] = 1;
        Basic.writeLongBE(mail.key, 4, payload, 1);
        GameSystem.connection.sendPacket(1554, payload);
    }

    /** The guild the guild battle dialog (mode 23) declares on. */
    public static String battleGuild;
    /** The list (relationShip type) the name typed in a free-text dialog (mode 11) is added to; 0 none. */
    public static byte addName;
    /** The name typed in a free-text dialog (mode 11) founds a guild (创建帮会). */
    public static boolean guildName;
    /** The sum typed in a free-text dialog (mode 11) is the money offered in the trade (修改金钱). */
    public static boolean tradeSum;

    /**
     * What the dialogs that lock the input leave to the game loop: mode 2 keeps the mail field it
     * edited (TextInput.mailField: recipient, title, body); mode 18 sends the wages per rank
     * (1823 [u8 n]{[u8 rank][u32 amount]}, an empty field 0); mode 23 declares a guild battle
     * (1827 [u8 len][guild][u8 len][words]); modes 35/36 put game.item on the hero's stall at the
     * price set (1944 [u8 bag][u8 slot][u16 count][u8 money type 0 or 100][u32 price]); mode 11
     * adds the name typed to a relation list when addName asks for it, or founds a guild of that
     * name when guildName does, or offers the sum typed in the trade when tradeSum does (no number,
     * nothing).
     */
    public static void submitInput(TextInput panel) {
        if (panel.inputMode == 11 && addName != 0) {
            addRelation(addName, panel.getInputText("id.inputName"));
            addName = 0;
        } else if (panel.inputMode == 11 && guildName) {
            foundGuild(panel.getInputText("id.inputName"));
            guildName = false;
        } else if (panel.inputMode == 11 && tradeSum) {
            tradeSum = false;
            String sum = panel.getInputText("id.inputName");
            if (sum.matches("\\d{1,9}")) {
                tradeMoney(Integer.parseInt(sum));
            }
        } else if (panel.inputMode == 35 || panel.inputMode == 36) {
            Item item = panel.game.item;
            byte[] payload = {item.bagIndex, (byte) item.slotIndex, 0, 0,
                    (byte) (panel.getSelectedIndex("id.input_money_type") == 1 ? 100 : 0), 0, 0, 0, 0};
            Basic.writeLongBE(Integer.parseInt(panel.getInputText("id.input_count")), 2, payload, 2);
            Basic.writeLongBE(Integer.parseInt(panel.getInputText("id.input_price")), 4, payload, 5);
            GameSystem.connection.sendPacket(1944, payload);
        } else if (panel.inputMode == 18) {
            byte[] payload = new byte[1 + 5 * panel.allocationInputs.length];
            payload[0] = (byte) panel.allocationInputs.length;
            for (int i = 0; i < panel.allocationInputs.length; i++) {
                String text = panel.allocationInputs[i].getText().toString();
                GameSystem.hero.union.allocations[i] = text.length() == 0 ? 0 : Integer.parseInt(text);
                payload[1 + 5 * i] = (byte) (i + 1);
                Basic.writeLongBE(GameSystem.hero.union.allocations[i], 4, payload, 2 + 5 * i);
            }
            GameSystem.connection.sendPacket(1823, payload);
        } else if (panel.inputMode == 23) {
            byte[] guild = Basic.toUtf8Bytes(battleGuild);
            byte[] words = Basic.toUtf8Bytes(panel.getInputText("id.inputName"));
            byte[] payload = new byte[2 + guild.length + words.length];
            put(payload, put(payload, 0, guild, 1), words, 1);
            GameSystem.connection.sendPacket(1827, payload);
        } else if (panel.inputMode == 2) {
            String text = panel.getInputText("id.inputName");
            if (TextInput.mailField == 0) {
                TextInput.mailRecipient = text;
            } else if (TextInput.mailField == 1) {
                TextInput.mailTitle = text;
            } else {
                TextInput.mailBody = text;
            }
        }
    }

    /** 1543 [u8 type]: a relation list (1544; enemies, type 3, come as 1936). */
    public static void requestRelations(byte type) {
        GameSystem.connection.sendPacket(1543, new byte[] {type});
    }

    /** 1546 [u8 type][u8 len][name]: adds a character to a list (1547; an enemy, type 3, 1936). */
    public static void addRelation(byte type, String name) {
        byte[] n = Basic.toUtf8Bytes(name);
        byte[] payload = new byte[1 + 1 + n.length];
        payload[0] = type;
        put(payload, 1, n, 1);
        GameSystem.connection.sendPacket(1546, payload);
    }

    /** 1541 [u32 id][u8 type]: removes an entry (1542, or 1938 for enemies). */
    public static void removeRelation(relationShip ship) {
        byte[] payload = new byte[5];
        Basic.writeLongBE(ship.id, 4, payload, 0);
        payload[4] = ship.type;
        GameSystem.connection.sendPacket(1541, payload);
    }

    /** 1530 [u8 len][name]: invites a character into the hero's team (1531/1532). */
    public static void inviteToTeam(String name) {
        byte[] n = Basic.toUtf8Bytes(name);
        byte[] payload = new byte[1 + n.length];
        put(payload, 0, n, 1);
        GameSystem.connection.sendPacket(1530, payload);
    }

    /** 1536: leaves the team (1533). */
    public static void leaveTeam() {
        GameSystem.connection.sendPacket(1536, null);
    }

    /** Writes a length of lengthBytes bytes and the bytes; returns the position after them. */
    private static int put(byte[] out, int pos, byte[] b, int lengthBytes) {
        Basic.writeLongBE(b.length, lengthBytes, out, pos);
        System.arraycopy(b, 0, out, pos + lengthBytes, b.length);
        return pos + lengthBytes + b.length;
    }

    /** The first page of an auction tab's lots (1661, answered by 1662 into hero.auction): 0 for sale, 1 the hero's bids, 2 its own. */
    public static void openAuction(Hero hero, int tab) {
        if (hero.auction == null) {
            hero.auction = new Hero.Auction(hero);
        }
        hero.auction.refreshTab(tab, 1);
    }

    /** 1665 [u32 lot][u32 price]: a bid above the current price (1666). */
    public static void bid(AuctionItem lot, int price) {
        byte[] payload = new byte[8];
        Basic.writeLongBE(lot.itemId2, 4, payload, 0);
        Basic.writeLongBE(price, 4, payload, 4);
        GameSystem.connection.sendPacket(1665, payload);
    }

    /** 1667 [u32 lot]: buys a lot at its buyout price (quantity2) into the bag (1668); the list is asked again, without it once sold. */
    public static void buyOut(AuctionItem lot) {
        GameSystem.connection.sendEvent(1667, lot.itemId2);
        GameSystem.hero.auction.refreshTab(0, 1);
    }

    /** 1400 [u8 len][name]: asks a character to trade; both get the trade window (1405). */
    public static void tradeWith(String name) {
        byte[] n = Basic.toUtf8Bytes(name);
        byte[] payload = new byte[1 + n.length];
        put(payload, 0, n, 1);
        GameSystem.connection.sendPacket(1400, payload);
    }

    /** 1401 [u8 index][u8 bag][u8 slot][u16 count]: puts count of a bag item on trade row index, 0 takes it back (1410). */
    public static void tradeItem(int index, Item item, int count) {
        byte[] payload = {(byte) index, item.bagIndex, (byte) item.slotIndex, 0, 0};
        Basic.writeLongBE(count, 2, payload, 3);
        GameSystem.connection.sendPacket(1401, payload);
    }

    /** 1402 [u32 money]: the money offered (1404). */
    public static void tradeMoney(int money) {
        GameSystem.connection.sendEvent(1402, money);
    }

    /** 1403 [u8 locked]: 锁定交易 / 取消锁定 (1415). */
    public static void tradeLock(boolean locked) {
        GameSystem.connection.sendPacket(1403, new byte[] {(byte) (locked ? 1 : 0)});
    }

    /** 1406: 确定交易; once both have confirmed the goods change hands and the window closes (1405). */
    public static void tradeConfirm() {
        GameSystem.connection.sendPacket(1406, null);
    }

    /** 1409: cancels the trade; the goods stay where they were (1405). */
    public static void tradeCancel() {
        GameSystem.connection.sendPacket(1409, null);
    }

    /** 1801 [u16 page]: the guilds (1802 into game.unionList). */
    public static void listGuilds(int page) {
        GameSystem.connection.sendPacket(1801, new byte[] {(byte) (page >> 8), (byte) page});
    }

    /** 1793 [u8 len][name]: founds a guild (1795). */
    public static void foundGuild(String name) {
        byte[] n = Basic.toUtf8Bytes(name);
        byte[] payload = new byte[1 + n.length];
        put(payload, 0, n, 1);
        GameSystem.connection.sendPacket(1793, payload);
    }

    /** 1797 [u32 guild]: 申请加入 (1795 once taken in). */
    public static void joinGuild(Union guild) {
        GameSystem.connection.sendEvent(1797, guild.id);
    }

    /** 1810 [u16 page]: the members with their ranks (1811 into hero.union). */
    public static void listMembers(int page) {
        GameSystem.connection.sendPacket(1810, new byte[] {(byte) (page >> 8), (byte) page});
    }

    /** 1805 [u32 member][u8 rank]: 提升职务 / 降低职务 (1806). */
    public static void setRank(int memberId, int rank) {
        byte[] payload = new byte[5];
        Basic.writeLongBE(memberId, 4, payload, 0);
        payload[4] = (byte) rank;
        GameSystem.connection.sendPacket(1805, payload);
    }

    /** 1807: 退出帮会 (1795 with no guild). */
    public static void leaveGuild() {
        GameSystem.connection.sendPacket(1807, null);
    }

    /** 1948: 收摊 (1945 with the stall closed). */
    public static void closeStall() {
        GameSystem.connection.sendPacket(1948, null);
    }

    /** 1951 [u32 owner]: another character's stall (1952 into hero.stallGoods). */
    public static void viewStall(int ownerId) {
        GameSystem.connection.sendEvent(1951, ownerId);
    }

    /** 1953 [u32 owner][u16 row][u16 count]: buys from the stall last viewed (hero.stallId). */
    public static void buyFromStall(Item good, int count) {
        byte[] payload = new byte[8];
        Basic.writeLongBE(GameSystem.hero.stallId, 4, payload, 0);
        Basic.writeLongBE(good.slotIndex, 2, payload, 4);
        Basic.writeLongBE(count, 2, payload, 6);
        GameSystem.connection.sendPacket(1953, payload);
    }

    /** 1946 [u16 page]: 销售记录, the stall's sales (1947 into game's chat records). */
    public static void saleLog(int page) {
        GameSystem.connection.sendPacket(1946, new byte[] {(byte) (page >> 8), (byte) page});
    }

    /** 1927 [u16 shop]: 天空商城 (1) or 工资商城 (2), as game.specialShop (1928). */
    public static void openMall(int shop) {
        GameSystem.connection.sendPacket(1927, new byte[] {(byte) (shop >> 8), (byte) shop});
    }

    /** 1929 [u16 shop][u32 item][u16 count]: buys from the open mall. */
    public static void buyInMall(GameSystem game, Item item, int count) {
        byte[] payload = new byte[8];
        Basic.writeLongBE(game.specialShop.shopId, 2, payload, 0);
        Basic.writeLongBE(item.itemId, 4, payload, 2);
        Basic.writeLongBE(count, 2, payload, 6);
        GameSystem.connection.sendPacket(1929, payload);
    }
}
