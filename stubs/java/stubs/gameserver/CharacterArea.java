package stubs.gameserver;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game server's character part (the real one can't be had): the hero's
 * information, its bags and equipment and the item operations on them, answered from a world
 * kept per character (what each bag slot and equipment slot holds, money, attributes). Requests
 * (client → server): 1621 character info (empty); 1578 bags and equipment (empty); item
 * operations in NetWorkManager.sendItemOp's layout [u32 owner][u8 bag used][u32 item id][u16 slot]
 * [u8 quick][u8 confirm][u8 has target][u8 mode][u8 target page][u8 0]: 1569 use, 1571 drop,
 * 1573 equip (mode 0, slot = bag slot) or unequip (mode 1, slot = equipment index); 1572 sort a
 * bag [u8 bag]; 1564 equipment detail
 * [u8 slot][u8 equipment index]. Answers are the packets PacketDispatcher reads: 1585/1622/1582/
 * 1647 (the title's id) and 1719 (its text), 1697/1579/1580, 1570 (one bag slot), 1574 (bag slot and equipment slot swapped), 1576
 * (a move), 1565 (detail), 1303 for a refusal (full bag, level too low, missing item). Tasks:
 * 1746 the task list (empty) -> 1747, the tasks not yet done; 1519 a task's detail [u16 task] -> 1520; 1521 [u16 task]
 * [u8 1 accept | 2 hand in] -> 1520 with the new state (1 accepted, with its progress: what the hero holds of the
 * item asked, up to the count; 4 done), on handing in also
 * the items taken (1570) and the reward (1582). Crafting: 1631 [u16 npc] the formulas -> 1632;
 * 1651 [u16 formula] its preview -> 1652; 1633 [u16 formula][u8 option] -> the materials taken
 * and the product given (1570), the cost (1582), then 1634 [u8 0 materials saved]. Mounts: 1762
 * (empty) the list -> 1763; 1764 [u32 mount][u8 1 ride | 0 get down] -> 1770 its state and 1763.
 * Artifacts: 1253 (empty) the bags as for 1578, then 2005 the artifact slots; 1988 [u8 bag]
 * [u8 slot][u8 artifact slot] swaps the two -> 1989. Magic treasures: 1907 (empty) the list ->
 * 1908; 1911 [u32 treasure][u8 1 use | 0 put away] -> 1912 its state. Goals: 2027 (empty) the
 * list -> 2028; 2029 [u32 goal] takes a reached goal's reward -> 2030 (state 2) and the money (1582).
 * Warehouse: 1678 (empty) the bags as for 1578, then the stored stacks as the bag 255 of a 1579;
 * 1676 [u8 bag][u8 slot] stores a bag's stack -> 1570 and the stack (1579, bag 255); 1675 [u8 warehouse slot] takes a
 * stack back into bag 0 -> 1681 (count 0) and 1570. Refining a piece of equipment in a bag (the
 * sendItemOp layout): 1655 its preview, naming the next level -> 1656; 1657 refines it with a 回气丹 -> 1570 (the
 * material), 1570 (the piece with its new level, kept with the piece: LEVEL), 1658.
 * Feeding a mount: 1766 [u32 mount][u8 bag][u8 slot] a food (FOOD) -> 1570 and 1770 (key 21, its exp).
 * Skills: 1594 (empty) the hero's skills -> a 1599 for each not yet sent on this connection (the
 * client adds what 1599 brings); 1592 [u32 skill] a known skill's detail -> 1593; 1596 [u16 shop]
 * the skill shop -> 1597 (all of this world's skills; the client leaves out those the hero knows);
 * 1598 [u16 shop][u32 skill] learns one (refused when known, above the hero's level or dearer than
 * its money) -> 1599, the money (1582) and the shop again (1597). A skill used on the map takes
 * off its damage (damage, for MapArea's 1516).
 */
final class CharacterArea {
    static final int BAGS = 5, CAPACITY = 6, EQUIP = 12;
    /** Equipment of this world: id -> name, required level, equipment index. */
    static final Map<Integer, Object[]> GEAR = new HashMap<>();

    static {
        GEAR.put(101, new Object[] {"铁剑", 1, 4});
        GEAR.put(102, new Object[] {"玄铁重剑", 20, 4});
        GEAR.put(103, new Object[] {"布甲", 1, 2});
        GEAR.put(104, new Object[] {"皮帽", 1, 1});
        GEAR.put(105, new Object[] {"布鞋", 1, 9});
        // Equipment index -1: an artifact, worn in the artifact slots.
        GEAR.put(106, new Object[] {"轩辕神器", 1, -1});
    }

    /** Tasks of this world: id, title, level, the NPC it is handed to, objective, item and count asked for, reward, the NPC's id. */
    static final Object[][] TASKS = {
        {1, "收集药材", 1, "村长", "交给村长两瓶金疮药", 1, 2, 500, 50001},
        {2, "降妖除魔", 10, "捕头", "到城外击败山贼", 0, 0, 2000, 2},
        {3, "凑齐丹药", 1, "郎中", "交给郎中六瓶回气丹", 2, 6, 800, 3}};

    /** Formulas: id, product item, count made, cost, material item, count used. */
    static final int[][] FORMULAS = {{1, 2, 1, 10, 1, 2}};

    /** Mounts: id, name; each is ridden on the beast's sprite. */
    static final Object[][] MOUNTS = {{1, "白马"}, {2, "黄骠马"}};

    /** What a mount eats: item id, the exp it gives. */
    static final int[][] FOOD = {{1, 20}, {3, 50}};

    /** Magic treasures: id, name, description, bonus. */
    static final Object[][] TREASURES = {{1, "紫金葫芦", "收妖法宝", 20}, {2, "乾坤圈", "护身法宝", 30}};

    /** Titles by id: a character has the first. */
    static final String[] TITLES = {"", "初出江湖"};

    /** Goals: id, the level to reach, the reward money. */
    static final int[][] GOALS = {{1, 1, 100}, {2, 10, 500}};

    /**
     * Skills: id, name, icon, type (1 active, 3 passive), family, level needed, price, damage,
     * description; the hero knows the first two from the start.
     */
    static final Object[][] SKILLS = {
        {11, "基础剑法", 1, 1, 11, 1, 0, 20, "挥剑斩击，造成20点伤害"},
        {12, "强身术", 2, 3, 12, 1, 0, 0, "体魄强健，生命上限提高"},
        {13, "破空斩", 3, 1, 13, 1, 300, 30, "凌空一斩，造成30点伤害"},
        {14, "天雷诀", 4, 1, 14, 10, 800, 50, "引天雷击敌，造成50点伤害"}};

    /** The skills each client has been sent (1599), each once a connection. */
    static final Map<GameServer.Client, Set<Integer>> SENT = new HashMap<>();

    /**
     * A slot (of a bag, the equipment, the warehouse) holds a piece: its item id, and a piece of gear's refine level
     * above it in LEVEL's units, so that the level goes wherever the piece goes (a trade, a mail, a stall, an auction).
     */
    static final int LEVEL = 1 << 16;

    /** The item id of a piece. */
    static int kind(int piece) {
        return piece % LEVEL;
    }

    /** Whether pieces of this one's kind stack in one slot: equipment does not. */
    static boolean stacks(int piece) {
        return !GEAR.containsKey(kind(piece));
    }

    /** What one character holds: bag slots (piece, count), equipment, money, attributes, task states. */
    static final class Holdings {
        final int[][] ids = new int[BAGS][CAPACITY], counts = new int[BAGS][CAPACITY];
        final int[] equip = new int[EQUIP], artifacts = new int[4];
        long money = 1000;
        int hp;
        final int[] attributes = {10, 10, 8, 8, 6, 6, 5, 5, 3};
        /** The power stats and rates (attribute keys 12 to 18). */
        final int[] details = {16, 12, 14, 10, 90, 10, 5};
        /** The mount ridden (its id, 0 none), and each mount's exp. */
        int ridden;
        final int[] mountExp = new int[MOUNTS.length];
        /** The magic treasures in use (bit per treasure id). */
        int treasuresOn;
        /** The goals whose reward was taken (bit per goal id). */
        int goalsTaken;
        /** The warehouse slots (piece, count). */
        final int[] stored = new int[CAPACITY], storedCounts = new int[CAPACITY];
        /** Task id -> state (2 offered, 1 accepted, 4 done). */
        final Map<Integer, Integer> tasks = new HashMap<>();
        /** The skills learned. */
        final Set<Integer> skills = new HashSet<>(Arrays.asList(11, 12));
    }

    static final Map<GameServer.Role, Holdings> held = new HashMap<>();

    /** The holdings of a role: on first use its bag 0 as entering listed it, then gear up to a full bag, and shoes on. */
    static Holdings of(GameServer.Role role) {
        Holdings h = held.get(role);
        if (h == null) {
            h = new Holdings();
            int slot = 0;
            for (Map.Entry<Integer, Integer> e : role.items.entrySet()) {
                h.ids[0][slot] = e.getKey();
                h.counts[0][slot++] = e.getValue();
            }
            for (int id = 101; id <= 104 && slot < CAPACITY; id++) {
                h.ids[0][slot] = id;
                h.counts[0][slot++] = 1;
            }
            h.equip[9] = 105;
            h.ids[4][0] = 106;
            h.counts[4][0] = 1;
            // fodder among the materials
            h.ids[2][0] = 3;
            h.counts[2][0] = 5;
            h.hp = 60 + 20 * role.level;
            held.put(role, h);
        }
        return h;
    }

    static boolean handle(GameServer server, GameServer.Client c, int cmd, GameServer.In in, GameServer.Reply r)
            throws IOException {
        if (c.role == null || cmd != 1621 && cmd != 1578 && cmd != 1564 && (cmd < 1569 || cmd > 1573)
                && cmd != 1746 && cmd != 1519 && cmd != 1521 && cmd != 1631 && cmd != 1651 && cmd != 1633
                && cmd != 1762 && cmd != 1764 && cmd != 1253 && cmd != 1988 && cmd != 1907 && cmd != 1911
                && cmd != 2027 && cmd != 2029 && cmd != 1678 && cmd != 1676 && cmd != 1675
                && cmd != 1655 && cmd != 1657 && cmd != 1766 && cmd != 1592 && cmd != 1594 && cmd != 1596 && cmd != 1598) {
            return false;
        }
        GameServer.Role role = c.role;
        Holdings h = of(role);
        if (cmd == 1746 || cmd == 1519 || cmd == 1521) {
            task(cmd, h, role, in, r);
        } else if (cmd >= 1592 && cmd <= 1598) {
            skills(cmd, SENT.computeIfAbsent(c, k -> new HashSet<>()), h, role, in, r);
        } else if (cmd == 1631 || cmd == 1651 || cmd == 1633) {
            craft(cmd, h, in, r);
        } else if (cmd == 1762) {
            mounts(h, r);
        } else if (cmd == 1764) {
            int id = in.u32(), ride = in.u8();
            if (id < 1 || id > MOUNTS.length) {
                r.error(1, "坐骑不存在");
            } else if (ride == 1 ? h.ridden != 0 : h.ridden != id) {
                r.error(1, ride == 1 ? "已在坐骑上" : "没有骑乘坐骑");
            } else {
                h.ridden = ride == 1 ? id : 0;
                r.send(1770, new GameServer.Out().u32(id).u8(1).u8(29).u64(ride));
                // and the list again, whose ridden mount the hero rides on the map
                mounts(h, r);
            }
        } else if (cmd == 1766) {
            int id = in.u32(), b = in.u8(), slot = in.u8(), exp = 0;
            for (int[] f : FOOD) {
                exp = b < BAGS && slot < CAPACITY && h.ids[b][slot] == f[0] ? f[1] : exp;
            }
            if (id < 1 || id > MOUNTS.length) {
                r.error(1, "坐骑不存在");
            } else if (exp == 0) {
                r.error(1, "该物品不能喂养");
            } else {
                take(h, b, slot, 1, r);
                h.mountExp[id - 1] += exp;
                r.send(1770, new GameServer.Out().u32(id).u8(1).u8(21).u64(h.mountExp[id - 1]));
            }
        } else if (cmd == 1655 || cmd == 1657) {
            in.bytes(5);
            int id = in.u32(), slot = in.u8() << 8 | in.u8(), b = find(h, id, slot), material = freeSlotFor(h.ids[0], 2);
            if (b < 0 || !GEAR.containsKey(id)) {
                r.error(1, "该物品不能精炼");
            } else if (cmd == 1655) { // as 1652: [u8 0][u8 0][u8 0][u32 0][u8 n]{material}[title: the next level][u8 0][u8 0]
                r.send(1656, new GameServer.Out().u8(0).u8(0).u8(0).u32(0).u8(1).u32(2).str8(GameServer.ITEM_NAMES[2])
                        .u8(1).u16(2).str8(GEAR.get(id)[0] + "+" + (h.ids[b][slot] / LEVEL + 1)).u8(0).u8(0));
            } else if (material < 0 || h.ids[0][material] != 2) {
                r.error(1, "材料不足");
            } else { // 1658: [u8 1 success][u8 bag][u8 used][u8 slot][u8 shown][u8 category][u8 rarity][u8 0][u8 0]
                take(h, 0, material, 1, r);
                h.ids[b][slot] += LEVEL;
                // the piece again, with its new level (1570)
                TradeArea.slot(r, h, b, slot);
                r.send(1658, new GameServer.Out().u8(1).u8(b).u8(used(h, b)).u8(slot).u8(1).u8(0).u8(0).u8(0).u8(0));
            }
        } else if (cmd == 1676) {
            int b = in.u8(), slot = in.u8();
            int id = b < BAGS && slot < CAPACITY ? h.ids[b][slot] : 0, to = freeSlotFor(h.stored, id);
            if (id == 0) {
                r.error(1, "物品不存在");
            } else if (to < 0) {
                r.error(1, "仓库已满");
            } else {
                h.stored[to] = id;
                h.storedCounts[to] += h.counts[b][slot];
                take(h, b, slot, h.counts[b][slot], r);
                stored(h, to, r);
            }
        } else if (cmd == 1675) {
            int from = in.u8();
            int id = from < CAPACITY ? h.stored[from] : 0, to = freeSlotFor(h.ids[0], id);
            if (id == 0) {
                r.error(1, "物品不存在");
            } else if (to < 0) {
                r.error(1, "背包已满");
            } else {
                boolean fresh = h.ids[0][to] == 0;
                h.ids[0][to] = id;
                h.counts[0][to] += h.storedCounts[from];
                GameServer.Out o = new GameServer.Out().u8(0).u8(used(h, 0)).u8(to).u16(h.counts[0][to]).u16(h.storedCounts[from])
                        .u8(fresh ? 1 : 0);
                h.stored[from] = 0;
                h.storedCounts[from] = 0;
                stored(h, from, r);
                r.send(1570, fresh ? item(o, id) : o);
            }
        } else if (cmd == 1907) {
            // [u8 size][u8 n]{[u32 id][u32 duration][str8 description][u16 len][name][str8 icon][u8 colour]
            // [u8 in use][u8 n]{[u16 effect]}[u8 n]{[u8 type][u8 sub][u64][u64][u32 min][u32 max][u8 0 items]
            // [u8 0 records][u32 bonus]}}
            GameServer.Out o = new GameServer.Out().u8(TREASURES.length).u8(TREASURES.length);
            for (Object[] t : TREASURES) {
                int id = (Integer) t[0];
                byte[] name = ((String) t[1]).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                o.u32(id).u32(0).str8((String) t[2]).u16(name.length).bytes(name).str8("").u8(0).u8(h.treasuresOn >> id & 1)
                        .u8(0).u8(1).u8(1).u8(0).u64(10).u64(0).u32(1).u32(10).u8(0).u8(0).u32((Integer) t[3]);
            }
            r.send(1908, o);
        } else if (cmd == 1911) {
            int id = in.u32(), on = in.u8();
            if (id < 1 || id > TREASURES.length) {
                r.error(1, "法宝不存在");
            } else if (on == (h.treasuresOn >> id & 1)) {
                r.error(1, on == 1 ? "法宝已在使用" : "法宝未在使用");
            } else {
                h.treasuresOn ^= 1 << id;
                r.send(1912, new GameServer.Out().u32(id).u8(on));
            }
        } else if (cmd == 2027) {
            GameServer.Out o = new GameServer.Out().u8(GOALS.length);
            for (int[] g : GOALS) {
                goal(o, h, role, g).u8(0);
            }
            r.send(2028, o);
        } else if (cmd == 2029) {
            int id = in.u32();
            int[] g = id >= 1 && id <= GOALS.length ? GOALS[id - 1] : null;
            if (g == null || goalState(h, role, g) != 1) {
                r.error(1, "目标未达成或奖励已领取");
            } else {
                h.goalsTaken |= 1 << id;
                h.money += g[2];
                r.send(2030, goal(new GameServer.Out(), h, role, g));
                r.send(1582, new GameServer.Out().u64(h.money).u64(-1));
            }
        } else if (cmd == 1621) {
            GameServer.Out a = new GameServer.Out().u8(22);
            for (int key = 0; key < 9; key++) {
                a.u8(key).u32(h.attributes[key]);
            }
            for (int key = 12; key < 19; key++) {
                a.u8(key).u32(h.details[key - 12]);
            }
            GameServer.vitals(a, role, h.hp);
            r.send(1585, GameServer.summary(new GameServer.Out(), role));
            r.send(1622, a);
            r.send(1582, new GameServer.Out().u64(h.money).u64(-1));
            r.send(1647, new GameServer.Out().u8(1).u16(1));
            // the title's text: [u16 title][u16 len][text]
            byte[] title = TITLES[1].getBytes(java.nio.charset.StandardCharsets.UTF_8);
            r.send(1719, new GameServer.Out().u16(1).u16(title.length).bytes(title));
        } else if (cmd == 1988) {
            int b = in.u8(), slot = in.u8(), dst = in.u8();
            int id = b < BAGS && slot < CAPACITY && dst < h.artifacts.length ? h.ids[b][slot] : -1;
            if (id < 0 || id == 0 && h.artifacts[dst] == 0) {
                r.error(1, "物品不存在");
            } else if (id != 0 && (!GEAR.containsKey(kind(id)) || (Integer) GEAR.get(kind(id))[2] >= 0)) {
                r.error(1, "该物品不是神器");
            } else {
                h.ids[b][slot] = h.artifacts[dst];
                h.counts[b][slot] = h.ids[b][slot] == 0 ? 0 : 1;
                h.artifacts[dst] = id;
                // [u8 bag][u8 used][u8 slot][u8 artifacts worn][u8 artifact slot][u8 bound]
                r.send(1989, new GameServer.Out().u8(b).u8(used(h, b)).u8(slot).u8(count(h.artifacts)).u8(dst).u8(0));
            }
        } else if (cmd == 1578 || cmd == 1253 || cmd == 1678) {
            GameServer.Out sizes = new GameServer.Out().u8(BAGS);
            for (int b = 0; b < BAGS; b++) {
                sizes.u8(b).u8(used(h, b)).u8(CAPACITY);
            }
            r.send(1697, sizes);
            for (int b = 0; b < BAGS; b++) {
                GameServer.Out o = new GameServer.Out().u8(b).u8(used(h, b));
                for (int s = 0; s < CAPACITY; s++) {
                    if (h.ids[b][s] != 0) {
                        item(o.u8(s), h.ids[b][s]).u16(h.counts[b][s]);
                    }
                }
                r.send(1579, o);
            }
            GameServer.Out e = new GameServer.Out().u8(count(h.equip));
            for (int i = 0; i < EQUIP; i++) {
                if (h.equip[i] != 0) {
                    item(e.u8(i), h.equip[i]);
                }
            }
            r.send(1580, e);
            if (cmd == 1253) { // [u8 n]{[u8 present][item]}
                GameServer.Out a = new GameServer.Out().u8(h.artifacts.length);
                for (int id : h.artifacts) {
                    a = id == 0 ? a.u8(0) : item(a.u8(1), id);
                }
                r.send(2005, a);
            }
            if (cmd == 1678) {
                GameServer.Out o = new GameServer.Out().u8(255).u8(count(h.stored));
                for (int s = 0; s < CAPACITY; s++) {
                    if (h.stored[s] != 0) {
                        item(o.u8(s), h.stored[s]).u16(h.storedCounts[s]);
                    }
                }
                r.send(1579, o);
            }
        } else if (cmd == 1572) { // sort: the bag's stacks move to its front, in order
            int b = in.u8();
            for (int from = 0, to = 0; b < BAGS && from < CAPACITY; from++) {
                if (h.ids[b][from] != 0 && to++ != from) {
                    move(h, b, from, to - 1);
                    r.send(1576, new GameServer.Out().u8(b).u8(used(h, b)).u8(from).u8(to - 1));
                }
            }
        } else if (cmd == 1564) { // the detail of an equipped item: [u8 slot][u8 equipment index]
            in.u8();
            int id = h.equip[in.u8()];
            if (id != 0) {
                GameServer.Out o = item(new GameServer.Out(), id).str8(GEAR.get(kind(id))[0] + "|" + "装备").str8("").str8("");
                r.send(1565, o.u8(0).u8(0).u16(100).u16(100).u16(0).u8(0).u8(0).u8(0).u8(0).u16(0).u16(0).u8(0).u8(0));
            }
        } else {
            itemOp(cmd, h, role, in, r);
        }
        return true;
    }

    // The operations of sendItemOp's layout; the item is found by its id and slot.
    private static void itemOp(int cmd, Holdings h, GameServer.Role role, GameServer.In in, GameServer.Reply r)
            throws IOException {
        in.bytes(5);
        int id = in.u32(), slot = in.u8() << 8 | in.u8();
        in.bytes(3);
        int mode = in.u8();
        if (cmd == 1573 && mode == 1) { // unequip to the first free slot of bag 0
            int free = freeSlot(h.ids[0]);
            if (slot >= EQUIP || kind(h.equip[slot]) != id || id == 0) {
                r.error(1, "物品不存在");
            } else if (free < 0) {
                r.error(1, "背包已满");
            } else {
                h.ids[0][free] = h.equip[slot];
                h.counts[0][free] = 1;
                h.equip[slot] = 0;
                r.send(1574, new GameServer.Out().u8(used(h, 0)).u8(free).u8(0).u8(slot).u8(0));
            }
            return;
        }
        int b = find(h, id, slot);
        if (b < 0) {
            r.error(1, "物品不存在");
            return;
        }
        Object[] gear = GEAR.get(id);
        if (cmd == 1569) { // use: a potion heals and is spent
            if (gear != null) {
                r.error(1, "该物品不能使用");
                return;
            }
            int max = 100 + 20 * role.level;
            h.hp = Math.min(max, h.hp + (id == 1 ? 50 : 30));
            take(h, b, slot, 1, r);
            r.send(1622, new GameServer.Out().u8(1).u8(41).u32(h.hp));
        } else if (cmd == 1571) { // drop the whole stack
            take(h, b, slot, h.counts[b][slot], r);
        } else if (cmd == 1573) { // equip: what was in that equipment slot comes back to this bag slot
            if (gear == null || b != 0 || (Integer) gear[2] < 0) {
                r.error(1, "该物品不能装备");
            } else if ((Integer) gear[1] > role.level) {
                r.error(1, "等级不足，需要" + gear[1] + "级");
            } else {
                int index = (Integer) gear[2], piece = h.ids[0][slot];
                h.ids[0][slot] = h.equip[index];
                h.counts[0][slot] = h.ids[0][slot] == 0 ? 0 : 1;
                h.equip[index] = piece;
                r.send(1574, new GameServer.Out().u8(used(h, 0)).u8(slot).u8(0).u8(index).u8(1));
            }
        } else {
            r.error(1, "未知的物品操作");
        }
    }

    private static void task(int cmd, Holdings h, GameServer.Role role, GameServer.In in, GameServer.Reply r)
            throws IOException {
        if (cmd == 1746) {
            // the tasks not yet done
            GameServer.Out o = new GameServer.Out().u8((int) Arrays.stream(TASKS).filter(t -> state(h, t) != 4).count());
            for (Object[] t : TASKS) {
                if (state(h, t) != 4) {
                    task(o, t, 2 | 1, h);
                }
            }
            r.send(1747, o);
            return;
        }
        int id = in.u8() << 8 | in.u8();
        Object[] t = id > 0 && id <= TASKS.length ? TASKS[id - 1] : null;
        int action = cmd == 1521 ? in.u8() : 0;
        if (t == null || state(h, t) == 4) {
            r.error(1, "任务不存在");
        } else if (action == 1 && state(h, t) != 2) {
            r.error(1, "任务已接受");
        } else if (action == 1 && (Integer) t[2] > role.level) {
            r.error(1, "等级不足，需要" + t[2] + "级");
        } else if (action == 2 && state(h, t) != 1) {
            r.error(1, "任务尚未接受");
        } else if (action == 2 && count(h, (Integer) t[5]) < (Integer) t[6]) {
            r.error(1, "任务物品不足");
        } else {
            if (action == 2) { // the items asked for are taken, the reward given
                for (int left = (Integer) t[6], s = 0; left > 0; s++) {
                    if (h.ids[0][s] == (Integer) t[5]) {
                        int n = Math.min(left, h.counts[0][s]);
                        take(h, 0, s, n, r);
                        left -= n;
                    }
                }
                h.money += (Integer) t[7];
                r.send(1582, new GameServer.Out().u64(h.money).u64((Integer) t[7]));
            }
            if (action != 0) {
                h.tasks.put(id, action == 1 ? 1 : 4);
            }
            r.send(1520, task(new GameServer.Out(), t, 31, h));
        }
    }

    private static void craft(int cmd, Holdings h, GameServer.In in, GameServer.Reply r) throws IOException {
        int id = in.u8() << 8 | in.u8();
        int[] f = FORMULAS[0];
        if (cmd == 1631) { // [u16 npc][title][u8 layout][u8 sorts]{[u8 key][u8 n]{[u16 id][u32 cost][product][u8 m]{[u16 count][item]}}}
            GameServer.Out o = new GameServer.Out().u16(id).str8("炼丹炉").u8(0).u8(1).u8(0).u8(FORMULAS.length);
            for (int[] e : FORMULAS) {
                item(item(o.u16(e[0]).u32(e[3]), e[1]).u8(1).u16(e[5]), e[4]);
            }
            r.send(1632, o);
            return;
        }
        int product = f[0] == id ? freeSlotFor(h.ids[0], f[1]) : -1;
        if (f[0] != id) {
            r.error(1, "配方不存在");
        } else if (cmd == 1651) { // [u8 category][u8 rarity][u8 quality][u32 time][u8 n]{[u32 id][name][u8 count][u16 icon]}[title][u8 0][u8 0]
            r.send(1652, new GameServer.Out().u8(0).u8(0).u8(0).u32(0).u8(1).u32(f[4]).str8(GameServer.ITEM_NAMES[f[4]])
                    .u8(f[5]).u16(f[4]).str8(GameServer.ITEM_NAMES[f[1]] + "x" + f[2]).u8(0).u8(0));
        } else if (count(h, f[4]) < f[5]) {
            r.error(1, "材料不足");
        } else if (h.money < f[3]) {
            r.error(1, "金钱不足");
        } else if (product < 0) {
            r.error(1, "背包已满");
        } else {
            for (int left = f[5], s = 0; left > 0; s++) {
                if (h.ids[0][s] == f[4]) {
                    int n = Math.min(left, h.counts[0][s]);
                    take(h, 0, s, n, r);
                    left -= n;
                }
            }
            product = freeSlotFor(h.ids[0], f[1]);
            boolean fresh = h.ids[0][product] == 0;
            h.ids[0][product] = f[1];
            h.counts[0][product] += f[2];
            GameServer.Out o = new GameServer.Out().u8(0).u8(used(h, 0)).u8(product).u16(h.counts[0][product]).u16(f[2]).u8(fresh ? 1 : 0);
            r.send(1570, fresh ? item(o, f[1]) : o);
            h.money -= f[3];
            r.send(1582, new GameServer.Out().u64(h.money).u64(-1));
            r.send(1634, new GameServer.Out().u8(0));
        }
    }

    private static void skills(int cmd, Set<Integer> sent, Holdings h, GameServer.Role role, GameServer.In in, GameServer.Reply r)
            throws IOException {
        if (cmd == 1594) {
            for (Object[] s : SKILLS) {
                if (h.skills.contains(s[0]) && sent.add((Integer) s[0])) {
                    r.send(1599, learned(s));
                }
            }
            return;
        }
        int shop = cmd == 1592 ? 0 : in.u8() << 8 | in.u8();
        Object[] s = cmd == 1596 ? null : skill(in.u32());
        if (cmd == 1596) {
            r.send(1597, shop(shop));
        } else if (s == null || (cmd == 1592) != h.skills.contains(s[0])) { // a detail of a known one, learning an unknown one
            r.error(1, cmd == 1592 ? "技能不存在" : "已学会该技能");
        } else if (cmd == 1592) { // [u32 id][mask 1][mask 2: description][mask 4]
            r.send(1593, use(head(new GameServer.Out().u32((Integer) s[0]), s).str8((String) s[8]), s));
        } else if ((Integer) s[5] > role.level) {
            r.error(1, "等级不足，需要" + s[5] + "级");
        } else if (h.money < (Integer) s[6]) {
            r.error(1, "金钱不足");
        } else {
            h.skills.add((Integer) s[0]);
            sent.add((Integer) s[0]);
            h.money -= (Integer) s[6];
            r.send(1599, learned(s));
            r.send(1582, new GameServer.Out().u64(h.money).u64(-1));
            r.send(1597, shop(shop));
        }
    }

    /** What a skill used on the map takes off its target: a learned skill its damage, anything else the plain attack's 15. */
    static int damage(GameServer.Role role, int id) {
        Object[] s = skill(id);
        return s != null && of(role).skills.contains(id) && (Integer) s[7] > 0 ? (Integer) s[7] : 15;
    }

    private static Object[] skill(int id) {
        for (Object[] s : SKILLS) {
            if ((Integer) s[0] == id) {
                return s;
            }
        }
        return null;
    }

    /** 1597: [u16 shop][title][u8 n]{[u32 id][mask 1][u16 0 extra]}. */
    private static GameServer.Out shop(int id) {
        GameServer.Out o = new GameServer.Out().u16(id).str8("技能导师").u8(SKILLS.length);
        for (Object[] s : SKILLS) {
            head(o.u32((Integer) s[0]), s).u16(0);
        }
        return o;
    }

    /** 1599: [u32 id][u8 1 in use][mask 1][u16 family][u8 0][u16 0][u16 0] (SimpleComm.readHeader)[mask 4]. */
    private static GameServer.Out learned(Object[] s) {
        return use(head(new GameServer.Out().u32((Integer) s[0]).u8(1), s).u16((Integer) s[4]).u8(0).u16(0).u16(0), s);
    }

    /** Skill.load mask 1: [name][u16 icon][u8 1 enabled][u8 1 rank][u8 type][u16 family][u8 0 cast type][u8 1 shown]. */
    private static GameServer.Out head(GameServer.Out o, Object[] s) {
        return o.str8((String) s[1]).u16((Integer) s[2]).u8(1).u8(1).u8((Integer) s[3]).u16((Integer) s[4]).u8(0).u8(1);
    }

    /**
     * Skill.load mask 4, its use: [u16 0 conditions][u16 level][u16 0][u16 0][u8 0 kind][u8 1][u8 1][u8 0][u8 0]
     * [u8 1 target flags][u8 1 target needed][u16 range][u32 cooldown][u16 cooldown key][u32 0 group cooldown][u8 0]
     * [u8 0 no extra][u16 damage][u16 0], then no data, cast, effect, bonus, extra or mode (7 zero bytes).
     */
    private static GameServer.Out use(GameServer.Out o, Object[] s) {
        return o.u16(0).u16((Integer) s[5]).u16(0).u16(0).u8(0).u8(1).u8(1).u8(0).u8(0).u8(1).u8(1).u16(200).u32(10)
                .u16((Integer) s[4]).u32(0).u8(0).u8(0).u16((Integer) s[7]).u16(0).bytes(new byte[7]);
    }

    /**
     * The stack of this item among these slots (bag 0's, the warehouse's; equipment does not stack), else the first
     * free one, else -1.
     */
    private static int freeSlotFor(int[] slots, int id) {
        for (int s = 0; s < slots.length; s++) {
            if (slots[s] == id && stacks(id)) {
                return s;
            }
        }
        return freeSlot(slots);
    }

    /**
     * 1763 the mounts: [u8 n][u8 n]{[u32 id][name][u8 job][u16 look][u8 layer][u8 level][u8 quality][u32 model: its
     * sprite, the beast's][u8 n]{[u8 key][u32 value]}: 29 ridden, 21 exp, 22 exp to the next level; [u8 0 skills]}.
     */
    private static void mounts(Holdings h, GameServer.Reply r) throws IOException {
        GameServer.Out o = new GameServer.Out().u8(MOUNTS.length).u8(MOUNTS.length);
        for (Object[] m : MOUNTS) {
            int id = (Integer) m[0];
            o.u32(id).str8((String) m[1]).u8(0).u16(0).u8(0).u8(1).u8(1).u32(MapArea.BEAST)
                    .u8(3).u8(29).u32(h.ridden == id ? 1 : 0).u8(21).u32(h.mountExp[id - 1]).u8(22).u32(100).u8(0);
        }
        r.send(1763, o);
    }

    private static int state(Holdings h, Object[] t) {
        return h.tasks.getOrDefault((Integer) t[0], 2);
    }

    /**
     * Hero.Task.readFrom: [u16 id][u8 mask]; mask 2 [title][u8 level][u8 category][u32 NPC]
     * [NPC name][u32 reward id][objective][u8 kind][u16 time limit]; 4 [u16 len][choices]
     * [u16 len][hints][u16 len][description]; 8 [u8 n]{[u8 type][u8 len][condition][u16 max]};
     * 16 [u8 2][u32 money]; 1 [u8 state] (accepted: [u8 1][u16 progress]).
     */
    private static GameServer.Out task(GameServer.Out o, Object[] t, int mask, Holdings h) {
        int state = state(h, t);
        o.u16((Integer) t[0]).u8(mask).str8((String) t[1]).u8((Integer) t[2]).u8(0).u32((Integer) t[8]).str8((String) t[3])
                .u32((Integer) t[0]).str8((String) t[4]).u8(0).u16(0);
        if ((mask & 4) != 0) {
            byte[] text = ((String) t[4]).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            o.u16(0).u16(0).u16(text.length).bytes(text);
            String need = (Integer) t[6] > 0 ? GameServer.ITEM_NAMES[(Integer) t[5]] : (String) t[4];
            o.u8(1).u8(1).str8(need).u16(Math.max(1, (Integer) t[6])).u8(2).u32((Integer) t[7]);
        }
        // an accepted task's progress: [u8 n]{[u16 done]}, what the hero holds of the item asked, up to the count
        return state == 1 ? o.u8(state).u8(1).u16(Math.min(count(h, (Integer) t[5]), (Integer) t[6])) : o.u8(state);
    }

    /**
     * A warehouse slot changed: emptied, 1681 [u8 used][u8 slot][u16 0 count][u16 0][u8 0 no item]; else its
     * stack as the warehouse's bag (255) of a 1579 [u8 255][u8 1][u8 slot][item][u16 count].
     */
    private static void stored(Holdings h, int s, GameServer.Reply r) throws IOException {
        if (h.stored[s] == 0) {
            r.send(1681, new GameServer.Out().u8(count(h.stored)).u8(s).u16(0).u16(0).u8(0));
        } else {
            r.send(1579, item(new GameServer.Out().u8(255).u8(1).u8(s), h.stored[s]).u16(h.storedCounts[s]));
        }
    }

    /** [u32 id][u16 progress][u16 total][u8 state: 0 open, 1 reached, 2 reward taken]. */
    private static GameServer.Out goal(GameServer.Out o, Holdings h, GameServer.Role role, int[] g) {
        return o.u32(g[0]).u16(Math.min(role.level, g[1])).u16(g[1]).u8(goalState(h, role, g));
    }

    private static int goalState(Holdings h, GameServer.Role role, int[] g) {
        return (h.goalsTaken >> g[0] & 1) != 0 ? 2 : role.level >= g[1] ? 1 : 0;
    }

    private static int count(Holdings h, int id) {
        int n = 0;
        for (int s = 0; s < CAPACITY; s++) {
            n += h.ids[0][s] == id ? h.counts[0][s] : 0;
        }
        return n;
    }

    /** Takes n from a stack and sends the slot (1570: [bag][used][slot][u16 count][u16 gained][u8 0]). */
    private static void take(Holdings h, int b, int slot, int n, GameServer.Reply r) throws IOException {
        h.counts[b][slot] -= n;
        if (h.counts[b][slot] <= 0) {
            h.ids[b][slot] = 0;
            h.counts[b][slot] = 0;
        }
        r.send(1570, new GameServer.Out().u8(b).u8(used(h, b)).u8(slot).u16(h.counts[b][slot]).u16(0).u8(0));
    }

    private static void move(Holdings h, int b, int from, int to) {
        int id = h.ids[b][to], n = h.counts[b][to];
        h.ids[b][to] = h.ids[b][from];
        h.counts[b][to] = h.counts[b][from];
        h.ids[b][from] = id;
        h.counts[b][from] = n;
    }

    private static int find(Holdings h, int id, int slot) {
        for (int b = 0; b < BAGS; b++) {
            if (id != 0 && slot < CAPACITY && kind(h.ids[b][slot]) == id) {
                return b;
            }
        }
        return -1;
    }

    private static int freeSlot(int[] slots) {
        for (int s = 0; s < slots.length; s++) {
            if (slots[s] == 0) {
                return s;
            }
        }
        return -1;
    }

    private static int used(Holdings h, int b) {
        return count(h.ids[b]);
    }

    private static int count(int[] ids) {
        int n = 0;
        for (int id : ids) {
            n += id != 0 ? 1 : 0;
        }
        return n;
    }

    /**
     * Item.readFrom mask 4 of a piece: [u32 id][name][u16 icon][u16 flags][u8 level][u8 quality][u32 price]
     * [u8 category][u8 sub type]; equipment (sub type 2) adds [u16 0][u8 forge][u8 index]
     * [u8 enhance][u8 refine: its level, Item.refineCurrent, the tooltip's 炼N][u8 0 effects].
     */
    static GameServer.Out item(GameServer.Out o, int piece) {
        int id = kind(piece);
        Object[] gear = GEAR.get(id);
        if (gear == null) {
            return GameServer.item(o, id);
        }
        return o.u32(id).str8((String) gear[0]).u16(id).u16(8 | 16 | 32).u8((Integer) gear[1]).u8(1).u32(50).u8(1).u8(2)
                .u16(0).u8(0).u8((Integer) gear[2]).u8(0).u8(piece / LEVEL).u8(0);
    }
}
