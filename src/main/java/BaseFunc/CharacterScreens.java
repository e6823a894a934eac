package BaseFunc;

import IxviLix.MainCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The character screens the main menu opens: 1131 character info (Const.profileTabs: attributes, money, the title),
 * 1127 bag and equipment, 1122 the task list, 1124 a task's detail, 1158 crafting, 1178 the
 * mounts (1766 [u32 mount][u8 bag][u8 slot] feeds the chosen one a chosen stack of the bags), 1254 the artifacts, 1256 the magic treasures (1907; 1911 [u32 treasure][u8 on] puts one
 * to use or away), 1258 the goals (2027; 2029 [u32 goal] takes a reached goal's reward) and 1260
 * the warehouse (1678; 1676 [u8 bag][u8 slot] stores a stack, 1675 [u8 warehouse slot] takes it
 * back); 1154 refines the bag item 精炼 was chosen on, in sendItemOp's layout: 1655 its preview, 1657 refines
 * (the result, 1658, shows on the screen, GameSystem.produceScreen).
 * 1262 the hero's skills (1594; 1592 [u32 skill] a skill's detail, 1593; 设置快捷键 puts one on the
 * first shortcut slot, which a tap on a hostile character uses) and 1264 the skill shop (1596
 * [u16 npc], 1597; 1598 [u16 shop][u32 skill] learns one, 1599). Opening one asks the server for its data (1621 info, 1578 bags
 * and equipment, 1746 tasks, 1519 [u16 task] detail, 1631 [u16 npc] formulas, 1762 mounts and 1578, 1253
 * artifacts; a chosen formula's preview 1651 [u16 formula], crafting it 1633 [u16 formula]
 * [u8 option], riding 1764 [u32 mount][u8 on], an artifact on or off 1988 [u8 bag][u8 slot]
 * [u8 artifact slot]);
 * the item operations go out through NetWorkManager.sendItemOp (1569 use, 1571 drop, 1573 equip
 * or, with mode 1, unequip), 1572 sorts a bag and 1521 [u16 task][u8 1 accept | 2 hand in] acts
 * on a task; 1126 and 1123 list the bag and the tasks to pick one for the chat's link (the chat dialog
 * opens again with it). The answers land in GameSystem.hero through PacketDispatcher. The screens are drawn
 * over the map with the UI blocks (ListView rows, ItemTooltip, Button); a tap acts through
 * Panel.pressedCode.
 */
public final class CharacterScreens {
    /** The bag (Const.bagTypeNames' 灵) the artifacts come from and go back to. */
    static final int ARTIFACT_BAG = 4;
    public static final int INFO = 1131, BAG = 1127, TASKS = 1122, TASK = 1124, CRAFT = 1158, MOUNTS = 1178, ARTIFACTS = 1254,
            TREASURES = 1256, GOALS = 1258, WAREHOUSE = 1260, SKILLS = 1262, SKILL_SHOP = 1264, REFINE = 1154,
            PICK_ITEM = 1126, PICK_TASK = 1123;
    /** The screen record the request was last sent for, so a rebuild does not ask again. */
    static GameSystem.state requested;
    /** The task the task's detail (TASK) shows, chosen on the list. */
    static Hero.Task shownTask;

    /** Whether the screen is one of these (a task's detail once a task is chosen). */
    private static boolean shows(GameSystem game, GameSystem.state s) {
        return s.id == INFO || s.id == BAG || s.id == TASKS || s.id == CRAFT || s.id == MOUNTS || s.id == ARTIFACTS
                || s.id == TREASURES || s.id == GOALS || s.id == WAREHOUSE || s.id == SKILLS || s.id == SKILL_SHOP
                || s.id == REFINE || s.id == PICK_ITEM || s.id == PICK_TASK || s.id == TASK && shownTask != null;
    }

    /** Sends the request of a character screen the first time its record is on top. */
    public static boolean update(GameSystem game) {
        GameSystem.state s = GameSystem.currentScreen;
        if (!shows(game, s)) {
            return false;
        }
        if (s != requested && GameSystem.connection != null && (s.id == CRAFT || s.id == REFINE)) {
            // the result of what it sends shows on it
            game.produceScreen = s;
            game.produceResult = null;
            game.producePreview = null;
        }
        if (s != requested && GameSystem.connection != null && s.id == REFINE) {
            requested = s;
            refine(game.item, true);
        } else if (s != requested && GameSystem.connection != null) {
            requested = s;
            int task = s.id == CRAFT || s.id == SKILL_SHOP ? game.npcId : shownTask == null ? 0 : shownTask.taskId;
            GameSystem.connection.sendPacket(s.id == INFO ? 1621 : s.id == BAG || s.id == PICK_ITEM ? 1578
                    : s.id == TASKS || s.id == PICK_TASK ? 1746 : s.id == TASK ? 1519
                    : s.id == CRAFT ? 1631 : s.id == MOUNTS ? 1762 : s.id == TREASURES ? 1907 : s.id == GOALS ? 2027 : s.id == WAREHOUSE ? 1678
                    : s.id == SKILLS ? 1594 : s.id == SKILL_SHOP ? 1596 : 1253,
                    s.id == TASK || s.id == CRAFT || s.id == SKILL_SHOP ? new byte[] {(byte) (task >> 8), (byte) task} : null);
            if (s.id == MOUNTS) {
                // and the bags, whose stacks it offers as food
                GameSystem.connection.sendPacket(1578, null);
            }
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
        if (!shows(game, s) || hero == null) {
            return false;
        }
        // Rebuilt when what it shows has changed: not every reply that changes the hero marks it.
        int shown = signature(s, hero);
        if (s.listViews == null || shown != s.count) {
            s.count = shown;
            build(s, hero);
            // the chosen row (101... in the first list, 201... in the second) shows chosen
            if (s.selectedIndex > 100 && s.selectedIndex < 300) {
                s.listViews[s.selectedIndex / 100 - 1].selectedIndex = s.selectedIndex % 100 - 1;
            }
        }
        // the font the text cache measures and draws with, so that all text is one size
        g.setFont(GameSystem.defaultFont);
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
        if (s.id == ARTIFACTS && (code == 12 || code == 13) && ((ItemTooltip) s.panel).content != null) {
            Item item = (Item) ((ItemTooltip) s.panel).content;
            if (code == 12 && s.selectedIndex < 200 && freeSlot(hero.artifacts) < hero.artifacts.length) {
                wearArtifact(item.bagIndex, item.slotIndex, freeSlot(hero.artifacts));
            } else if (code == 13 && s.selectedIndex > 200 && freeSlot(hero.itemSlots[ARTIFACT_BAG]) < hero.itemSlots[ARTIFACT_BAG].length) {
                wearArtifact(ARTIFACT_BAG, freeSlot(hero.itemSlots[ARTIFACT_BAG]), item.slotIndex);
            }
            ((ItemTooltip) s.panel).content = null;
            s.selectedIndex = 0;
        } else if (s.id == MOUNTS && code > 200) {
            // the food: its tooltip shows it
            ((ItemTooltip) s.panel).content = ((ListItem) s.listViews[1].items.items[code - 201]).payload;
        } else if ((s.id == SKILLS || s.id == SKILL_SHOP || s.id == TREASURES || s.id == MOUNTS) && code > 100) {
            s.selectedIndex = code;
        } else if ((s.id == SKILLS || s.id == SKILL_SHOP) && code >= 19) {
            Skill skill = s.selectedIndex > 100 ? (Skill) ((ListItem) s.listViews[0].items.items[s.selectedIndex - 101]).payload : null;
            if (code == 21) {
                game.openScreen(SKILL_SHOP);
            } else if (skill != null) {
                if (code == 19) {
                    inspect(game, skill);
                } else if (code == 20) {
                    shortcut(hero, skill);
                } else {
                    learn(game, skill);
                }
            }
            s.selectedIndex = 0;
        } else if (s.id == TREASURES && (code == 10 || code == 11) && s.selectedIndex > 100) {
            treasure(hero.fabaos[s.selectedIndex - 101], code == 10);
        } else if (s.id == WAREHOUSE && code > 100) {
            Item item = (Item) ((ListItem) s.listViews[code / 100 - 1].items.items[code % 100 - 1]).payload;
            if (code < 200) {
                store(item);
            } else {
                fetch(item);
            }
        } else if (s.id == GOALS && code > 100) {
            takeGoal(hero.goals[code - 101]);
        } else if (s.id == MOUNTS && (code == 10 || code == 11) && s.selectedIndex > 100) {
            ride(hero.mounts[s.selectedIndex - 101], code == 10);
        } else if (s.id == MOUNTS && code == 18 && s.selectedIndex > 100 && ((ItemTooltip) s.panel).content != null) {
            feed(hero.mounts[s.selectedIndex - 101], (Item) ((ItemTooltip) s.panel).content);
        } else if (s.id == CRAFT && code > 100) {
            Object chosen = ((ListItem) s.listViews[0].items.items[code - 101]).payload;
            if (chosen != null) {
                formula(game, (Build_formula) chosen);
            }
        } else if (s.id == CRAFT && code == 9 && game.buildFormula != null) {
            s.needsRefresh = true;
            // the last success goes, shown again only by this craft's (1634)
            game.craftResultVisible = false;
            craft(game.buildFormula, 0);
        } else if (s.id == REFINE && code == 9) {
            s.needsRefresh = true;
            // the last result goes, shown again only by this refine's (1658)
            game.produceResult = null;
            s.refresh();
            refine(game.item, false);
            // and its preview again, which names the level after the new one
            refine(game.item, true);
        } else if (s.id == INFO && code >= 14 && code <= 17) {
            game.openScreen(code == 14 ? TREASURES : code == 15 ? GOALS : code == 16 ? WAREHOUSE : SKILLS);
        } else if ((s.id == PICK_ITEM || s.id == PICK_TASK) && code > 100 && code < 200) {
            // the chat's link: the chosen item or task goes into the chat dialog opened again
            Object picked = ((ListItem) s.listViews[0].items.items[code - 101]).payload;
            if (s.id == PICK_ITEM) {
                game.selectedItem = (Item) picked;
            } else {
                game.selectedTask = (Hero.Task) picked;
                game.chatDraft += "/t" + game.selectedTask.title + "t/";
            }
            game.goBack();
            // the chat dialog that asked (public or private, with its target) opened again
            TextInput asked = game.currentPanel;
            int mode = asked == null ? 3 : asked.inputMode;
            SystemScreens.open(game, mode, mode == 4 ? Basic.toUtf8Bytes(asked.getInputText("id.inputName")) : null);
        } else if (s.id == TASKS && code > 100) {
            shownTask = (Hero.Task) ((ListItem) s.listViews[0].items.items[code - 101]).payload;
            game.openScreen(TASK);
        } else if (s.id == TASK && (code == 7 || code == 8)) {
            task(shownTask, code - 6);
        } else if (s.id == TASK && code == 9 && game.walkPathTo(shownTask.targetId)) {
            // 寻路: back on the map, the hero walks to the task's NPC (the tap is not one on the map)
            game.changeScreen(1100);
            MainCanvas.resetInput();
        } else if (code > 100 && code < 300) {
            // A bag row (101...) or an equipment row (201...) is chosen: the tooltip shows it.
            s.selectedIndex = code;
            ((ItemTooltip) s.panel).content = ((ListItem) s.listViews[code / 100 - 1].items.items[code % 100 - 1]).payload;
        } else if (code >= 300 && code < 300 + Const.bagTypeNames.length) {
            s.pageIndex = code - 300;
            s.selectedIndex = 0;
            if (s.panel != null) {
                ((ItemTooltip) s.panel).content = null;
            }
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
            } else if (code == 7) {
                game.item = item;
                game.openScreen(REFINE);
            }
            ((ItemTooltip) s.panel).content = null;
            s.selectedIndex = 0;
        }
        return true;
    }

    private static int signature(GameSystem.state s, Hero hero) {
        int sig = s.id * 31 + s.pageIndex * 7 + s.selectedIndex + (int) hero.money + hero.hp + hero.mp + hero.level;
        // every bag: the mount screen lists them all to choose a food from
        Item[][] shown = new Item[hero.itemSlots.length + 2][];
        System.arraycopy(hero.itemSlots, 0, shown, 2, hero.itemSlots.length);
        shown[0] = s.id == ARTIFACTS ? hero.artifacts : hero.equipSlots;
        shown[1] = hero.storage;
        for (int i = 0; i < shown.length; i++) {
            for (int j = 0; j < shown[i].length; j++) {
                sig = sig * 31 + (shown[i][j] == null ? 0 : System.identityHashCode(shown[i][j]) + shown[i][j].quantity);
            }
        }
        for (int i = 0; i < hero.attributes.length; i++) {
            sig = sig * 31 + hero.attributes[i];
        }
        for (int i = 0; i < hero.taskList.size; i++) {
            Hero.Task task = (Hero.Task) hero.taskList.items[i];
            sig = sig * 31 + System.identityHashCode(task) + task.state + (task.conditions == null ? 0 : 1);
        }
        GameSystem game = GameSystem.instance;
        sig = sig * 31 + System.identityHashCode(game.formulaSorts) + System.identityHashCode(game.producePreview)
                + (game.craftResultVisible ? 1 : 0) + System.identityHashCode(hero.mounts);
        sig = sig * 31 + hero.activeSkills.size * 7 + hero.passiveSkills.size * 3 + hero.secondarySkills.size
                + System.identityHashCode(game.skillShopList) + System.identityHashCode(hero.actionSlots[0] == null ? null : hero.actionSlots[0].skill)
                + System.identityHashCode(game.inspectedSkill == null ? null : game.inspectedSkill.description);
        for (int i = 0; i < hero.mountCount; i++) {
            sig = sig * 31 + (hero.mounts[i].active ? 1 : 2) + hero.mounts[i].percent;
        }
        for (int i = 0; i < hero.fabaoCount; i++) {
            sig = sig * 31 + (hero.fabaos[i].enabled ? 1 : 2);
        }
        for (int i = 0; hero.goals != null && i < hero.goals.length; i++) {
            sig = sig * 31 + hero.goals[i].progress * 3 + hero.goals[i].state;
        }
        return sig * 31 + System.identityHashCode(hero.titleText) + System.identityHashCode(hero.fabaos) + System.identityHashCode(hero.goals);
    }

    private static void build(GameSystem.state s, Hero hero) {
        int w = GameSystem.screenWidth, h = GameSystem.screenHeight;
        if (s.id == WAREHOUSE) {
            ListView bag = list(100, 10, 10, w / 2 - 20, h - 60), stored = list(200, w / 2 + 10, 10, w / 2 - 20, h - 60);
            for (int i = 0; i < hero.itemSlots[0].length; i++) {
                if (hero.itemSlots[0][i] != null) {
                    row(bag, hero.itemSlots[0][i].itemName + " x" + hero.itemSlots[0][i].quantity, hero.itemSlots[0][i]);
                }
            }
            for (int i = 0; i < hero.storage.length; i++) {
                if (hero.storage[i] != null) {
                    row(stored, hero.storage[i].itemName + " x" + hero.storage[i].quantity, hero.storage[i]);
                }
            }
            s.listViews = new ListView[] {bag, stored};
            s.buttons = new Button[] {button(6, Const.viewReturnActions[1], w - 110, h - 40)};
            return;
        }
        if (s.id == SKILLS || s.id == SKILL_SHOP) {
            GameSystem game = GameSystem.instance;
            ListView list = list(100, 10, 10, w - 20, h - 60);
            // each skill's icon (Skill.drawIcon) before its name
            list.showNames = true;
            SkyVector[] shown = s.id == SKILLS ? new SkyVector[] {hero.activeSkills, hero.passiveSkills, hero.secondarySkills}
                    : new SkyVector[] {game.skillShopList};
            for (int i = 0; i < shown.length; i++) {
                for (int j = 0; shown[i] != null && j < shown[i].size; j++) {
                    Skill k = (Skill) shown[i].items[j];
                    boolean slot = hero.actionSlots[0] != null && hero.actionSlots[0].skill == k;
                    row(list, k.name + "  " + k.panelIndex + "级" + (slot ? "  快捷键" : "") + (k.description == null ? "" : "  " + k.description), k);
                }
            }
            s.listViews = new ListView[] {list};
            s.buttons = s.id == SKILL_SHOP ? new Button[] {button(6, Const.viewReturnActions[1], w - 110, h - 40),
                    button(22, Const.studyViewOptions[0], 10, h - 40)}
                    : new Button[] {button(6, Const.viewReturnActions[1], w - 110, h - 40), button(19, Const.shortcutOptions[0], 10, h - 40),
                    button(20, Const.shortcutOptions[1], 120, h - 40), button(21, Const.mountActions[17], 260, h - 40)};
            return;
        }
        if (s.id == TREASURES || s.id == GOALS) {
            ListView list = list(100, 10, 10, w - 20, h - 60);
            for (int i = 0; s.id == TREASURES && i < hero.fabaoCount; i++) {
                Fabao f = hero.fabaos[i];
                row(list, f.nameText + "  " + f.description + "  " + (f.enabled ? Const.equipmentOperations[2] : ""), f);
            }
            for (int i = 0; s.id == GOALS && hero.goals != null && i < hero.goals.length; i++) {
                PagedList g = hero.goals[i];
                row(list, g.id + "  " + g.progress + "/" + g.total + "  " + (g.state == 1 ? Const.rewardActions[1] : ""), g);
            }
            s.listViews = new ListView[] {list};
            s.buttons = s.id == GOALS ? new Button[] {button(6, Const.viewReturnActions[1], w - 110, h - 40)}
                    : new Button[] {button(6, Const.viewReturnActions[1], w - 110, h - 40),
                    button(10, Const.equipmentOperations[2], 10, h - 40), button(11, Const.equipmentOperations[3], 120, h - 40)};
            return;
        }
        if (s.id == MOUNTS) {
            // the mounts, and beside them the bags' stacks to choose a food from (its tooltip below)
            ListView list = list(100, 10, 10, w / 2 - 20, h / 2 - 10), food = list(200, w / 2, 10, w / 2 - 10, h - 60);
            for (int i = 0; i < hero.mountCount; i++) {
                CharacterRecord m = hero.mounts[i];
                row(list, m.name + "  " + m.level3 + "级  " + m.percent + "%  " + (m.active ? Const.mountActions[4] : ""), m);
            }
            for (int b = 0; b < hero.itemSlots.length; b++) {
                for (int i = 0; i < hero.itemSlots[b].length; i++) {
                    if (hero.itemSlots[b][i] != null) {
                        row(food, hero.itemSlots[b][i].itemName + " x" + hero.itemSlots[b][i].quantity, hero.itemSlots[b][i]);
                    }
                }
            }
            if (s.panel == null) {
                s.panel = new ItemTooltip();
                s.panel.setBounds(10, h / 2 + 20, w / 2 - 20, h / 2 - 70);
            }
            s.listViews = new ListView[] {list, food};
            s.buttons = new Button[] {button(6, Const.viewReturnActions[1], w - 110, h - 40),
                    button(10, Const.mountActions[4], 10, h - 40), button(11, Const.mountActions[5], 120, h - 40),
                    button(18, Const.mountActions[14], 230, h - 40)};
            return;
        }
        if (s.id == CRAFT) {
            GameSystem game = GameSystem.instance;
            ListView list = list(100, 10, 10, w - 20, h - 60);
            for (int i = 0; game.formulaSorts != null && i < game.formulaSorts.length; i++) {
                for (int j = 0; j < game.formulaSorts[i].count; j++) {
                    Build_formula f = game.formulaSorts[i].formulas[j];
                    String text = f.product.itemName + " " + GameSystem.moneyText(f.costGold, (byte) 0) + " :";
                    for (int k = 0; k < f.materials.length; k++) {
                        text += " " + f.materials[k].itemName + "x" + f.materials[k].quantity;
                    }
                    row(list, text, f);
                }
            }
            if (game.producePreview != null && game.producePreview.title != null) {
                row(list, game.producePreview.title, null);
            }
            if (game.craftResultVisible) {
                row(list, game.craftResultText.trim(), null);
            }
            s.listViews = new ListView[] {list};
            s.buttons = new Button[] {button(6, Const.viewReturnActions[1], w - 110, h - 40),
                    button(9, Const.synthesizeActions[0], 10, h - 40)};
            return;
        }
        if (s.id == REFINE) {
            GameSystem game = GameSystem.instance;
            ListView list = list(0, 10, 10, w - 20, h - 60);
            row(list, game.item.itemName, null);
            Produce_preview_data preview = game.producePreview;
            for (int i = 0; preview != null && preview.items != null && i < preview.items.length; i++) {
                row(list, preview.items[i].itemName + "x" + preview.items[i].quantity, null);
            }
            if (preview != null && preview.title != null) {
                row(list, preview.title, null);
            }
            if (game.produceResult != null) {
                row(list, Const.soulActions[1] + (s.refineResult ? "成功" : "失败"), null);
            }
            s.listViews = new ListView[] {list};
            s.buttons = new Button[] {button(6, Const.viewReturnActions[1], w - 110, h - 40), button(9, Const.soulActions[1], 10, h - 40)};
            return;
        }
        if (s.id == TASKS || s.id == TASK || s.id == PICK_TASK) {
            ListView list = list(s.id == TASK ? 0 : 100, 10, 10, w - 20, h - 60);
            Hero.Task t = shownTask;
            for (int i = 0; s.id != TASK && i < hero.taskList.size; i++) {
                row(list, ((Hero.Task) hero.taskList.items[i]).title, hero.taskList.items[i]);
            }
            if (s.id == TASK) {
                row(list, t.title + "  " + (t.state == 1 || t.state == 3 ? "已接受" : t.state == 4 ? "已完成" : "未接受"), null);
                row(list, t.targetName + "  " + t.objective, null);
                for (int i = 0; t.conditions != null && i < t.conditions.length; i++) {
                    row(list, Basic.decodeUtf8(t.conditions[i], 0, -1) + " " + t.progress[i] + "/" + t.maxProgress[i], null);
                }
                if (t.rewardPairs != null) {
                    row(list, GameSystem.moneyText(t.rewardPairs[1], (byte) 0), null);
                }
            }
            s.listViews = new ListView[] {list};
            s.buttons = new Button[] {button(6, Const.viewReturnActions[1], w - 110, h - 40),
                    button(7, Const.acceptOptions[1], 10, h - 40), button(8, Const.taskActions[2], 150, h - 40),
                    button(9, Const.pathTaskActions[1], 290, h - 40)};
            if (s.id != TASK) {
                s.buttons = new Button[] {s.buttons[0]};
            }
            return;
        }
        if (s.id == INFO) {
            // the tab of Const.profileTabs chosen (300 + tab): 概况, 属性, 详情, 荣誉
            ListView info = list(0, 10, 40, w - 20, h - 90);
            if (s.pageIndex == 0) {
                row(info, hero.name + "  " + hero.level + "级", null);
                row(info, Const.basicStatNames[0] + " " + hero.hp + "/" + hero.maxHp, null);
                row(info, Const.basicStatNames[1] + " " + hero.mp + "/" + hero.maxMp, null);
                row(info, Const.infoTabs[1] + " " + GameSystem.moneyText(hero.money, (byte) 0), null);
            }
            for (int i = 2; s.pageIndex == 1 && i < 9; i++) {
                row(info, Const.basicStatNames[i] + " " + hero.attributes[i], null);
            }
            // the power stats and rates (NPC.getAttrName's keys 12 to 18)
            for (int i = 12; s.pageIndex == 2 && i < 19; i++) {
                row(info, NPC.getAttrName(i) + " " + hero.getAttribute(i), null);
            }
            if (s.pageIndex == 3) {
                row(info, Const.infoTabs[4] + " " + (hero.titleText == null ? "" : hero.titleText), null);
                row(info, Const.infoTabs[5] + " " + hero.honor, null);
            }
            s.listViews = new ListView[] {info};
            Button[] actions = {button(6, Const.viewReturnActions[1], w - 110, h - 40),
                    button(14, Const.viewSkillOptions[2], 10, h - 40), button(15, "目标", 120, h - 40),
                    button(16, "仓库", 230, h - 40), button(17, "技能", 340, h - 40)};
            s.buttons = new Button[5 + Const.profileTabs.length];
            System.arraycopy(actions, 0, s.buttons, 0, 5);
            for (int i = 0; i < Const.profileTabs.length; i++) {
                s.buttons[5 + i] = button(300 + i, Const.profileTabs[i], 10 + i * 110, 8);
                s.buttons[5 + i].selected = i == s.pageIndex;
            }
            return;
        }
        ListView bag = list(100, 10, 40, w / 2 - 20, h / 2 - 30);
        Item[] items = hero.itemSlots[s.id == ARTIFACTS ? ARTIFACT_BAG : s.pageIndex];
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                row(bag, items[i].itemName + (items[i].quantity > 1 ? " x" + items[i].quantity : ""), items[i]);
            }
        }
        ListView equipment = list(200, w / 2, 10, w / 2 - 10, h - 60);
        Item[] worn = s.id == ARTIFACTS ? hero.artifacts : hero.equipSlots;
        for (int i = 0; i < worn.length; i++) {
            String slot = s.id == ARTIFACTS ? String.valueOf(i + 1) : Item.slotNames[i];
            row(equipment, slot + " " + (worn[i] == null ? "" : worn[i].itemName), worn[i]);
        }
        if (s.panel == null) {
            s.panel = new ItemTooltip();
            s.panel.setBounds(10, h / 2 + 20, w / 2 - 20, h / 2 - 70);
        }
        String[] labels = {Const.bagActions[1], Const.bagActions[0], Const.viewEquipActions[1], Const.bagActions[4],
                Const.bagActions[7], Const.viewReturnActions[1], Const.soulActions[1]};
        if (s.id == ARTIFACTS) {
            s.listViews = new ListView[] {bag, equipment};
            s.buttons = new Button[] {button(6, labels[5], w - 110, h - 40), button(12, Const.equipmentOperations[2], 10, h - 40),
                    button(13, Const.equipmentOperations[3], 120, h - 40)};
            return;
        }
        s.buttons = new Button[labels.length + Const.bagTypeNames.length];
        for (int i = 0; i < labels.length; i++) {
            s.buttons[i] = button(i + 1, labels[i], 10 + i * 110, h - 40);
        }
        for (int i = 0; i < Const.bagTypeNames.length; i++) {
            s.buttons[labels.length + i] = button(300 + i, Const.bagTypeNames[i], 10 + i * 60, 8);
            s.buttons[labels.length + i].selected = i == s.pageIndex;
        }
        s.listViews = new ListView[] {bag, equipment};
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

    private static void row(ListView list, String text, Object payload) {
        ListItem row = list.createItem();
        row.lines[0] = text;
        row.payload = payload;
    }

    private static Button button(int id, String label, int x, int y) {
        Button button = new Button(id);
        button.caption = label;
        button.setBounds(x, y, label.length() > 4 ? 130 : label.length() > 1 ? 100 : 50, 26);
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

    /** Accepts (action 1) or hands in (action 2) a task. */
    public static void task(Hero.Task task, int action) {
        GameSystem.connection.sendPacket(1521, new byte[] {(byte) (task.taskId >> 8), (byte) task.taskId, (byte) action});
    }

    /** Chooses a formula and asks for its preview. */
    public static void formula(GameSystem game, Build_formula formula) {
        game.buildFormula = formula;
        game.producePreview = null;
        game.craftResultVisible = false;
        GameSystem.connection.sendPacket(1651, new byte[] {(byte) (formula.formulaId >> 8), (byte) formula.formulaId});
    }

    /** Crafts a formula; option is the Const.craftOptions row (bound materials first or not). */
    public static void craft(Build_formula formula, int option) {
        GameSystem.connection.sendPacket(1633, new byte[] {(byte) (formula.formulaId >> 8), (byte) formula.formulaId, (byte) option});
    }

    /** Gets on (ride set) or off a mount. */
    public static void ride(CharacterRecord mount, boolean ride) {
        byte[] payload = new byte[5];
        Basic.writeLongBE(mount.id, 4, payload, 0);
        payload[4] = (byte) (ride ? 1 : 0);
        GameSystem.connection.sendPacket(1764, payload);
    }

    /** Puts a magic treasure to use (on set) or away. */
    public static void treasure(Fabao fabao, boolean on) {
        byte[] payload = new byte[5];
        Basic.writeLongBE(fabao.id, 4, payload, 0);
        payload[4] = (byte) (on ? 1 : 0);
        GameSystem.connection.sendPacket(1911, payload);
    }

    /** Asks for a skill's detail (its description comes into the skill itself). */
    public static void inspect(GameSystem game, Skill skill) {
        game.inspectedSkill = skill;
        byte[] payload = new byte[4];
        Basic.writeLongBE(skill.id, 4, payload, 0);
        GameSystem.connection.sendPacket(1592, payload);
    }

    /** Puts a skill on the first shortcut slot, the one a tap on a hostile character uses (MapScreens.attackSkill). */
    public static void shortcut(Hero hero, Skill skill) {
        if (hero.actionSlots[0] == null) {
            hero.actionSlots[0] = new SkillSlot(hero);
        }
        hero.actionSlots[0].loadSkill(skill);
    }

    /** Learns a skill of the open skill shop. */
    public static void learn(GameSystem game, Skill skill) {
        byte[] payload = new byte[6];
        Basic.writeLongBE(game.skillShopId, 2, payload, 0);
        Basic.writeLongBE(skill.id, 4, payload, 2);
        GameSystem.connection.sendPacket(1598, payload);
    }

    /** Takes the reward of a reached goal. */
    public static void takeGoal(PagedList goal) {
        byte[] payload = new byte[4];
        Basic.writeLongBE(goal.id, 4, payload, 0);
        GameSystem.connection.sendPacket(2029, payload);
    }

    /** Asks for the preview of refining a bag's equipment piece (preview set), or refines it. */
    public static void refine(Item item, boolean preview) {
        itemOp(item, preview ? 1655 : 1657, 0);
    }

    /** Stores a bag stack in the warehouse. */
    public static void store(Item item) {
        GameSystem.connection.sendPacket(1676, new byte[] {item.bagIndex, (byte) item.slotIndex});
    }

    /** Takes a warehouse stack back into the bag. */
    public static void fetch(Item stored) {
        GameSystem.connection.sendPacket(1675, new byte[] {(byte) stored.slotIndex});
    }

    /** Feeds the mount a bag item. */
    public static void feed(CharacterRecord mount, Item food) {
        byte[] payload = new byte[6];
        Basic.writeLongBE(mount.id, 4, payload, 0);
        payload[4] = food.bagIndex;
        payload[5] = (byte) food.slotIndex;
        GameSystem.connection.sendPacket(1766, payload);
    }

    /** Swaps a bag slot with an artifact slot: an artifact goes on, or comes off into the empty bag slot. */
    public static void wearArtifact(int bag, int slot, int artifactSlot) {
        GameSystem.connection.sendPacket(1988, new byte[] {(byte) bag, (byte) slot, (byte) artifactSlot});
    }

    private static int freeSlot(Item[] slots) {
        int i = 0;
        while (i < slots.length && slots[i] != null) {
            i++;
        }
        return i;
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
