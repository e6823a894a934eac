package stubs.gameserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game-server stand-in's answers for the activity calendar, the battlefields with the rankings
 * and rewards, and the GM questions (part of the stand-in for the game's server, see GameServer).
 * The calendar and the battlefields are this world's; the sign-ups, the battle scores and the GM
 * questions are kept per character (role id).
 */
final class EventArea {
    /** The calendar: id, title, text, category (1 activity, 2 event), timed (1) or all day (0), opening hour, hours open, minimum level. */
    static final Object[][] ACTIVITIES = {
            {1, "每日签到", "每天登录可领取奖励", 1, 0, 0, 24, 0},
            {2, "夜战", "晚上八点开启的阵营战", 1, 1, 20, 2, 10},
            {3, "新春庆典", "节日期间打怪掉落红包", 2, 0, 0, 24, 0},
    };
    /** The battlefields: id, name, minimum level, maximum level, reward (honour), places. */
    static final Object[][] FIELDS = {
            {1, "古战场", 1, 30, 100, 20},
            {2, "天梯", 20, 60, 300, 10},
    };
    /** The battlefield each character signed up for. */
    static final Map<Integer, Integer> signUps = new HashMap<>();
    /** The GM questions of each character, "type|text", oldest first. */
    static final Map<Integer, List<String>> questions = new HashMap<>();

    private EventArea() {
    }

    static boolean handle(GameServer server, GameServer.Client c, int cmd, GameServer.In in, GameServer.Reply r) throws IOException {
        if (cmd != 1740 && cmd != 1716 && cmd != 1718 && cmd != 1841) {
            return false;
        }
        if (c.role == null) {
            r.error(1, "请先进入游戏");
            return true;
        }
        switch (cmd) {
            case 1740: // the activity calendar (empty) -> 1741 the list, 1969 today's state of each
                calendar(r);
                break;
            case 1718: { // sign up for a battlefield: [u16 id]
                int id = in.u8() << 8 | in.u8();
                Object[] f = field(id);
                if (f == null || c.role.level < (int) f[2] || c.role.level > (int) f[3]) {
                    r.error(1, "等级不符，无法报名");
                    break;
                }
                if (id != signUps.getOrDefault(c.role.id, 0) && count(id) >= (int) f[5]) {
                    r.error(1, "名额已满");
                    break;
                }
                signUps.put(c.role.id, id);
                r.info("报名成功：" + f[1]);
                fields(server, r, c.role);
                break;
            }
            case 1716: // the battlefields and rankings (empty)
                fields(server, r, c.role);
                break;
            default: { // 1841 GM question: [u8 type][u16 len][UTF-16 text]
                int type = in.u8();
                String text = new String(in.bytes(in.u8() << 8 | in.u8()), StandardCharsets.UTF_16);
                if (text.isEmpty()) {
                    r.error(1, "请输入内容");
                    break;
                }
                questions.computeIfAbsent(c.role.id, k -> new ArrayList<>()).add(type + "|" + text);
                r.info("您的问题已提交，客服会尽快答复");
            }
        }
        return true;
    }

    /**
     * 1741: [u16 len][title][u8 n]{activity}; an activity (Activity.read) is [u16 id][title]
     * [u16 len][text][u8 category][u8 timed][u32 duration][u16 priority][u16 0][u16 len][condition];
     * the condition (Basic.checkCondition type 5) asks for a level (attribute 45) of at least the
     * minimum. 1969: [u8 n]{[u16 priority][title][u16 len][text][description]} with whether each
     * is open now by the server's clock (no list of timed activities follows, so none is replaced).
     */
    private static void calendar(GameServer.Reply r) throws IOException {
        byte[] title = "活动日历".getBytes(StandardCharsets.UTF_8);
        GameServer.Out list = new GameServer.Out().u16(title.length).bytes(title).u8(ACTIVITIES.length);
        GameServer.Out state = new GameServer.Out().u8(ACTIVITIES.length);
        int hour = LocalTime.now().getHour();
        for (Object[] a : ACTIVITIES) {
            int id = (int) a[0], from = (int) a[5], hours = (int) a[6];
            byte[] text = ((String) a[2]).getBytes(StandardCharsets.UTF_8);
            list.u16(id).str8((String) a[1]).u16(text.length).bytes(text).u8((int) a[3]).u8((int) a[4])
                    .u32(hours * 3600).u16(id).u16(0);
            if ((int) a[7] > 0) {
                list.u16(7).u8(5).u8(1).u8(45).u32((int) a[7]);
            } else {
                list.u16(0);
            }
            boolean open = (hour - from + 24) % 24 < hours;
            state.u16(id).str8((String) a[1]).u16(text.length).bytes(text)
                    .str8(hours == 24 ? "全天开放" : String.format("%02d:00-%02d:00 %s", from, (from + hours) % 24, open ? "进行中" : "未开始"));
        }
        r.send(1741, list);
        r.send(1969, state);
    }

    /**
     * 1717: [u16 score][title][u8 n]{[u16 id][name][u8 open][u16 min level][u16 max level][u32 reward]
     * [u16 signed up][u16 places]}; 2012 the day's battles and 2016 the seconds to the next; 1897 the character's place among all by level, 1902 its
     * achievement points, 2019 the daily (2) and weekly (1) rank with [u8 1][u16 amount][u32 item]
     * [name][u16 icon][u8 count] and [u8 0], 2023 the reward of each place [u16 n]{[u16 amount][item]}.
     */
    private static void fields(GameServer server, GameServer.Reply r, GameServer.Role role) throws IOException {
        int signedUp = signUps.getOrDefault(role.id, 0);
        GameServer.Out o = new GameServer.Out().u16(signedUp == 0 ? 0 : 10).str8(signedUp == 0 ? "未报名" : "已报名")
                .u8(FIELDS.length);
        for (Object[] f : FIELDS) {
            int id = (int) f[0];
            o.u16(id).str8((String) f[1]).u8(role.level >= (int) f[2] && role.level <= (int) f[3] ? 1 : 0)
                    .u16((int) f[2]).u16((int) f[3]).u32((int) f[4]).u16(count(id)).u16((int) f[5]);
        }
        r.send(1717, o);
        // 2012 (Hero.readChallenge): [u8 used][u8 max][u8 n]{[u16 field][u8 signed up][u8 places]}: one battle a day
        GameServer.Out today = new GameServer.Out().u8(signedUp == 0 ? 0 : 1).u8(1).u8(FIELDS.length);
        for (Object[] f : FIELDS) {
            today.u16((int) f[0]).u8(count((int) f[0])).u8((int) f[5]);
        }
        r.send(2012, today);
        // 2016: [u32 seconds] until the next battle, at 20:00 by the server's clock
        r.send(2016, new GameServer.Out().u32((20 * 3600 - LocalTime.now().toSecondOfDay() + 86400) % 86400));
        int place = 1;
        for (GameServer.Account a : server.accounts.values()) {
            for (GameServer.Role other : a.roles) {
                place += other.level > role.level || other.level == role.level && other.id < role.id ? 1 : 0;
            }
        }
        r.send(1897, new GameServer.Out().u32(place));
        r.send(1902, new GameServer.Out().u32(signedUp == 0 ? 0 : 10));
        for (int type = 2; type >= 1; type--) {
            r.send(2019, reward(new GameServer.Out().u8(type).u16(place).u8(1), place <= 3 ? 2 : 1).u8(0));
        }
        GameServer.Out rewards = new GameServer.Out().u16(3);
        for (int p = 1; p <= 3; p++) {
            reward(rewards, 4 - p);
        }
        r.send(2023, rewards);
    }

    /** [u16 amount][u32 item][name][u16 icon][u8 count] of the world's first item. */
    private static GameServer.Out reward(GameServer.Out o, int count) {
        return o.u16(count).u32(1).str8(GameServer.ITEM_NAMES[1]).u16(1).u8(count);
    }

    private static Object[] field(int id) {
        for (Object[] f : FIELDS) {
            if ((int) f[0] == id) {
                return f;
            }
        }
        return null;
    }

    private static int count(int field) {
        int n = 0;
        for (int id : signUps.values()) {
            n += id == field ? 1 : 0;
        }
        return n;
    }
}
