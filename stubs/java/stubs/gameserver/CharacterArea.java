package stubs.gameserver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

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
 * 1647, 1697/1579/1580, 1570 (one bag slot), 1574 (bag slot and equipment slot swapped), 1576
 * (a move), 1565 (detail), 1303 for a refusal (full bag, level too low, missing item).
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
    }

    /** What one character holds: bag slots (item id, count), equipment, money, attributes. */
    static final class Holdings {
        final int[][] ids = new int[BAGS][CAPACITY], counts = new int[BAGS][CAPACITY];
        final int[] equip = new int[EQUIP];
        long money = 1000;
        int hp;
        final int[] attributes = {10, 10, 8, 8, 6, 6, 5, 5, 3};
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
            h.hp = 60 + 20 * role.level;
            held.put(role, h);
        }
        return h;
    }

    static boolean handle(GameServer server, GameServer.Client c, int cmd, GameServer.In in, GameServer.Reply r)
            throws IOException {
        if (c.role == null || cmd != 1621 && cmd != 1578 && cmd != 1564 && (cmd < 1569 || cmd > 1573)) {
            return false;
        }
        GameServer.Role role = c.role;
        Holdings h = of(role);
        if (cmd == 1621) {
            GameServer.Out a = new GameServer.Out().u8(14);
            for (int key = 0; key < 9; key++) {
                a.u8(key).u32(h.attributes[key]);
            }
            int max = 100 + 20 * role.level;
            a.u8(41).u32(h.hp).u8(42).u32(max).u8(43).u32(max / 2).u8(44).u32(max / 2).u8(45).u32(role.level);
            r.send(1585, GameServer.summary(new GameServer.Out(), role));
            r.send(1622, a);
            r.send(1582, new GameServer.Out().u64(h.money).u64(-1));
            r.send(1647, new GameServer.Out().u8(1).u16(1));
        } else if (cmd == 1578) {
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
                GameServer.Out o = item(new GameServer.Out(), id).str8(GEAR.get(id)[0] + "|" + "装备").str8("").str8("");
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
            int free = freeSlot(h, 0);
            if (slot >= EQUIP || h.equip[slot] != id || id == 0) {
                r.error(1, "物品不存在");
            } else if (free < 0) {
                r.error(1, "背包已满");
            } else {
                h.ids[0][free] = id;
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
            if (gear == null || b != 0) {
                r.error(1, "该物品不能装备");
            } else if ((Integer) gear[1] > role.level) {
                r.error(1, "等级不足，需要" + gear[1] + "级");
            } else {
                int index = (Integer) gear[2];
                h.ids[0][slot] = h.equip[index];
                h.counts[0][slot] = h.ids[0][slot] == 0 ? 0 : 1;
                h.equip[index] = id;
                r.send(1574, new GameServer.Out().u8(used(h, 0)).u8(slot).u8(0).u8(index).u8(1));
            }
        } else {
            r.error(1, "未知的物品操作");
        }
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
            if (id != 0 && slot < CAPACITY && h.ids[b][slot] == id) {
                return b;
            }
        }
        return -1;
    }

    private static int freeSlot(Holdings h, int b) {
        for (int s = 0; s < CAPACITY; s++) {
            if (h.ids[b][s] == 0) {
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
     * Item.readFrom mask 4: [u32 id][name][u16 icon][u16 flags][u8 level][u8 quality][u32 price]
     * [u8 category][u8 sub type]; equipment (sub type 2) adds [u16 0][u8 forge][u8 index]
     * [u8 enhance][u8 refine][u8 0 effects].
     */
    static GameServer.Out item(GameServer.Out o, int id) {
        Object[] gear = GEAR.get(id);
        if (gear == null) {
            return GameServer.item(o, id);
        }
        return o.u32(id).str8((String) gear[0]).u16(id).u16(8 | 16 | 32).u8((Integer) gear[1]).u8(1).u32(50).u8(1).u8(2)
                .u16(0).u8(0).u8((Integer) gear[2]).u8(0).u8(0).u8(0);
    }
}
