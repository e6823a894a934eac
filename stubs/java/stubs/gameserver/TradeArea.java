package stubs.gameserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game server's trade and company services (the game's server can't be had):
 * the NPC shop and the mall, mail, the friend, black and enemy lists, the team, trading between
 * characters, the auction house, stalls and guilds. It answers from the world GameServer keeps,
 * CharacterArea's holdings (bags and money) and what this class keeps (mailboxes, lists, teams,
 * trades, lots, stalls, guilds). The world holds characters of its own (WORLD_ROLES) with two
 * guilds, two lots and a stall, so there is someone to write to, befriend, team and trade with;
 * they say yes at once (a team invitation, a trade, a request to join their guild). A stall's
 * takings come to its owner by mail. Each case names the layout of its request; the answers are
 * in the layouts PacketDispatcher, Hero, Mail, relationShip, AuctionItem, Union and SpecialShop
 * read. BaseFunc.Commerce sends the requests.
 */
final class TradeArea {
    static final String[] WORLD_ROLES = {"阿牛", "小翠", "老王"};
    /** The NPC shop: entry id, item id, price. */
    static final int[][] SHOP = {{1, 1, 20}, {2, 2, 30}, {3, 103, 50}};
    /** The mall: item id, price. */
    static final int[][] MALL = {{2, 10}, {102, 80}};
    static final String[] SHOP_TEXT = {"金疮药|恢复生命", "回气丹|恢复内力", "布甲|防具"};
    static final int STACK = 99, MAX_TEAM = 5, FEE_PERCENT = 5, GUILD_COST = 200, RANKS = 6;
    static final String[] JOBS = {"侠客", "刺客", "术士"};

    /** What a character has here besides GameServer.Role and CharacterArea's holdings (bags, money). */
    static final class Holder {
        /** 天空币: only a paid recharge brings them, and the payment stand-in never pays. */
        long skyCoins;
        long wagesSpent;
        final List<Letter> mail = new ArrayList<>();
        final Map<Integer, Set<Integer>> lists = new HashMap<>();
        List<Integer> team;
        GameServer.Client client;

        /** The wage of the character's rank in its guild, less what the wage mall took. */
        long wagesLeft(Guild g, GameServer.Role role) {
            return g.wages[g.ranks.get(role) - 1] - wagesSpent;
        }
    }

    static final class Letter {
        int id = nextMail++, time = (int) (System.currentTimeMillis() / 1000), item, count;
        String sender, title, body;
        long money;
        boolean read;

        Letter(String sender, String title, String body, long money) {
            this.sender = sender;
            this.title = title;
            this.body = body;
            this.money = money;
        }
    }

    /** A lot of the auction house; the bid stands held from the bidder's money until outbid. */
    static final class Lot {
        final int id = nextLot++, item, count, buyout, expire;
        final GameServer.Role seller;
        GameServer.Role bidder;
        int price;

        Lot(GameServer.Role seller, int item, int count, int price, int buyout, int hours) {
            this.seller = seller;
            this.item = item;
            this.count = count;
            this.price = price;
            this.buyout = buyout;
            this.expire = (int) (System.currentTimeMillis() / 1000) + hours * 3600;
        }
    }

    /** A trade between two characters: what each puts in (index -> bag, slot, count, item), its money, lock and confirmation. */
    static final class Deal {
        final GameServer.Role[] side;
        final int[][][] goods = new int[2][8][];
        final int[] money = new int[2];
        final boolean[] locked = new boolean[2], confirmed = new boolean[2];

        Deal(GameServer.Role a, GameServer.Role b) {
            side = new GameServer.Role[] {a, b};
        }
    }

    static final Map<GameServer.Role, Deal> trades = new HashMap<>();

    /** A guild: its members by rank (Union.labels: 1 帮众 up to 6 帮主), wages per rank, funds, battles declared. */
    static final class Guild {
        final int id = nextGuild++;
        final String name;
        final Map<GameServer.Role, Integer> ranks = new java.util.LinkedHashMap<>();
        final List<GameServer.Role> requests = new ArrayList<>();
        final List<Guild> battles = new ArrayList<>();
        int funds = 5000;
        int[] wages = new int[RANKS];

        Guild(String name, GameServer.Role master) {
            this.name = name;
            ranks.put(master, RANKS);
        }

        GameServer.Role master() {
            return ranks.keySet().iterator().next();
        }
    }

    static final Map<GameServer, List<Guild>> guildLists = new HashMap<>();
    static int nextGuild = 1;

    /** A character's stall: its name, the goods on it ({bag, slot, count, money type, price}; they stay in the bag until sold) and its sales. */
    static final class Stall {
        final String name;
        final List<int[]> goods = new ArrayList<>();
        final List<Object[]> sales = new ArrayList<>();

        Stall(String name) {
            this.name = name;
        }
    }

    static final Map<GameServer.Role, Stall> stalls = new HashMap<>();

    /** The lots of each server's auction house. */
    static final Map<GameServer, List<Lot>> auctions = new HashMap<>();
    static int nextLot = 1;

    /** By character (the object: each server numbers its characters anew). */
    static final Map<GameServer.Role, Holder> holders = new HashMap<>();
    static int nextMail = 1;

    static Holder holder(GameServer.Role role) {
        return holders.computeIfAbsent(role, k -> new Holder());
    }

    static boolean handle(GameServer server, GameServer.Client c, int cmd, GameServer.In in, GameServer.Reply r) throws IOException {
        if (c.role == null) {
            return false;
        }
        populate(server);
        GameServer.Role role = c.role;
        Holder h = holder(role);
        h.client = c;
        CharacterArea.Holdings bag = CharacterArea.of(role);
        switch (cmd) {
            case 1562: { // open the NPC shop: [u16 npc] -> 1563 the goods, 1583 the money
                int npc = u16(in);
                // 1563: [u16 npc][title][u8 mode][u8 type][u8 n]{[u32 entry][item][u8 0][title|text][u32 price][u16 0][u16 0][u8 0][u8 0]}
                GameServer.Out o = new GameServer.Out().u16(npc).str8("杂货铺").u8(0).u8(0).u8(SHOP.length);
                for (int[] e : SHOP) {
                    CharacterArea.item(o.u32(e[0]), e[1]).u8(0).str8(SHOP_TEXT[e[0] - 1]).u32(e[2]).u16(0).u16(0).u8(0).u8(0);
                }
                r.send(1563, o);
                r.send(1583, new GameServer.Out().u64(bag.money));
                return true;
            }
            case 1581: { // buy: [u16 npc][u32 entry][u16 count] -> 1570 the bag slot, 1582 the money
                u16(in);
                int entry = in.u32(), count = u16(in);
                int[] e = entry >= 1 && entry <= SHOP.length ? SHOP[entry - 1] : null;
                int slot = e == null ? -1 : slotFor(bag, e[1], count);
                if (e == null || count <= 0) {
                    r.error(1, "没有这件商品");
                } else if (slot < 0) {
                    r.error(1, "背包已满");
                } else if ((long) e[2] * count > bag.money) {
                    r.error(1, "金钱不足");
                } else {
                    bag.ids[0][slot] = e[1];
                    bag.counts[0][slot] += count;
                    slot(r, bag, slot);
                    money(r, bag, -(long) e[2] * count);
                }
                return true;
            }
            case 1566: { // sell: [u8 bag][u8 slot][u16 count] -> 1570 the bag slot, 1582 the money
                int b = in.u8(), slot = in.u8(), count = u16(in);
                if (b >= CharacterArea.BAGS || slot >= CharacterArea.CAPACITY || count <= 0 || count > bag.counts[b][slot]) {
                    r.error(1, "物品数量不足");
                } else {
                    long price = (CharacterArea.GEAR.containsKey(CharacterArea.kind(bag.ids[b][slot])) ? 50L : 10L) * count;
                    take(r, bag, b, slot, count);
                    money(r, bag, price);
                }
                return true;
            }
            case 1548: // the mailbox -> 1549 [u8 n]{mail}
                mailbox(r, h);
                return true;
            case 1550: { // read a mail: [u32 id] -> 1551 the mail, now read
                Letter m = find(h, in.u32());
                if (m == null) {
                    r.error(1, "邮件不存在");
                } else {
                    m.read = true;
                    r.send(1551, mail(new GameServer.Out(), m));
                }
                return true;
            }
            case 1552: { // write: [recipient][title][u16 len][body][u32 money][u8 bag][u8 slot][u16 count] (bag 255: no item)
                String to = in.utf8(), title = in.utf8();
                String body = new String(in.bytes(u16(in)), StandardCharsets.UTF_8);
                long money = in.u32() & 0xffffffffL;
                int b = in.u8(), slot = in.u8(), count = u16(in);
                GameServer.Role target = findRole(server, to);
                if (target == null) {
                    r.error(1, "收件人不存在");
                } else if (title.isEmpty()) {
                    r.error(1, "请填写标题");
                } else if (money > bag.money) {
                    r.error(1, "金钱不足");
                } else if (b != 255 && (b >= CharacterArea.BAGS || slot >= CharacterArea.CAPACITY || count <= 0
                        || count > bag.counts[b][slot])) {
                    r.error(1, "物品数量不足");
                } else {
                    Letter m = new Letter(role.name, title, body, money);
                    if (b != 255) {
                        m.item = bag.ids[b][slot];
                        m.count = count;
                        take(r, bag, b, slot, count);
                    }
                    if (money > 0) {
                        money(r, bag, -money);
                    }
                    deliver(target, m);
                    r.info("邮件已发送");
                }
                return true;
            }
            case 1556: { // take the attachments: [u32 id] -> the money and item into the bag, 1551 the mail without them
                Letter m = find(h, in.u32());
                int slot = m == null || m.count == 0 ? -1 : slotFor(bag, m.item, m.count);
                if (m == null || m.money == 0 && m.count == 0) {
                    r.error(1, "没有可领取的附件");
                } else if (m.count > 0 && slot < 0) {
                    r.error(1, "背包已满");
                } else {
                    if (m.count > 0) {
                        bag.ids[0][slot] = m.item;
                        bag.counts[0][slot] += m.count;
                        slot(r, bag, slot);
                    }
                    if (m.money > 0) {
                        money(r, bag, m.money);
                    }
                    m.money = m.count = 0;
                    r.send(1551, mail(new GameServer.Out(), m));
                }
                return true;
            }
            case 1554: { // delete: [u8 n]{[u32 id]} -> 1555 the ids deleted
                int n = in.u8();
                GameServer.Out o = new GameServer.Out();
                int done = 0;
                GameServer.Out ids = new GameServer.Out();
                for (int i = 0; i < n; i++) {
                    Letter m = find(h, in.u32());
                    if (m != null) {
                        h.mail.remove(m);
                        ids.u32(m.id);
                        done++;
                    }
                }
                r.send(1555, o.u8(done).bytes(ids.buf.toByteArray()));
                return true;
            }
            case 1543: { // a list: [u8 type] (1 black, 2 friends, 3 enemies) -> 1544 / 1936
                int type = in.u8();
                r.send(type == 3 ? 1936 : 1544, entries(server, type == 3 ? new GameServer.Out().u8(0) : new GameServer.Out().u8(type), h, type));
                return true;
            }
            case 1546: { // add to a list: [u8 type 1, 2 or 3][name] -> 1547 the entry; an enemy: 1936 [u8 1][the entry] and the list
                int type = in.u8();
                GameServer.Role other = findRole(server, in.utf8());
                if (type < 1 || type > 3) {
                    r.error(1, "无法添加");
                } else if (other == null) {
                    r.error(1, "该玩家不存在");
                } else if (other == role) {
                    r.error(1, "不能添加自己");
                } else if (!list(h, type).add(other.id)) {
                    r.error(1, "已在名单中");
                } else if (type == 3) {
                    r.send(1936, entries(server, relation(server, new GameServer.Out().u8(1), other.id, type), h, type));
                } else {
                    r.send(1547, relation(server, new GameServer.Out().u8(type), other.id, type));
                }
                return true;
            }
            case 1541: { // remove from a list: [u32 id][u8 type] -> 1542 / 1938
                int id = in.u32(), type = in.u8();
                if (!list(h, type).remove(id)) {
                    r.error(1, "不在名单中");
                } else {
                    r.send(type == 3 ? 1938 : 1542, type == 3 ? new GameServer.Out().u32(id) : new GameServer.Out().u32(id).u8(type));
                }
                return true;
            }
            case 1530: { // invite to the team: [name]; the world's own characters accept at once
                GameServer.Role other = findRole(server, in.utf8());
                Holder oh = other == null ? null : holder(other);
                if (other == null || other == role) {
                    r.error(1, "该玩家不存在");
                } else if (oh.team != null) {
                    r.error(1, "对方已有队伍");
                } else if (h.team != null && h.team.size() >= MAX_TEAM) {
                    r.error(1, "队伍已满");
                } else if (!isWorldRole(server, other) && (oh.client == null || oh.client.role != other)) {
                    r.error(1, "对方不在线");
                } else {
                    if (h.team == null) {
                        h.team = new ArrayList<>();
                        h.team.add(role.id);
                    }
                    h.team.add(other.id);
                    oh.team = h.team;
                    teamChanged(server, h.team, other.id);
                }
                return true;
            }
            case 1536: { // leave the team (empty) -> 1533 [u32 id][u8 disbanded] to every member
                List<Integer> team = h.team;
                if (team == null) {
                    r.error(1, "你不在队伍中");
                    return true;
                }
                team.remove((Integer) role.id);
                h.team = null;
                boolean disband = team.size() < 2;
                for (int id : team) {
                    Holder mh = holder(roleById(server, id));
                    send(mh, 1533, new GameServer.Out().u32(role.id).u8(disband ? 1 : 0));
                    if (disband) {
                        mh.team = null;
                    }
                }
                r.send(1533, new GameServer.Out().u32(role.id).u8(1));
                r.send(1534, new GameServer.Out().u32(0));
                return true;
            }
            case 1661: { // auction list or search, as Hero.Auction and TextInput 19 build it -> 1662 (echoing the sequence)
                // [u16 1][u8 start][u8 filtered]; filtered: [u8 len][name UTF-16][u8 type][u8 0][u8 quality][u8 mine][u8 my bids]([u8 low][u8 high])
                u16(in);
                int start = in.u8(), type = 0, quality = 0, low = 0, high = 0;
                boolean mine = false, bids = false;
                String name = "";
                if (in.u8() == 1) {
                    int len = in.u8();
                    name = len == 0 ? "" : new String(in.bytes(len), StandardCharsets.UTF_16);
                    type = in.u8();
                    in.u8();
                    quality = in.u8();
                    mine = in.u8() == 1;
                    bids = in.u8() == 1;
                    if (in.left() >= 2) {
                        low = in.u8();
                        high = in.u8();
                    }
                }
                List<Lot> found = new ArrayList<>();
                for (Lot lot : lots(server)) {
                    Object[] gear = CharacterArea.GEAR.get(CharacterArea.kind(lot.item));
                    int level = gear == null ? 1 : (Integer) gear[1];
                    if (mine ? lot.seller == role : bids ? lot.bidder == role
                            : lot.seller != role && itemName(lot.item).contains(name) && (type == 0 || type == (gear == null ? 1 : 2))
                            && (quality == 0 || quality == (gear == null ? 1 : 2)) && level >= low && (high == 0 || level <= high)) {
                        found.add(lot);
                    }
                }
                // [u16 1][title][u8 0][u8 fee %][u8 min hours][u8 max hours][u8 n]{[u8 currency]}[u32 total][u16 start][u8 0][u8 m]{lot}
                GameServer.Out o = new GameServer.Out().u16(1).str8("拍卖行").u8(0).u8(FEE_PERCENT).u8(2).u8(48).u8(1).u8(0)
                        .u32(found.size()).u16(start).u8(0);
                List<Lot> page = found.subList(Math.min(start, found.size()), Math.min(start + 10, found.size()));
                o.u8(page.size());
                for (Lot lot : page) {
                    lot(o, lot, role);
                }
                r.send(1662, o);
                return true;
            }
            case 1663: { // put up: [u8 bag][u8 bag id][u8 slot][u32 price][u16 count][u8 currency][u32 start][u32 buyout][u8 hours] -> 1671
                int b = in.u8();
                in.u8();
                int slot = in.u8();
                in.u32();
                int count = u16(in);
                in.u8();
                int startPrice = in.u32(), buyout = in.u32(), hours = in.u8();
                long fee = Math.max(1, (long) startPrice * FEE_PERCENT / 100);
                if (b >= CharacterArea.BAGS || slot >= CharacterArea.CAPACITY || count <= 0 || count > bag.counts[b][slot]) {
                    r.error(1, "物品数量不足");
                } else if (startPrice <= 0 || buyout <= startPrice) {
                    r.error(1, "一口价必须高于拍卖价");
                } else if (fee > bag.money) {
                    r.error(1, "金钱不足");
                } else {
                    Lot lot = new Lot(role, bag.ids[b][slot], count, startPrice, buyout, hours);
                    lots(server).add(lot);
                    take(r, bag, b, slot, count);
                    money(r, bag, -fee);
                    r.send(1671, lot(new GameServer.Out(), lot, role));
                }
                return true;
            }
            case 1665: { // bid: [u32 lot][u32 price] -> 1666 [u8 1][u32 lot][u32 price]
                Lot lot = lot(server, in.u32());
                long price = in.u32() & 0xffffffffL;
                if (lot == null) {
                    r.error(1, "拍卖品已不存在");
                } else if (lot.seller == role) {
                    r.error(1, "不能竞拍自己的物品");
                } else if (price <= lot.price) {
                    r.error(1, "出价必须高于当前价");
                } else if (price >= lot.buyout) {
                    r.error(1, "出价已达一口价，请直接购买");
                } else if (price > bag.money + (lot.bidder == role ? lot.price : 0)) {
                    r.error(1, "金钱不足");
                } else {
                    refund(lot);
                    lot.bidder = role;
                    lot.price = (int) price;
                    money(r, bag, -price);
                    r.send(1666, new GameServer.Out().u8(1).u32(lot.id).u32(lot.price));
                }
                return true;
            }
            case 1667: { // buy out: [u32 lot] -> 1570 the item, 1582 the money, 1668 [u32 lot]
                Lot lot = lot(server, in.u32());
                int slot = lot == null ? -1 : slotFor(bag, lot.item, lot.count);
                if (lot == null) {
                    r.error(1, "拍卖品已不存在");
                } else if (lot.seller == role) {
                    r.error(1, "不能购买自己的物品");
                } else if (lot.buyout > bag.money + (lot.bidder == role ? lot.price : 0)) {
                    r.error(1, "金钱不足");
                } else if (slot < 0) {
                    r.error(1, "背包已满");
                } else {
                    refund(lot);
                    lots(server).remove(lot);
                    CharacterArea.of(lot.seller).money += lot.buyout;
                    bag.ids[0][slot] = lot.item;
                    bag.counts[0][slot] += lot.count;
                    slot(r, bag, slot);
                    money(r, bag, -lot.buyout);
                    r.send(1668, new GameServer.Out().u32(lot.id));
                }
                return true;
            }
            case 1400: { // trade with a character: [name] -> 1405 the open trade to both; the world's characters agree at once
                GameServer.Role other = onLine(server, in.utf8());
                if (other == null || other == role) {
                    r.error(1, "对方不在线");
                } else if (trades.containsKey(role) || trades.containsKey(other)) {
                    r.error(1, "对方正在交易");
                } else {
                    Deal d = new Deal(role, other);
                    trades.put(role, d);
                    trades.put(other, d);
                    for (int s = 0; s < 2; s++) {
                        GameServer.Out o = new GameServer.Out().u8(1).u8(0).u8(0).u32(d.side[1 - s].id).str8(d.side[1 - s].name)
                                .u32(0).u8(0).u32(0).u8(0);
                        send(holder(d.side[s]), 1405, o);
                    }
                }
                return true;
            }
            case 1401: // put an item in the trade: [u8 index][u8 bag][u8 slot][u16 count] (count 0 takes it back)
            case 1402: // the money offered: [u32 money]
            case 1403: // lock or unlock: [u8 locked]
            case 1406: // confirm, once both are locked
            case 1409: { // cancel
                Deal d = trades.get(role);
                int s = d == null ? 0 : d.side[0] == role ? 0 : 1;
                if (d == null) {
                    r.error(1, "没有进行中的交易");
                } else if (cmd == 1409) {
                    endDeal(server, d, false);
                } else if (cmd == 1401 || cmd == 1402) {
                    int index = cmd == 1401 ? in.u8() : 0, b = cmd == 1401 ? in.u8() : 0, slot = cmd == 1401 ? in.u8() : 0;
                    int count = cmd == 1401 ? u16(in) : in.u32();
                    if (d.locked[0] || d.locked[1]) {
                        r.error(1, "交易已锁定");
                    } else if (cmd == 1402 && count > bag.money) {
                        r.error(1, "金钱不足");
                    } else if (cmd == 1401 && (index >= 8 || b >= CharacterArea.BAGS || slot >= CharacterArea.CAPACITY
                            || count > bag.counts[b][slot] || count > 0 && bag.ids[b][slot] == 0)) {
                        r.error(1, "物品数量不足");
                    } else if (cmd == 1402) {
                        d.money[s] = count;
                        for (int t = 0; t < 2; t++) {
                            send(holder(d.side[t]), 1404, new GameServer.Out().u8(0).u32(d.money[t]).u32(d.money[1 - t]));
                        }
                    } else {
                        d.goods[s][index] = count == 0 ? null : new int[] {b, slot, count, bag.ids[b][slot]};
                        r.send(1410, new GameServer.Out().u8(0).u8(index).u8(b).u8(slot).u16(count));
                        GameServer.Out o = new GameServer.Out().u8(0).u8(index);
                        if (count == 0) {
                            send(holder(d.side[1 - s]), 1411, o.u16(0));
                        } else {
                            send(holder(d.side[1 - s]), 1408, CharacterArea.item(o.u16(count), bag.ids[b][slot]));
                        }
                    }
                } else if (cmd == 1403) {
                    d.locked[s] = in.u8() == 1;
                    if (isWorldRole(server, d.side[1 - s])) {
                        d.locked[1 - s] = d.locked[s];
                    }
                    d.confirmed[0] = d.confirmed[1] = false;
                    flags(d);
                } else if (!d.locked[0] || !d.locked[1]) {
                    r.error(1, "请双方先锁定交易");
                } else {
                    d.confirmed[s] = true;
                    d.confirmed[1 - s] |= isWorldRole(server, d.side[1 - s]);
                    flags(d);
                    if (d.confirmed[1 - s]) {
                        endDeal(server, d, true);
                    }
                }
                return true;
            }
            case 1801: { // the guilds: [u16 page] -> 1802 [u8 0][u8 0][u8 0][u16 page][u32 total][u8 n]{guild summary}
                int page = u16(in);
                List<Guild> all = guilds(server);
                GameServer.Out o = new GameServer.Out().u8(0).u8(0).u8(0).u16(page).u32(all.size()).u8(all.size());
                for (Guild g : all) {
                    guildSummary(o, g);
                }
                r.send(1802, o);
                return true;
            }
            case 1793: { // found a guild: [name] -> 1795 the guild; it costs GUILD_COST
                String name = in.utf8().trim();
                if (guildOf(server, role) != null) {
                    r.error(1, "你已加入帮会");
                } else if (name.isEmpty() || guild(server, name) != null) {
                    r.error(1, name.isEmpty() ? "请输入帮会名称" : "帮会名称已被使用");
                } else if (bag.money < GUILD_COST) {
                    r.error(1, "金钱不足");
                } else {
                    Guild g = new Guild(name, role);
                    guilds(server).add(g);
                    money(r, bag, -GUILD_COST);
                    guild(r, g, role);
                }
                return true;
            }
            case 1797: { // apply to join: [u32 guild] -> its master (one of the world's characters) takes the hero in at once
                Guild g = guild(server, in.u32());
                if (guildOf(server, role) != null) {
                    r.error(1, "你已加入帮会");
                } else if (g == null) {
                    r.error(1, "帮会不存在");
                } else if (!isWorldRole(server, g.master())) {
                    g.requests.add(role);
                    r.info("申请已提交");
                } else {
                    g.ranks.put(role, 1);
                    guild(r, g, role);
                }
                return true;
            }
            case 1810: { // members: [u16 page] -> 1811 [u16 page][u32 total] + Union flag 0x20
                Guild g = guildOf(server, role);
                if (g == null) {
                    r.error(1, "你还没有加入帮会");
                    return true;
                }
                GameServer.Out o = new GameServer.Out().u16(u16(in)).u32(g.ranks.size()).u8(g.ranks.size());
                for (Map.Entry<GameServer.Role, Integer> e : g.ranks.entrySet()) {
                    GameServer.Role m = e.getKey();
                    // [u32 id][name][level, job, online, rank][job name][u16 0]
                    o.u32(m.id).str8(m.name).u8(m.level).u8(m.cls).u8(isWorldRole(server, m) || online(holder(m), m) ? 1 : 0)
                            .u8(e.getValue()).str8(JOBS[m.cls % JOBS.length]).u16(0);
                }
                r.send(1811, o);
                return true;
            }
            case 1805: { // a member's rank: [u32 id][u8 rank] -> 1806 [u32 id][u8 rank]; only above one's own members, below one's own rank
                Guild g = guildOf(server, role);
                GameServer.Role m = roleById(server, in.u32());
                int rank = in.u8();
                Integer mine = g == null ? null : g.ranks.get(role), theirs = g == null || m == null ? null : g.ranks.get(m);
                if (theirs == null) {
                    r.error(1, "该玩家不是本帮成员");
                } else if (theirs >= mine || rank >= mine || rank < 1) {
                    r.error(1, "权限不足");
                } else {
                    g.ranks.put(m, rank);
                    r.send(1806, new GameServer.Out().u32(m.id).u8(rank));
                }
                return true;
            }
            case 1823: { // wages: [u8 n]{[u8 rank][u32 amount]} as the wage dialog (TextInput 18) set them -> 1825 the funds
                Guild g = guildOf(server, role);
                int n = in.u8();
                int[] wages = new int[RANKS];
                long total = 0;
                for (int i = 0; i < n; i++) {
                    int rank = in.u8(), amount = in.u32();
                    if (rank >= 1 && rank <= RANKS) {
                        wages[rank - 1] = amount;
                    }
                }
                for (Map.Entry<GameServer.Role, Integer> e : g == null ? new HashMap<GameServer.Role, Integer>().entrySet() : g.ranks.entrySet()) {
                    total += wages[e.getValue() - 1];
                }
                if (g == null || g.ranks.get(role) != RANKS) {
                    r.error(1, "只有帮主可以设置工资");
                } else if (total > g.funds) {
                    r.error(1, "工资总额超过帮会工资");
                } else {
                    g.wages = wages;
                    r.send(1825, new GameServer.Out().u32(g.funds));
                    r.info("工资设置成功");
                }
                return true;
            }
            case 1827: { // guild battle: [target guild name][words] (the union_battle dialog)
                Guild g = guildOf(server, role), target = guild(server, in.utf8());
                if (g == null || g.ranks.get(role) < RANKS - 1) {
                    r.error(1, "只有帮主和副帮主可以发起帮战");
                } else if (target == null || target == g) {
                    r.error(1, "帮会不存在");
                } else {
                    g.battles.add(target);
                    r.info("已向帮会" + target.name + "发起帮战");
                }
                return true;
            }
            case 1807: { // leave the guild -> 1795 [u8 0]; a master leaving alone disbands it
                Guild g = guildOf(server, role);
                if (g == null) {
                    r.error(1, "你还没有加入帮会");
                } else if (g.ranks.get(role) == RANKS && g.ranks.size() > 1) {
                    r.error(1, "帮主须先移交帮主");
                } else {
                    g.ranks.remove(role);
                    if (g.ranks.isEmpty()) {
                        guilds(server).remove(g);
                    }
                    r.send(1795, new GameServer.Out().u8(0));
                }
                return true;
            }
            case 1944: { // put on the stall (上架 / 改价): [u8 bag][u8 slot][u16 count][u8 money type][u32 price] -> 1945 the open stall
                int b = in.u8(), slot = in.u8(), count = u16(in), type = in.u8(), price = in.u32();
                if (b >= CharacterArea.BAGS || slot >= CharacterArea.CAPACITY || count <= 0 || count > bag.counts[b][slot]) {
                    r.error(1, "请填写正确的商品数量");
                } else if (price <= 0) {
                    r.error(1, "请填写商品的单价");
                } else {
                    Stall st = stalls.computeIfAbsent(role, k -> new Stall(role.name + "的旺铺"));
                    st.goods.removeIf(g -> g[0] == b && g[1] == slot);
                    st.goods.add(new int[] {b, slot, count, type, price});
                    r.send(1945, stall(new GameServer.Out(), st, bag));
                }
                return true;
            }
            case 1948: { // close the stall (收摊) -> 1945 [u8 0]
                stalls.remove(role);
                r.send(1945, new GameServer.Out().u8(0));
                return true;
            }
            case 1951: { // look at a character's stall: [u32 owner] -> 1952
                GameServer.Role owner = roleById(server, in.u32());
                Stall st = owner == null ? null : stalls.get(owner);
                if (st == null) {
                    r.error(1, "对方没有摆摊");
                } else {
                    r.send(1952, goods(new GameServer.Out(), owner, st));
                }
                return true;
            }
            case 1953: { // buy from a stall: [u32 owner][u16 row][u16 count] -> 1570, 1582, 1952 the stall now
                GameServer.Role owner = roleById(server, in.u32());
                Stall st = owner == null ? null : stalls.get(owner);
                int row = u16(in), count = u16(in);
                int[] g = st == null || row >= st.goods.size() ? null : st.goods.get(row);
                CharacterArea.Holdings seller = owner == null ? null : CharacterArea.of(owner);
                int slot = g == null ? -1 : slotFor(bag, seller.ids[g[0]][g[1]], count);
                if (g == null || count <= 0 || count > g[2]) {
                    r.error(1, "商品数量不足");
                } else if ((long) g[4] * count > bag.money) {
                    r.error(1, "金钱不足");
                } else if (slot < 0) {
                    r.error(1, "背包已满");
                } else {
                    int item = seller.ids[g[0]][g[1]];
                    seller.counts[g[0]][g[1]] -= count;
                    if (seller.counts[g[0]][g[1]] == 0) {
                        seller.ids[g[0]][g[1]] = 0;
                    }
                    g[2] -= count;
                    if (g[2] == 0) {
                        st.goods.remove(g);
                    }
                    // the takings come to the owner by mail
                    deliver(owner, new Letter(st.name, "摊位售出", role.name + "购买了" + itemName(item) + " x" + count, (long) g[4] * count));
                    st.sales.add(0, new Object[] {System.currentTimeMillis(), role, item, count, g[3], g[4]});
                    bag.ids[0][slot] = item;
                    bag.counts[0][slot] += count;
                    slot(r, bag, slot);
                    money(r, bag, -(long) g[4] * count);
                    r.send(1952, goods(new GameServer.Out(), owner, st));
                    send(holder(owner), 1945, stall(new GameServer.Out(), st, seller));
                }
                return true;
            }
            case 1946: { // the sale log: [u16 page] -> 1947 [u16 page][u32 total][u8 n]{[u64 time][u32 buyer][name][u32 item][name][u16 count][u8 money type][u32 price]}
                Stall st = stalls.get(role);
                List<Object[]> sales = st == null ? new ArrayList<>() : st.sales;
                GameServer.Out o = new GameServer.Out().u16(u16(in)).u32(sales.size()).u8(sales.size());
                for (Object[] e : sales) {
                    GameServer.Role buyer = (GameServer.Role) e[1];
                    o.u64((Long) e[0]).u32(buyer.id).str8(buyer.name).u32(CharacterArea.kind((Integer) e[2])).str8(itemName((Integer) e[2]))
                            .u16((Integer) e[3]).u8((Integer) e[4]).u32((Integer) e[5]);
                }
                r.send(1947, o);
                return true;
            }
            case 1927: { // the mall: [u16 shop] (1 天空商城, 2 工资商城) -> 1928
                int shop = u16(in);
                byte[] text = (shop == 1 ? "天空币可通过充值获得" : "工资由帮会发放").getBytes(StandardCharsets.UTF_8);
                // [u16 shop][name][u16 len][text][u8 type][u16 0][u16 100 discount][u8 0][u32 0][u8 0][u8 n]{[item][u16 1][u32 price]}
                GameServer.Out o = new GameServer.Out().u16(shop).str8(shop == 1 ? "天空商城" : "工资商城").u16(text.length).bytes(text)
                        .u8(shop).u16(0).u16(100).u8(0).u32(0).u8(0).u8(MALL.length);
                for (int[] e : MALL) {
                    CharacterArea.item(o, e[0]).u16(1).u32(e[1]);
                }
                r.send(1928, o);
                return true;
            }
            case 1929: { // buy in the mall: [u16 shop][u32 item][u16 count]: 天空币 come only from recharging, 工资 from the guild
                int shop = u16(in), item = in.u32(), count = u16(in);
                int[] e = null;
                for (int[] m : MALL) {
                    e = m[0] == item ? m : e;
                }
                Guild g = guildOf(server, role);
                long price = e == null ? 0 : (long) e[1] * count, purse = shop == 1 ? h.skyCoins : g == null ? 0 : h.wagesLeft(g, role);
                int slot = e == null ? -1 : slotFor(bag, item, count);
                if (e == null || count <= 0) {
                    r.error(1, "没有这件商品");
                } else if (price > purse) {
                    r.error(1, shop == 1 ? "天空币不足，请先充值" : "工资不足");
                } else if (slot < 0) {
                    r.error(1, "背包已满");
                } else {
                    if (shop == 1) {
                        h.skyCoins -= price;
                    } else {
                        h.wagesSpent += price;
                    }
                    bag.ids[0][slot] = item;
                    bag.counts[0][slot] += count;
                    slot(r, bag, slot);
                    r.info("购买成功");
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** 1582 [u64 money][u64 -1: no experience gained]. */
    static void money(GameServer.Reply r, CharacterArea.Holdings bag, long change) throws IOException {
        bag.money += change;
        r.send(1582, new GameServer.Out().u64(bag.money).u64(-1));
    }

    /** The slot of bag 0 that takes count of an item: its stack (up to STACK; equipment does not stack), else a free one. */
    static int slotFor(CharacterArea.Holdings bag, int id, int count) {
        int free = -1;
        for (int s = CharacterArea.CAPACITY - 1; s >= 0; s--) {
            if (bag.ids[0][s] == id && CharacterArea.stacks(id) && bag.counts[0][s] + count <= STACK) {
                return s;
            }
            free = bag.ids[0][s] == 0 ? s : free;
        }
        return count <= STACK ? free : -1;
    }

    static void take(GameServer.Reply r, CharacterArea.Holdings bag, int b, int slot, int count) throws IOException {
        bag.counts[b][slot] -= count;
        if (bag.counts[b][slot] == 0) {
            bag.ids[b][slot] = 0;
        }
        slot(r, bag, b, slot);
    }

    static void slot(GameServer.Reply r, CharacterArea.Holdings bag, int slot) throws IOException {
        slot(r, bag, 0, slot);
    }

    /** 1570 [u8 bag][u8 used][u8 slot][u16 count][u16 0][u8 1][item] (count 0 empties the slot). */
    static void slot(GameServer.Reply r, CharacterArea.Holdings bag, int b, int slot) throws IOException {
        int used = 0;
        for (int id : bag.ids[b]) {
            used += id != 0 ? 1 : 0;
        }
        GameServer.Out o = new GameServer.Out().u8(b).u8(used).u8(slot).u16(bag.counts[b][slot]).u16(0);
        r.send(1570, bag.counts[b][slot] == 0 ? o.u8(0) : CharacterArea.item(o.u8(1), bag.ids[b][slot]));
    }

    /** 1415 [u8 stage][u8 flags: 1 own lock, 2 the other's lock, 4 own confirmation, 8 the other's] to both sides. */
    static void flags(Deal d) throws IOException {
        for (int t = 0; t < 2; t++) {
            int f = (d.locked[t] ? 1 : 0) | (d.locked[1 - t] ? 2 : 0) | (d.confirmed[t] ? 4 : 0) | (d.confirmed[1 - t] ? 8 : 0);
            send(holder(d.side[t]), 1415, new GameServer.Out().u8(0).u8(f));
        }
    }

    /**
     * Ends a trade: done, each side's goods and money go to the other (1570, 1582), unless a bag
     * has no room; then 1405 [u8 0] closes both windows (the flags tell the client whether its
     * goods are gone).
     */
    static void endDeal(GameServer server, Deal d, boolean done) throws IOException {
        trades.remove(d.side[0]);
        trades.remove(d.side[1]);
        CharacterArea.Holdings[] bags = {CharacterArea.of(d.side[0]), CharacterArea.of(d.side[1])};
        for (int t = 0; done && t < 2; t++) {
            int free = 0;
            for (int id : bags[1 - t].ids[0]) {
                free += id == 0 ? 1 : 0;
            }
            for (int[] g : d.goods[t]) {
                free -= g == null ? 0 : 1;
            }
            done = free >= 0 && bags[t].money >= d.money[t];
        }
        if (!done) {
            d.locked[0] = d.locked[1] = d.confirmed[0] = d.confirmed[1] = false;
            flags(d);
        }
        for (int t = 0; t < 2; t++) {
            GameServer.Client c = holder(d.side[t]).client;
            GameServer.Reply r = c == null || c.out == null ? null : new GameServer.Reply(c, (byte) 0);
            if (r != null) {
                r.send(1405, new GameServer.Out().u8(0));
            }
            for (int i = 0; done && i < 8; i++) {
                int[] g = d.goods[t][i];
                if (g != null && bags[t].ids[g[0]][g[1]] == g[3] && bags[t].counts[g[0]][g[1]] >= g[2]) {
                    bags[t].counts[g[0]][g[1]] -= g[2];
                    bags[t].ids[g[0]][g[1]] = bags[t].counts[g[0]][g[1]] == 0 ? 0 : g[3];
                    int slot = slotFor(bags[1 - t], g[3], g[2]);
                    bags[1 - t].ids[0][slot] = g[3];
                    bags[1 - t].counts[0][slot] += g[2];
                }
            }
            if (done) {
                bags[t].money += d.money[1 - t] - d.money[t];
            }
        }
        for (int t = 0; done && t < 2; t++) {
            GameServer.Client c = holder(d.side[t]).client;
            if (c != null && c.out != null) {
                GameServer.Reply r = new GameServer.Reply(c, (byte) 0);
                for (int slot = 0; slot < CharacterArea.CAPACITY; slot++) {
                    slot(r, bags[t], slot);
                }
                // the money, moved above
                money(r, bags[t], 0);
            }
        }
    }

    static boolean online(Holder h, GameServer.Role role) {
        return h.client != null && h.client.role == role;
    }

    static List<Guild> guilds(GameServer server) {
        return guildLists.computeIfAbsent(server, k -> new ArrayList<>());
    }

    static Guild guild(GameServer server, Object key) {
        for (Guild g : guilds(server)) {
            if (key.equals(g.id) || key.equals(g.name)) {
                return g;
            }
        }
        return null;
    }

    static Guild guildOf(GameServer server, GameServer.Role role) {
        for (Guild g : guilds(server)) {
            if (g.ranks.containsKey(role)) {
                return g;
            }
        }
        return null;
    }

    /** Union flag 1: [u32 id][name][u8 0][u8 0][u16 members][u16 level 1]. */
    static GameServer.Out guildSummary(GameServer.Out o, Guild g) {
        return o.u32(g.id).str8(g.name).u8(0).u8(0).u16(g.ranks.size()).u16(1);
    }

    /**
     * The hero's guild: 1795 [u8 1] + Union flags 19 (summary; [u8 rank][rank name]; [u16 len]
     * [notice]), 4 ([u32 master][name]) and 2048 ([u64 0]), then 1825 [u32 funds].
     */
    static void guild(GameServer.Reply r, Guild g, GameServer.Role role) throws IOException {
        int rank = g.ranks.get(role);
        String[] labels = {"暂无", "帮众", "掌令使", "护法", "长老", "副帮主", "帮主"};
        byte[] notice = ("欢迎加入" + g.name).getBytes(StandardCharsets.UTF_8);
        GameServer.Out o = guildSummary(new GameServer.Out().u8(1), g).u8(rank).str8(labels[rank]).u16(notice.length).bytes(notice)
                .u32(g.master().id).str8(g.master().name).u64(0);
        r.send(1795, o);
        r.send(1825, new GameServer.Out().u32(g.funds));
    }

    /** What a character entering has here: its guild (1795, 1825) and its own stall (1945). */
    static void entered(GameServer server, GameServer.Reply r, GameServer.Role role) throws IOException {
        populate(server);
        Guild g = guildOf(server, role);
        if (g != null) {
            guild(r, g, role);
        }
        if (stalls.containsKey(role)) {
            r.send(1945, stall(new GameServer.Out(), stalls.get(role), CharacterArea.of(role)));
        }
    }

    /** 1945 the own stall: [u8 1][u8 n]{[u8 bag][u8 slot][u16 in the bag][u16 on the stall][u8 0][u32 price]}. */
    static GameServer.Out stall(GameServer.Out o, Stall st, CharacterArea.Holdings bag) {
        o.u8(1).u8(st.goods.size());
        for (int[] g : st.goods) {
            o.u8(g[0]).u8(g[1]).u16(bag.counts[g[0]][g[1]]).u16(g[2]).u8(0).u32(g[4]);
        }
        return o;
    }

    /** 1952 another's stall: [name][u32 owner][notice][u8 n]{[u16 row][item][u16 count][u8 money type][u32 price]}. */
    static GameServer.Out goods(GameServer.Out o, GameServer.Role owner, Stall st) {
        CharacterArea.Holdings bag = CharacterArea.of(owner);
        o.str8(st.name).u32(owner.id).str8("欢迎光临").u8(st.goods.size());
        for (int i = 0; i < st.goods.size(); i++) {
            int[] g = st.goods.get(i);
            CharacterArea.item(o.u16(i), bag.ids[g[0]][g[1]]).u16(g[2]).u8(g[3]).u32(g[4]);
        }
        return o;
    }

    static List<Lot> lots(GameServer server) {
        return auctions.computeIfAbsent(server, k -> new ArrayList<>());
    }

    static Lot lot(GameServer server, int id) {
        for (Lot lot : lots(server)) {
            if (lot.id == id) {
                return lot;
            }
        }
        return null;
    }

    /** An outbid (or bought-out) bidder gets the bid back. */
    static void refund(Lot lot) {
        if (lot.bidder != null) {
            CharacterArea.of(lot.bidder).money += lot.price;
            lot.bidder = null;
        }
    }

    /**
     * AuctionItem: [u32 lot][u32 item][name][u16 count][u8 quality][u8 category][u16 icon][u8 0]
     * [u32 seller][u32 buyout][u32 expiry][u32 price][u8 status: 2 when the viewer holds the bid].
     */
    static GameServer.Out lot(GameServer.Out o, Lot lot, GameServer.Role viewer) {
        int id = CharacterArea.kind(lot.item);
        boolean gear = CharacterArea.GEAR.containsKey(id);
        return o.u32(lot.id).u32(id).str8(itemName(id)).u16(lot.count).u8(gear ? 1 : 0).u8(gear ? 1 : 0)
                .u16(id).u8(0).u32(lot.seller.id).u32(lot.buyout).u32(lot.expire).u32(lot.price)
                .u8(lot.bidder == viewer ? 2 : 0);
    }

    static String itemName(int piece) {
        int id = CharacterArea.kind(piece);
        Object[] gear = CharacterArea.GEAR.get(id);
        return gear != null ? (String) gear[0] : GameServer.ITEM_NAMES[id];
    }

    static void mailbox(GameServer.Reply r, Holder h) throws IOException {
        GameServer.Out o = new GameServer.Out().u8(h.mail.size());
        for (Letter m : h.mail) {
            mail(o, m);
        }
        r.send(1549, o);
    }

    /**
     * Mail.parse mask -1: [u32 id][u8 fields 7][u8 flags: 1 read, 2 attachment][u32 time][sender]
     * [u8 0][u8 0][title][u16 0][u16 0][u16 len][body][u32 money][u8 2n]{[u8 count][item]}[u32 0][u32 0].
     */
    static GameServer.Out mail(GameServer.Out o, Letter m) {
        boolean attached = m.money > 0 || m.count > 0;
        byte[] body = m.body.getBytes(StandardCharsets.UTF_8);
        o.u32(m.id).u8(7).u8((m.read ? 1 : 0) | (attached ? 2 : 0)).u32(m.time).str8(m.sender).u8(0).u8(0).str8(m.title).u16(0)
                .u16(0).u16(body.length).bytes(body).u32((int) m.money).u8(m.count > 0 ? 2 : 0);
        if (m.count > 0) {
            CharacterArea.item(o.u8(m.count), m.item);
        }
        return o.u32(0).u32(0);
    }

    /** relationShip: [u8 type][u32 id][name][u8 rank][u8 level][u8 0][u8 online](type 3: [u32 0][u32 0]). */
    static GameServer.Out relation(GameServer server, GameServer.Out o, int id, int type) {
        GameServer.Role other = roleById(server, id);
        Holder oh = holder(other);
        o.u32(id).str8(other.name).u8(0).u8(other.level).u8(0)
                .u8(isWorldRole(server, other) || oh.client != null && oh.client.role == other ? 1 : 0);
        return type == 3 ? o.u32(0).u32(0) : o;
    }

    /**
     * Each member learns the others' names and looks (1511 types 1 and 16: [u8 n]{[u8 17][u32 id][name][u8 kind][u8
     * flags][u8 level][u8 camp][appearance: a friendly one's, MapArea.appearance]}); the one who joined gets the team (1531 [u32 team][u8 1][u8 n]
     * {[u32 id][u16 x][u16 y][u8 dir][u32 0][u32 0]}), the others the newcomer (1532) and the team id (1534).
     */
    static void teamChanged(GameServer server, List<Integer> team, int joined) throws IOException {
        GameServer.Role j = roleById(server, joined);
        for (int to : team) {
            GameServer.Out names = new GameServer.Out().u8(team.size() - 1);
            GameServer.Out list = new GameServer.Out().u32(team.get(0)).u8(1).u8(team.size() - 1);
            for (int id : team) {
                GameServer.Role m = roleById(server, id);
                if (id != to) {
                    MapArea.appearance(names.u8(1 | 16).u32(id).str8(m.name).u8(0).u8(0).u8(m.level).u8(0), MapArea.FRIEND_LOOK);
                    list.u32(id).u16(m.x).u16(m.y).u8(0).u32(0).u32(0);
                }
            }
            Holder th = holder(roleById(server, to));
            send(th, 1511, names);
            if (to == joined) {
                send(th, 1531, list);
            } else {
                send(th, 1532, new GameServer.Out().u32(joined).u16(j.x).u16(j.y).u8(0).u32(0).u32(0));
                send(th, 1534, new GameServer.Out().u32(team.get(0)));
            }
        }
    }

    /** Puts a mail in a character's mailbox; 1551 brings it to the character if on line. */
    static void deliver(GameServer.Role to, Letter m) throws IOException {
        Holder th = holder(to);
        th.mail.add(0, m);
        if (online(th, to)) {
            send(th, 1551, mail(new GameServer.Out(), m));
        }
    }

    /** An unasked-for packet to a character, if it is online. */
    static void send(Holder h, int cmd, GameServer.Out o) throws IOException {
        if (h.client != null && h.client.out != null) {
            new GameServer.Reply(h.client, (byte) 0).send(cmd, o);
        }
    }

    /** A list's entries: [u16 n]{relationShip}. */
    static GameServer.Out entries(GameServer server, GameServer.Out o, Holder h, int type) {
        o.u16(list(h, type).size());
        for (int id : list(h, type)) {
            relation(server, o, id, type);
        }
        return o;
    }

    static Set<Integer> list(Holder h, int type) {
        return h.lists.computeIfAbsent(type, k -> new LinkedHashSet<>());
    }

    static Letter find(Holder h, int id) {
        for (Letter m : h.mail) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    static int u16(GameServer.In in) {
        return in.u8() << 8 | in.u8();
    }

    /** The world's own characters of each server (ids from 90001, apart from the players'), with their guild, lots and stall. */
    static final Map<GameServer, List<GameServer.Role>> worlds = new HashMap<>();

    static void populate(GameServer server) {
        if (worlds.containsKey(server)) {
            return;
        }
        List<GameServer.Role> world = new ArrayList<>();
        for (int i = 0; i < WORLD_ROLES.length; i++) {
            GameServer.Role m = new GameServer.Role();
            m.id = 90001 + i;
            m.name = WORLD_ROLES[i];
            m.level = 10;
            // a place of its own on the map, in a row below a new hero's spot
            m.x = 200 + 60 * i;
            m.y = 300;
            world.add(m);
        }
        worlds.put(server, world);
        Guild g = new Guild("天下会", world.get(0));
        g.ranks.put(world.get(1), 1);
        g.wages[0] = 100; // a 帮众's wage, to spend in the wage mall
        guilds(server).add(g);
        guilds(server).add(new Guild("逍遥门", world.get(2)));
        lots(server).add(new Lot(world.get(0), 2, 3, 30, 90, 24));
        lots(server).add(new Lot(world.get(1), 103, 1, 60, 200, 24));
        CharacterArea.Holdings goods = CharacterArea.of(world.get(1));
        goods.ids[1][0] = 2;
        goods.counts[1][0] = 5;
        Stall st = new Stall("小翠的杂货摊");
        st.goods.add(new int[] {1, 0, 5, 0, 25});
        stalls.put(world.get(1), st);
    }

    static boolean isWorldRole(GameServer server, GameServer.Role role) {
        return worlds.get(server).contains(role);
    }

    /** The character of that name when on line (the world's own characters always are), else null; also for MapArea's private chat. */
    static GameServer.Role onLine(GameServer server, String name) {
        populate(server);
        GameServer.Role other = findRole(server, name);
        return other != null && (isWorldRole(server, other) || online(holder(other), other)) ? other : null;
    }

    static GameServer.Role findRole(GameServer server, String name) {
        for (GameServer.Role role : roles(server)) {
            if (role.name.equals(name)) {
                return role;
            }
        }
        return null;
    }

    /** The players' characters and the world's own. */
    static List<GameServer.Role> roles(GameServer server) {
        List<GameServer.Role> all = new ArrayList<>(worlds.get(server));
        for (GameServer.Account a : server.accounts.values()) {
            all.addAll(a.roles);
        }
        return all;
    }

    static GameServer.Role roleById(GameServer server, int id) {
        for (GameServer.Role role : roles(server)) {
            if (role.id == id) {
                return role;
            }
        }
        return null;
    }
}
