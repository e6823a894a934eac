package BaseFunc;

import IxviLix.MainCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The screens the main menu opens for the system page and the activities: 1209 settings (the
 * server's settings page, 1887, one row each: a tap picks the next option, see Setting.choose;
 * then the auto-medicine, after-fight cure, GM question, help, network type and safe-lock dialogs), 1241 the activity
 * calendar (asked with 1740, answered by 1741 and 1969) and 1217 the battlefields with the
 * rankings and rewards (asked with 1716; a tap on a field signs up for it, 1718 [u16 id]). The
 * back key goes back to the screen below.
 */
public final class SystemScreens {
    public static final int SETTINGS = 1209, CALENDAR = 1241, FIELDS = 1217;
    /** The dialogs under the settings rows: their labels and text-input modes. */
    static final String[] dialogs = {"自动吃药", "战后治疗", "GM问题", "游戏帮助", "网络类型", "激活安全锁", "解除安全锁", "关闭安全锁"};
    static final int[] dialogModes = {16, 21, 12, 37, 17, 30, 32, 33};
    /** The screen record the request was last sent for, so a rebuild does not ask again. */
    static GameSystem.state requested;

    /** Sends the request of the screen on top the first time, then handles its taps and keys. */
    public static boolean update(GameSystem game) {
        GameSystem.state s = GameSystem.currentScreen;
        if (s.id != SETTINGS && s.id != CALENDAR && s.id != FIELDS) {
            return false;
        }
        if (s != requested && GameSystem.connection != null && s.id != SETTINGS) {
            requested = s;
            GameSystem.connection.sendPacket(s.id == CALENDAR ? 1740 : 1716, null);
        }
        if (MainCanvas.isKeyHeld(262144)) {
            game.goBack();
            return true;
        }
        int row = -1;
        for (int i = 0, n = rows(s.id).length; i < n; i++) {
            if (MainCanvas.releasedIn(40, top(i), GameSystem.screenWidth - 40, top(i + 1) - 2)) {
                row = i;
            }
        }
        int settings = GameSystem.settings == null ? 0 : GameSystem.settings.length;
        if (row < 0 || s.id == CALENDAR) {
            return true;
        } else if (s.id == FIELDS) {
            if (GameSystem.hero.battleFields != null && row < GameSystem.hero.battleFields.length) {
                int id = GameSystem.hero.battleFields[row].id;
                GameSystem.connection.sendPacket(1718, new byte[] {(byte) (id >> 8), (byte) id});
            }
        } else if (row < settings) {
            Setting setting = GameSystem.settings[row];
            if (setting.optionCount > 0) {
                setting.choose((setting.selectedIndex + 1) % setting.optionCount);
                GameSystem.settingSelections[row] = setting.selectedIndex;
            }
        } else {
            open(game, dialogModes[row - settings], null);
        }
        return true;
    }

    /**
     * Shows the Android dialog of a text-input mode with its data on the UI thread, a popup the back
     * key closes as its return button does (MainCanvas); the help page (37) opens the help host's
     * page in its web view.
     */
    static void open(final GameSystem game, final int mode, final byte[] data) {
        GameSystem.inputActive = GameSystem.popupOpen = true;
        GameSystem.activityHolder.getHandler().post(new Runnable() {
            public void run() {
                TextInput input = new TextInput(game, null, mode, data, IxviLix.SwordMIDlet.canvas);
                game.currentPanel = input;
                GameSystem.activityHolder.getActivity().setContentView(input.contentView);
                if (mode == 37) {
                    ((android.webkit.WebView) input.findView("id.webView")).loadUrl("http://" + DebugInfo.host() + "/help");
                }
            }
        });
    }

    /** The rows of the screen: each setting with its option, the dialogs; the activities; the fields and the ranking. */
    static String[] rows(int id) {
        SkyVector rows = new SkyVector();
        Hero hero = GameSystem.hero;
        if (id == SETTINGS) {
            for (int i = 0; GameSystem.settings != null && i < GameSystem.settings.length; i++) {
                Setting s = GameSystem.settings[i];
                rows.add(s.name + (s.optionCount > 0 ? "：" + s.optionNames[s.selectedIndex] : ""));
            }
            for (int i = 0; i < dialogs.length; i++) {
                rows.add(dialogs[i]);
            }
        } else if (id == CALENDAR) {
            SkyVector[] lists = {GameSystem.activityList, GameSystem.eventList};
            for (int l = 0; l < lists.length; l++) {
                for (int i = 0; lists[l] != null && i < lists[l].size; i++) {
                    Activity a = (Activity) lists[l].items[i];
                    rows.add(a.title + "  " + a.name + "  " + status(a.id));
                }
            }
        } else {
            for (int i = 0; hero.battleFields != null && i < hero.battleFields.length; i++) {
                BattleField f = hero.battleFields[i];
                rows.add(f.name + "  " + f.minLevel + "-" + f.maxLevel + "级  " + f.currentCount + "/" + f.maxCount
                        + (f.open ? "" : "  (等级不符)"));
            }
            rows.add(hero.battleTitle + "  " + hero.battleScore + "  今日 " + hero.usedCount + "/" + hero.maxCount + "  排名 "
                    + hero.rankValue + "  成就 " + hero.achievementPoints);
            RewardData[] rewards = {hero.dailyReward, hero.weeklyReward};
            for (int i = 0; i < rewards.length; i++) {
                if (rewards[i] != null && rewards[i].items[0] != null) {
                    rows.add((i == 0 ? "日榜 " + hero.dailyRank : "周榜 " + hero.weeklyRank) + "  奖励 "
                            + rewards[i].items[0].itemName + " x" + rewards[i].amounts[0]);
                }
            }
        }
        String[] out = new String[rows.size];
        for (int i = 0; i < out.length; i++) {
            out[i] = (String) rows.items[i];
        }
        return out;
    }

    /** Today's state of activity id from the 1969 list, "" when none. */
    static String status(int id) {
        for (int i = 0; GameSystem.activityStatusList != null && i < GameSystem.activityStatusList.size; i++) {
            Activity a = (Activity) GameSystem.activityStatusList.items[i];
            if (a.priority == id) {
                return a.description;
            }
        }
        return "";
    }

    static int top(int row) {
        return 40 + row * (GameSystem.lineHeight + 12);
    }

    /** The screen on top: a frame with one row per entry. */
    public static void draw(Graphics g) {
        int id = GameSystem.currentScreen.id;
        if (id != SETTINGS && id != CALENDAR && id != FIELDS) {
            return;
        }
        String[] rows = rows(id);
        int w = GameSystem.screenWidth;
        g.setClip(0, 0, w, GameSystem.screenHeight);
        g.setColor(0);
        g.fillRect(20, 20, w - 40, top(rows.length) + 10);
        BigUIGame.drawFrame(g, 20, 20, w - 40, top(rows.length) + 10, 0, 4, 0);
        g.setFont(GameSystem.defaultFont);
        for (int i = 0; i < rows.length; i++) {
            BigUIGame.drawPanelBackground(g, 40, top(i), w - 80, top(i + 1) - top(i) - 2, 0, false);
            g.setColor(16777215);
            g.drawString(rows[i], 50, top(i) + 6, 20);
        }
    }
}
