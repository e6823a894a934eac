package stubs.gameserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The map part of the game-server stand-in (the game's server can't be had): it builds the
 * resources a map needs from the world it keeps (the map file, its key table and its tile images,
 * its world map with its characters, the UI image sets, the world map's markers and the effects' set: ASDs whose frames draw a square
 * from a MIP, the characters' sprites: ASDs of a figure and of a beast made of solid parts, the
 * effect table of the death and the level-up with its key table, in the layouts MAP.load,
 * ResourceManager, MIP.load, ASD.load and SpecialEffect.load read; any other MIP id a solid square)
 * when the client asks for missing ones, follows the hero's position, shows the characters around
 * it, and answers chat.
 * Requests: 1501 [u16 n]{[u32 resource id]} -> one 1502 per id it can build; 1510 [u16 x][u16 y]
 * [u8 direction] (the hero stopped there, or walking by) -> 1511 for the characters entering or leaving the
 * view or stepping in it, and 1650 when it puts the hero elsewhere (off the walkable part); 1639 [u32 id] -> 1511
 * with the whole character; talking to an NPC (1848 [u32 id] -> 1849 its greeting and menu;
 * 1850 [u32 id][u8 entry] -> 1638 its teleport points) and going to a point (1637 [u16 npc]
 * [u16 point] -> 1503 of the point's map, and on the same map the characters around); a skill used on a hostile one the client was
 * told of (1516 [u8 type][u32 target],
 * type 1 with [u32 skill]: a learned skill's damage, CharacterArea.damage, else 15) -> its hp (1511),
 * and at 0 its death, the reward (1582), a tip (1528) and a buff (1756), while alive it hits the hero back
 * (1511, the hero's hp; at 0 the hero dies); 1649 revives a dead hero (1622 hp, 1650 back at the entrance); 1302 chat [u8 channel][u8 target type][name][u16 len]
 * [text] -> 1302 to the sender (a private message to its target instead), or 1303 when that target is not on line.
 */
final class MapArea {
    /** Map files are 0x1 ids and their key tables 0x2 ids (0x10000000 + map id each); a map's tile images are TILES + map id. */
    static final int TILES = 0x00000100;
    static final int TILE = 16, COLS = 60, ROWS = 40;
    /** Tiles: grass, road, water (blocked), wall (blocked). */
    static final int[] TILE_COLORS = {0x3c8c3c, 0xc8aa6e, 0x3c64c8, 0x707070};
    static final int VIEW_X = 432, VIEW_Y = 272;
    /**
     * The client's UI image sets are UI_SETS + n (GameSystem.loadUiSets), each with the frames its
     * drawing reaches: 16 x 16 squares, the digits of set 24 8 x 12.
     */
    static final int UI_SETS = 0x0F000000;
    static final int[] UI_FRAMES = {16, 34, 16, 16, 16, 144, 161, 8, 41, 67, 4, 76, 32, 16, 16, 32, 144, 16, 8, 12, 16,
        16, 16, 16, 146, 32, 32, 32, 34, 34, 8, 16, 8, 8, 16};
    /**
     * The world map's marker sets (WorldMap loads both, its sprites being the last) and the effects'
     * set: [ASD id, the MIP its frames draw, half the square's side]; the MIP's frames are a red
     * square, and a yellow one for the selected point (for the level-up; red for a death).
     */
    static final int[][] MARKERS = {{0xAEDE6228, 0x0BDB020A, 6}, {0xAAD951EF, 0x0AD942EE, 6}, {0xA0E0F000, 0x00E0F000, 16}};
    static final int[] MARKER_COLORS = {0xe03030, 0xffe040};
    /** The effect table (GameSystem.EFFECTS, SpecialEffect.load) and its key table the next kind up. */
    static final int EFFECTS = 0x30000000;
    /**
     * The characters' sprites (NPC.drawBody): a figure (parts body, head, arm; the hero's by
     * default) and a beast (body, head, legs; the horse's by default), each part one MIP of a
     * solid rectangle [id, width, height, colour], two more bodies and a head the appearance puts
     * in their place: blue for the hero, yellow for a friendly one, red for a hostile one.
     */
    static final int FIGURE = 0xA0F10000, BEAST = 0xA0F20000;
    static final int[][] PARTS = {{0x00F10001, 16, 30, 0x2850d8}, {0x00F10002, 12, 12, 0xf0c8a0}, {0x00F10003, 14, 4, 0xe0e0e0},
        {0x00F10004, 36, 14, 0x8b5a2b}, {0x00F10005, 12, 12, 0x6b4020}, {0x00F10006, 4, 12, 0x503010},
        {0x00F10007, 16, 30, 0xe8d040}, {0x00F10008, 36, 14, 0xd83030}, {0x00F10009, 12, 12, 0x901818}};
    /**
     * Their frames (0 standing, 1 a step, the figure's 2 fallen): [left, top, right, bottom] and the
     * parts placed, front first: [command, x, y], command 2 * part, + 1 turned a quarter.
     */
    static final int[][] FIGURE_FRAMES = {{-8, -44, 20, 0, 4, 6, -26, 2, -6, -44, 0, -8, -32},
        {-8, -46, 20, 0, 4, 6, -30, 2, -6, -46, 0, -8, -34}, {-15, -16, 27, 0, 2, 15, -14, 1, -15, -16}};
    static final int[][] BEAST_FRAMES = {{-18, -26, 26, 0, 2, 14, -26, 0, -18, -24, 4, -16, -12, 4, 10, -12},
        {-18, -27, 26, 0, 2, 14, -27, 0, -18, -25, 4, -12, -12, 4, 6, -12}};
    /** The appearance (NPC.setPart) of the hero, a friendly and a hostile one: part 0 the sprite, part i + 1 the MIP of its part i. */
    static final int[] HERO_LOOK = {FIGURE}, FRIEND_LOOK = {FIGURE, PARTS[6][0]}, FOE_LOOK = {BEAST, PARTS[7][0], PARTS[8][0]};
    /** The maps, by id; the teleport points are their entrances. */
    static final String[] MAP_NAMES = {"", "新手村", "青云镇"};

    /** A character of a map: fixed ones stand, hostile ones walk to and fro (a step from where they began). */
    static final class Npc {
        /** A character's hp when whole. */
        static final int FULL_HP = 40;
        final int id, level, map, x0;
        final String name, title;
        final boolean hostile;
        int x, y, step, hp = FULL_HP;

        Npc(int id, int map, String name, String title, int level, boolean hostile, int x, int y) {
            this.id = id;
            this.map = map;
            this.name = name;
            this.title = title;
            this.level = level;
            this.hostile = hostile;
            this.x = x0 = x;
            this.y = y;
            this.step = hostile ? -48 : 0;
        }
    }

    static final Npc[] NPCS = {new Npc(50001, 1, "村长", "新手引导", 30, false, 420, 200), new Npc(50002, 1, "野狼", null, 5, true, 800, 372),
        new Npc(50003, 2, "镇长", null, 30, false, 500, 200)};
    /** The characters that have arrived once (and had the guide and the notices). */
    static final Set<GameServer.Role> greeted = new HashSet<>();
    /** The characters each client has been told about. */
    static final Map<GameServer.Client, Set<Integer>> known = new HashMap<>();
    /** The heroes' hp, for those hit since they entered or revived. */
    static final Map<GameServer.Role, Integer> HP = new HashMap<>();

    /** A new server's world: its monsters whole. */
    static void start() {
        for (Npc npc : NPCS) {
            npc.hp = Npc.FULL_HP;
        }
    }

    static boolean handle(GameServer server, GameServer.Client c, int cmd, GameServer.In in, GameServer.Reply r)
            throws IOException {
        switch (cmd) {
            case 1501: {
                for (int n = u16(in); n > 0; n--) {
                    byte[] blob = resource(in.u32());
                    if (blob != null) {
                        r.send(1502, new GameServer.Out().bytes(blob));
                    }
                }
                return true;
            }
            case 1510: {
                if (c.role == null) {
                    return true;
                }
                int x = u16(in), y = u16(in);
                c.role.x = Math.max(TILE, Math.min(x, (COLS - 1) * TILE - 1));
                c.role.y = Math.max(TILE, Math.min(y, (ROWS - 1) * TILE - 1));
                arrive(c, r);
                if (x != c.role.x || y != c.role.y) {
                    // off the walkable part: the server puts the hero back
                    r.send(1650, new GameServer.Out().u16(c.role.x).u16(c.role.y).u8(0));
                }
                return true;
            }
            case 1639: {
                Npc npc = npc(in.u32());
                if (npc != null) {
                    known.computeIfAbsent(c, k -> new HashSet<>()).add(npc.id);
                    r.send(1511, npcUpdate(new GameServer.Out().u8(1), npc, 1 | 2 | 4 | 8 | 16, npc.hostile ? 4 | 8 : 0));
                }
                return true;
            }
            case 1848: { // talk to [u32 id]: its greeting and its menu
                Npc npc = npc(in.u32());
                if (npc != null && !npc.hostile) {
                    r.send(1849, new GameServer.Out().str8(npc.name + "：年轻人，要去哪里？").u8(2).str8("传送").str8("离开"));
                }
                return true;
            }
            case 1850: { // the menu entry picked: [u32 id][u8 entry]; 0 lists the teleport points
                Npc npc = npc(in.u32());
                if (npc != null && in.u8() == 0) {
                    GameServer.Out o = new GameServer.Out().u16(npc.id).str8(npc.name + "·传送").u8(MAP_NAMES.length - 1);
                    for (int map = 1; map < MAP_NAMES.length; map++) {
                        o.u16(map).str8(MAP_NAMES[map]).u32(map == 1 ? 0 : 100);
                    }
                    r.send(1638, o);
                }
                return true;
            }
            case 1637: { // go to a teleport point: [u16 npc][u16 point] -> the map it lies on (1503)
                u16(in);
                int map = u16(in);
                if (c.role != null && map > 0 && map < MAP_NAMES.length) {
                    boolean same = c.role.mapId == map;
                    c.role.mapId = map;
                    c.role.x = 320;
                    c.role.y = 240;
                    known.remove(c);
                    r.send(1503, new GameServer.Out().u32(map).u32(1).u16(map).str8(MAP_NAMES[map]).u8(0).str8("村口").u8(0)
                            .str8(MAP_NAMES[map]).u16(c.role.x).u16(c.role.y));
                    if (same) {
                        // the client loads nothing again: the characters around come now
                        arrive(c, r);
                    }
                }
                return true;
            }
            case 1516: { // a skill used (NetWorkManager.sendSkill): [u8 type][u32 target][data]
                int type = in.u8();
                Npc npc = npc(in.u32());
                if (npc != null && npc.hostile && c.role != null && hp(c.role) > 0 && known.getOrDefault(c, Set.of()).contains(npc.id)) {
                    npc.hp = Math.max(0, npc.hp - CharacterArea.damage(c.role, type == 1 ? in.u32() : 0));
                    // the target's hp; at 0 it dies (state 1) and the hero gets its reward (1582 money, experience);
                    // alive, it hits back: the hero's hp (41), at 0 the hero dies
                    GameServer.Out o = npcUpdate(new GameServer.Out().u8(npc.hp > 0 ? 2 : 1), npc, npc.hp > 0 ? 4 : 4 | 8, 1);
                    if (npc.hp > 0) {
                        HP.put(c.role, Math.max(0, hp(c.role) - 40));
                        o.u8(4).u32(c.role.id).u8(1).u8(41).u32(hp(c.role));
                    }
                    r.send(1511, o);
                    if (npc.hp == 0) {
                        npc.hp = Npc.FULL_HP;
                        known.computeIfAbsent(c, k -> new HashSet<>()).remove(npc.id);
                        CharacterArea.Holdings h = CharacterArea.of(c.role);
                        h.money += 5;
                        r.send(1582, new GameServer.Out().u64(h.money).u64(30));
                        // 1528 a tip: [u8 mode][u8 0][u8 style][u8 align 0][u16 len][text][u8 seconds][u8 icon][u16 offset][u8 0]
                        byte[] tip = ("击败了" + npc.name).getBytes("UTF-8");
                        r.send(1528, new GameServer.Out().u8(0).u8(0).u8(0).u8(0).u16(tip.length).bytes(tip).u8(3).u8(0).u16(0).u8(0));
                        // 1756 the hero's buffs: [u8 n]{[u32 id][u16 level][description][u8 stackable][u32 seconds][u16 len][effect]}
                        byte[] effect = "攻击+10%".getBytes("UTF-8");
                        r.send(1756, new GameServer.Out().u8(1).u32(1).u16(1).str8("战意").u8(0).u32(60).u16(effect.length).bytes(effect));
                    }
                }
                return true;
            }
            case 1649: { // revive (empty): full hp (1622) at the village's entrance (1650 [u16 x][u16 y][u8 1])
                if (c.role != null && hp(c.role) == 0) {
                    HP.remove(c.role);
                    c.role.x = 320;
                    c.role.y = 240;
                    r.send(1622, new GameServer.Out().u8(1).u8(41).u32(hp(c.role)));
                    r.send(1650, new GameServer.Out().u16(c.role.x).u16(c.role.y).u8(1));
                }
                return true;
            }
            case 1302: {
                int channel = in.u8();
                in.u8();
                String target = in.utf8();
                String text = new String(in.bytes(u16(in)), "UTF-8");
                if (channel == 5 && !target.equals(c.role == null ? "" : c.role.name) && TradeArea.onLine(server, target) == null) {
                    r.error(0, target + "不在线");
                } else if (c.role != null) {
                    byte[] t = text.getBytes("UTF-8");
                    GameServer.Out message = new GameServer.Out().u8(1).u32(c.role.id).str8(c.role.name).u8(0).u8(channel)
                            .u16(t.length).bytes(t).u8(0);
                    if (channel != 5) {
                        r.send(1302, message);
                    }
                    // a private message reaches the target's client only (the sender's writes its own line), when a player holds it
                    GameServer.Role other = channel == 5 ? TradeArea.findRole(server, target) : null;
                    if (other != null && other != c.role && TradeArea.online(TradeArea.holder(other), other)) {
                        TradeArea.send(TradeArea.holder(other), 1302, message);
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * The characters entering the hero's view (in full; by position only when one walked in, the
     * client then asks who it is, 1639), stepping in it or leaving it (state 1), as one 1511 (a title, 1874). Called
     * for 1510 and when the hero arrives on a map (1504); a character's first arrival also brings
     * the guide and the notices.
     */
    static void arrive(GameServer.Client c, GameServer.Reply r) throws IOException {
        if (greeted.add(c.role)) {
            // a character's first arrival: the guide (1966), the notice (1687), an announcement (1702)
            String[] steps = {"点击地图行走，拖动可连续移动", "点击村长与他交谈", "点击左下角聊天框发言"};
            GameServer.Out guide = new GameServer.Out().u32(1).u8(0).u8(steps.length);
            for (int i = 0; i < steps.length; i++) {
                guide.u32(i + 1).u32(1).u32(0).u32(0).u32(0).u32(50001).str8(steps[i]);
            }
            r.send(1966, guide);
            byte[] text = "新手村开放，欢迎各位少侠！".getBytes("UTF-8");
            r.send(1687, new GameServer.Out().u16(1).str8("公告").u8(1).u8(0).u16(text.length).bytes(text));
            byte[] news = (c.role.name + "来到了新手村").getBytes("UTF-8");
            r.send(1702, new GameServer.Out().u16(0).u16(news.length).bytes(news));
        }
        Set<Integer> seen = known.computeIfAbsent(c, k -> new HashSet<>());
        GameServer.Out o = new GameServer.Out(), titles = null;
        int count = 0;
        for (Npc npc : NPCS) {
            boolean was = seen.contains(npc.id);
            // a hostile one wanders to and fro: a step while out of the hero's view, half a step in it
            boolean moved = npc.step != 0 && !inView(c.role, npc), stepped = npc.step != 0 && !moved;
            if (moved) {
                npc.x = npc.x == npc.x0 ? npc.x0 + npc.step : npc.x0;
            } else if (stepped) {
                npc.x = npc.x == npc.x0 + npc.step ? npc.x0 + npc.step * 3 / 2 : npc.x0 + npc.step;
            }
            boolean now = inView(c.role, npc);
            if (now && !was && moved) {
                // its hp too: a client that still holds it (gone, 1511 state 1) takes it as alive again
                npcUpdate(o, npc, 2 | 4 | 8, npc.hostile ? 4 | 8 : 0);
            } else if (now && was && stepped) {
                npcUpdate(o, npc, 2, 0);
            } else if (now && !was) {
                npcUpdate(o, npc, 1 | 2 | 4 | 8 | 16, npc.hostile ? 4 | 8 : 0);
                seen.add(npc.id);
                // its title (1874): [u32 id][u8 n]{[u8 index][u16 value][title][u32 colour][u32 outline colour]}
                titles = npc.title == null ? titles : new GameServer.Out().u32(npc.id).u8(1).u8(1).u16(1).str8(npc.title).u32(0xffcc00).u32(0);
            } else if (!now && was) {
                npcUpdate(o, npc, 8, 1);
                seen.remove(npc.id);
            } else {
                continue;
            }
            count++;
        }
        if (count > 0) {
            r.send(1511, new GameServer.Out().u8(count).bytes(o.buf.toByteArray()));
        }
        if (titles != null) {
            r.send(1874, titles);
        }
    }

    static boolean inView(GameServer.Role role, Npc npc) {
        return role.mapId == npc.map && Math.abs(npc.x - role.x) <= VIEW_X && Math.abs(npc.y - role.y) <= VIEW_Y;
    }

    /** The hero's hp as this area keeps it (full: 100 + 20 per level, as on entering). */
    static int hp(GameServer.Role role) {
        return HP.getOrDefault(role, 100 + 20 * role.level);
    }

    static Npc npc(int id) {
        for (Npc npc : NPCS) {
            if (npc.id == id) {
                return npc;
            }
        }
        return null;
    }

    static int u16(GameServer.In in) {
        return in.u8() << 8 | in.u8();
    }

    /**
     * NPC.applyUpdate: [u8 type][u32 id], bit 1 [name][u8 kind][u8 flags: 8 can be picked][u8 level][u8 camp], bit 2
     * [u16 x][u16 y][u8 dir], bit 4 [u8 n]{[u8 key][u32]} (41 hp, 42 max hp), bit 8 [u32 state], bit 16 its look (appearance).
     */
    static GameServer.Out npcUpdate(GameServer.Out o, Npc npc, int type, int state) {
        o.u8(type).u32(npc.id);
        if ((type & 1) != 0) {
            o.str8(npc.name).u8(npc.hostile ? 1 : 0).u8(8).u8(npc.level).u8(npc.hostile ? 2 : 0);
        }
        if ((type & 2) != 0) {
            o.u16(npc.x).u16(npc.y).u8(0);
        }
        if ((type & 4) != 0) {
            o.u8(2).u8(41).u32(npc.hp).u8(42).u32(Npc.FULL_HP);
        }
        if ((type & 8) != 0) {
            o.u32(state);
        }
        return (type & 16) != 0 ? appearance(o, npc.hostile ? FOE_LOOK : FRIEND_LOOK) : o;
    }

    /** NPC.readAppearance: [u8 n]{[u8 part][u8 1][u8 4][u32 resource id]}. */
    static GameServer.Out appearance(GameServer.Out o, int[] look) {
        o.u8(look.length);
        for (int i = 0; i < look.length; i++) {
            o.u8(i).u8(1).u8(4).u32(look[i]);
        }
        return o;
    }

    /** Which tile stands at (col, row): walls round the edge, a pond, roads through the start point. */
    static int tileAt(int map, int col, int row) {
        if (col == 0 || row == 0 || col == COLS - 1 || row == ROWS - 1) {
            return 3;
        }
        if (col >= 14 * map + 20 && col < 14 * map + 30 && row >= 22 && row < 30) {
            return 2;
        }
        return row == 15 || col == 20 ? 1 : 0;
    }

    /** The blob of a resource id: [u32 id][u16 version][u8 0 (not packed)][2 skipped][body]; null for ids this world has none of. */
    static byte[] resource(int id) throws IOException {
        GameServer.Out o = new GameServer.Out().u32(id).u16(1).u8(0).u16(0);
        int kind = id >>> 28, map = id & 0xffff;
        if (kind == 1) {
            mapFile(o, map);
        } else if (kind == 5 && map < MAP_NAMES.length) {
            // a map's world map, WorldMap.readFrom's block: [u8 type 1][u16 map][name][u32 the map file][u16 n]{[u8 flags]
            // [u16 id][label][u16 x][u16 y][u8 frame]}: the map's characters where they stand at first; type 1 (not 2)
            // has WorldMap.advanceLoad load the map's key table and the marker sets too
            GameServer.Out points = new GameServer.Out();
            int n = 0;
            for (Npc npc : NPCS) {
                if (npc.map == map) {
                    points.u8(npc.hostile ? 1 : 0).u16(npc.id - 50000).str8(npc.name).u16(npc.x0).u16(npc.y).u8(0);
                    n++;
                }
            }
            o.u8(1).u16(map).str8(MAP_NAMES[map]).u32(0x10000000 | map).u16(n).bytes(points.buf.toByteArray());
        } else if (kind == 2) {
            // keys loaded whole (empty payload), from the last: the tile images, the sprites' parts, then the sprites; no aux keys
            o.u8(3 + PARTS.length).u32(FIGURE).u8(0).u8(0).u8(0).u32(BEAST).u8(0).u8(0).u8(0);
            for (int[] part : PARTS) {
                o.u32(part[0]).u8(0).u8(0).u8(0);
            }
            o.u32(TILES | map).u8(0).u8(0).u8(0).u8(0);
        } else if (kind == 0 && (id & 0xff00) == TILES) {
            mip(o, 1, TILE * TILE_COLORS.length, TILE, TILE_COLORS, (f, x, y) -> x / TILE);
        } else if (id - UI_SETS >= 0 && id - UI_SETS < UI_FRAMES.length) {
            // dark squares in three shades of the set's own colour, a frame each
            int c = id * 0x9e3779b1 & 0x3f3f3f, n = id - UI_SETS;
            mip(o, UI_FRAMES[n], n == 24 ? 8 : 16, n == 24 ? 12 : 16, new int[] {0, 0x202020 + c, 0x404040 + c, 0x606060 + c},
                    (f, x, y) -> 1 + f % 3);
        } else if (id == UI_SETS + UI_FRAMES.length) {
            // the selection cursor's frames: a hollow square of side 40, yellow then white
            mip(o, 2, 40, 40, new int[] {-1, 0xffe040, 0xffffff}, (f, x, y) -> x < 2 || y < 2 || x > 37 || y > 37 ? 1 + f : 0);
        } else if (id == (UI_SETS | 0xA0000000)) {
            cursor(o);
        } else if (id == EFFECTS) {
            effects(o);
        } else if (id == EFFECTS + 0x10000000) {
            // two keys, loaded from the last: the effects' MIP, then its ASD
            o.u8(2).u32(MARKERS[2][0]).u8(0).u8(0).u8(0).u32(MARKERS[2][1]).u8(0).u8(0).u8(0).u8(0);
        } else if (marker(id) != null) {
            markers(o, id, marker(id));
        } else if (id == FIGURE || id == BEAST) {
            sprite(o, id == FIGURE ? 0 : 3, id == FIGURE ? FIGURE_FRAMES : BEAST_FRAMES);
        } else if (id - PARTS[0][0] >= 0 && id - PARTS[0][0] < PARTS.length) {
            int[] part = PARTS[id - PARTS[0][0]];
            mip(o, 1, part[1], part[2], new int[] {0, part[3]}, (f, x, y) -> 1);
        } else if (kind == 0) {
            // anything else: one solid square in a colour of its own
            mip(o, 1, 24, 24, new int[] {0, 0x404040 | id * 0x9e3779b1 & 0xffffff}, (f, x, y) -> 1);
        } else {
            return null;
        }
        return o.buf.toByteArray();
    }

    static int[] marker(int id) {
        for (int[] m : MARKERS) {
            if (m[0] == id || m[1] == id) {
                return m;
            }
        }
        return null;
    }

    /**
     * A marker set: its MIP (2 frames of side 2 * m[2] in MARKER_COLORS) or its ASD, ASD.load's body:
     * [u8 flags 2: narrow, no pixel tables][u8 2 frames][u8 1 part] the part [u32 the MIP][u8 level 0]
     * [u8 flip mask 0][u8 2 commands]{[u8 the MIP's frame]}, then per frame [u8 1 sub-frame]
     * [4 bounds][u8 1 command][u8 length][command][x][y]: frame f draws command f centred on the point.
     */
    static void markers(GameServer.Out o, int id, int[] m) throws IOException {
        if (id == m[1]) {
            mip(o, 2, 2 * m[2], 2 * m[2], MARKER_COLORS, (f, x, y) -> f);
            return;
        }
        o.u8(2).u8(2).u8(1).u32(m[1]).u8(0).u8(0).u8(2).u8(0).u8(1);
        for (int f = 0; f < 2; f++) {
            o.u8(1).u8(-m[2]).u8(-m[2]).u8(m[2]).u8(m[2]).u8(1).u8(1).u8(f).u8(-m[2]).u8(-m[2]);
        }
    }

    /**
     * The selection cursor's ASD (as the markers'): 16 frames, each two sub-frames of 4 ticks that
     * draw the cursor MIP's frames 0 and 1 in turn at the frame's top left, so it blinks.
     */
    static void cursor(GameServer.Out o) {
        o.u8(2).u8(16).u8(1).u32(UI_SETS + UI_FRAMES.length).u8(0).u8(0).u8(2).u8(0).u8(1);
        for (int f = 0; f < 16; f++) {
            o.u8(2).u8(0).u8(0).u8(40).u8(40);
            for (int sub = 0; sub < 2; sub++) {
                o.u8(1).u8(4).u8(sub).u8(0).u8(0);
            }
        }
    }

    /**
     * A character's sprite, ASD.load's body: [u8 flags 2: narrow, no pixel tables][u8 frames][u8 3 parts], each part
     * PARTS[first + i]: [u32 its MIP][u8 level 0][u8 flip mask 0x40][u8 2 commands]{[u8 its frame 0], [u8 0x40 the same
     * turned]}, then per frame [u8 1 sub-frame][4 bounds][u8 n commands][u8 length]{[u8 command][x][y]}.
     */
    static void sprite(GameServer.Out o, int first, int[][] frames) {
        o.u8(2).u8(frames.length).u8(3);
        for (int i = first; i < first + 3; i++) {
            o.u32(PARTS[i][0]).u8(0).u8(0x40).u8(2).u8(0).u8(0x40);
        }
        for (int[] f : frames) {
            o.u8(1).u8(f[0]).u8(f[1]).u8(f[2]).u8(f[3]).u8((f.length - 4) / 3).u8(1);
            for (int i = 4; i < f.length; i++) {
                o.u8(f[i]);
            }
        }
    }

    /**
     * SpecialEffect.load's body: [u8 0][u16 25] effects 0 to 24, each an 8-byte header [u8 flags 8:
     * on the character, raised half its height][u8 0][u8 20 frames][3 offsets 0][u8 0][u8 parts] and its
     * parts [u8 7][u8 2: an ASD][u8 from frame 0][u8 for 20][u8 layer 5, over all][u8 facings 15]
     * [u8 the ASD's index][u8 its frame]; the death's (Const.effectId 24, red) and the
     * level-up's (3, yellow) have one, the others none. Then [u8 1] the ASD [u32 id][u8 level 0][u8 0].
     */
    static void effects(GameServer.Out o) {
        o.u8(0).u16(25);
        for (int i = 0; i < 25; i++) {
            boolean used = i == 24 || i == 3;
            o.u8(8).u8(0).u8(20).u8(0).u8(0).u8(0).u8(0).u8(used ? 1 : 0);
            if (used) {
                o.u8(7).u8(2).u8(0).u8(20).u8(5).u8(15).u8(0).u8(i == 3 ? 1 : 0);
            }
        }
        o.u8(1).u32(MARKERS[2][0]).u8(0).u8(0);
    }

    /** MAP.load's body: one tile set, one layer of plain tiles whose flags block water and walls. */
    static void mapFile(GameServer.Out o, int map) {
        o.u8(TILE).u8(TILE).bytes(new byte[3]).u8(0);
        // tile set: [u32 resource][u8 frame][u8 pixel format][u8 n]{[u8 tile in frame][u8 transform]}
        o.u8(1).u8(TILE_COLORS.length).u32(TILES | map).u8(0).u8(0).u8(TILE_COLORS.length);
        for (int i = 0; i < TILE_COLORS.length; i++) {
            o.u8(i).u8(0);
        }
        // no cells, no animated tiles; one layer scrolled with the view
        o.u8(0).u8(0).u8(0).u8(0).u8(1).u16(COLS).u16(ROWS).u8(128).u8(128);
        for (int pass = 0; pass < 2; pass++) {
            for (int row = 0; row < ROWS; row++) {
                for (int col = 0; col < COLS; col++) {
                    int t = tileAt(map, col, row);
                    o.u8(pass == 1 ? t : t >= 2 ? 0x1e : 0);
                }
            }
        }
        // no references, sprite records or overlay records
        o.u8(0).u16(0).bytes(new byte[6]).u16(0).bytes(new byte[5]);
    }

    interface Pixels {
        int at(int frame, int x, int y);
    }

    /** MIP.load's body of frames w x h (w, h < 256) with a palette (-1 is transparent): each frame is the IDAT chunk of an indexed PNG. */
    static void mip(GameServer.Out o, int frames, int w, int h, int[] colors, Pixels pixels) throws IOException {
        int depth = colors.length > 4 ? 4 : colors.length > 2 ? 2 : 1;
        o.u8(4).u8(frames).u8(colors.length).u8(1).u8(1);
        for (int f = 0; f < frames; f++) {
            o.u8(w).u8(h);
        }
        byte[] header = chunk("IHDR", new GameServer.Out().u32(w).u32(h).u8(depth).u8(3).u8(0).u8(0).u8(0), true);
        for (int f = 0; f < frames; f++) {
            o.bytes(header);
        }
        GameServer.Out palette = new GameServer.Out(), alpha = new GameServer.Out();
        for (int c : colors) {
            palette.u8(c >> 16).u8(c >> 8).u8(c);
            alpha.u8(c == -1 ? 0 : 255);
        }
        o.bytes(palette.buf.toByteArray()).bytes(chunk("PLTE", palette, true));
        o.bytes(alpha.buf.toByteArray()).bytes(chunk("tRNS", alpha, true));
        o.u32(0);
        for (int f = 0; f < frames; f++) {
            frame(o, f, w, h, depth, pixels);
        }
    }

    /** One frame: [u24 length][the IDAT chunk of its rows]. */
    static void frame(GameServer.Out o, int f, int w, int h, int depth, Pixels pixels) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            int bits = 0, n = 0;
            for (int x = 0; x < w; x++) {
                bits = bits << depth | pixels.at(f, x, y);
                if ((n += depth) == 8) {
                    raw.write(bits);
                    bits = n = 0;
                }
            }
            if (n > 0) {
                raw.write(bits << 8 - n);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[raw.size() + 64];
        int len = d.deflate(buf);
        byte[] z = new byte[len];
        System.arraycopy(buf, 0, z, 0, len);
        byte[] idat = chunk("IDAT", new GameServer.Out().bytes(z), false);
        o.u8(idat.length >> 16).u16(idat.length).bytes(idat);
    }

    /** A PNG chunk [u32 len][type][data][crc], or only its CRC when crcOnly. */
    static byte[] chunk(String type, GameServer.Out data, boolean crcOnly) {
        byte[] body = data.buf.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(body);
        GameServer.Out o = new GameServer.Out();
        if (!crcOnly) {
            o.u32(body.length).bytes(type.getBytes()).bytes(body);
        }
        return o.u32((int) crc.getValue()).buf.toByteArray();
    }
}
