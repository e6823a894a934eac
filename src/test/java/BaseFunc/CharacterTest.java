package BaseFunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import IxviLix.MainCanvas;

import j2ab.android.J2meTestRunner;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The character jobs through the client's own classes (GameSystem, NetWorkManager,
 * PacketDispatcher, Hero) against the game-server stand-in: a new character enters the game,
 * then opens its screens from the main-menu tree the server sent.
 */
@RunWith(J2meTestRunner.class)
public class CharacterTest {
    GameSystem game;
    static int names;

    @Before
    public void enter() throws Exception {
        LoginTest.host(LoginTest.Host.class);
        game = LoginTest.client();
        LoginTest.enter(game, "ch" + names++);
    }

    @After
    public void tearDown() {
        GameSystem.connection.disconnect();
    }

    /** Opens the screen of a main-menu entry, as its leaf does, and runs the request it sends. */
    void open(String label) {
        Menu entry = null;
        for (int i = 0; i < GameSystem.mainMenu.children.size; i++) {
            if (((Menu) GameSystem.mainMenu.children.items[i]).label.equals(label)) {
                entry = (Menu) GameSystem.mainMenu.children.items[i];
            }
        }
        game.handleDialog(entry.data, 0, false, entry.action, entry.label);
        for (int id; (id = game.nextAction()) >= 0; ) {
            game.changeScreen(id);
        }
        assertTrue(CharacterScreens.update(game));
    }

    Item bag(int slot) {
        return GameSystem.hero.itemSlots[0][slot];
    }

    void awaitRefusal(String what) throws InterruptedException {
        // Other areas' notices (code 0) may come in meanwhile.
        LoginTest.await(what, () -> game.messageText != null && game.messageCode == 1);
        game.messageText = null;
    }

    /** 角色: the character screen shows the hero's attributes, money and title from the server; its tab 荣誉 the title's text. */
    @Test(timeout = 20000)
    public void characterInfo() throws Exception {
        open("角色");
        assertEquals(CharacterScreens.INFO, GameSystem.currentScreen.id);
        LoginTest.await("info", () -> GameSystem.hero.money == 1000 && "初出江湖".equals(GameSystem.hero.titleText));
        assertEquals(8, GameSystem.hero.attributes[2]);
        assertEquals(120, GameSystem.hero.maxHp);
        Graphics g = Image.createImage(800, 480).getGraphics();
        draw(g, 303);
        assertEquals("称号 初出江湖", row(draw(g, 0), 0));
    }

    /** The text of a row of the screen's first list. */
    static String row(GameSystem.state screen, int i) {
        return ((ListItem) screen.listViews[0].items.items[i]).lines[0];
    }

    /**
     * 背包: the bags and equipment are listed; a potion is used, a weapon goes on (its detail is
     * asked for) and comes off, a stack is dropped and the bag is sorted.
     */
    @Test(timeout = 20000)
    public void bagAndEquipment() throws Exception {
        openBag();
        assertEquals("铁剑", bag(2).itemName);
        assertEquals(5, bag(0).quantity);
        CharacterScreens.use(bag(0));
        LoginTest.await("used", () -> bag(0).quantity == 4);

        CharacterScreens.equip(bag(2), false);
        LoginTest.await("equipped", () -> GameSystem.hero.equipSlots[4] != null);
        assertNull(bag(2));
        LoginTest.await("equipment detail", () -> GameSystem.hero.equipSlots[4].flagClip);
        CharacterScreens.equip(GameSystem.hero.equipSlots[4], true);
        LoginTest.await("unequipped", () -> GameSystem.hero.equipSlots[4] == null);
        assertEquals("铁剑", bag(2).itemName);

        CharacterScreens.drop(bag(1));
        LoginTest.await("dropped", () -> bag(1) == null);
        CharacterScreens.sort(0);
        LoginTest.await("sorted", () -> bag(1) != null && bag(5) == null);
        assertEquals("皮帽", bag(4).itemName);
    }

    void openBag() throws InterruptedException {
        open("背包");
        LoginTest.await("bags", () -> GameSystem.hero.itemSlots[0].length == 6 && bag(5) != null
                && GameSystem.hero.equipSlots[9] != null);
    }

    /** The rules under the item operations: a level too low, a full bag, a missing item. */
    @Test(timeout = 20000)
    public void itemRules() throws Exception {
        openBag();
        // gear of the hero's level (key 23) is usable, gear above it is not
        assertTrue(bag(2).usable);
        assertFalse(bag(3).usable);
        CharacterScreens.equip(bag(3), false);
        awaitRefusal("level too low");
        assertEquals("玄铁重剑", bag(3).itemName);
        CharacterScreens.equip(GameSystem.hero.equipSlots[9], true);
        awaitRefusal("bag full");

        Item gone = bag(0);
        CharacterScreens.drop(gone);
        LoginTest.await("dropped", () -> bag(0) == null);
        CharacterScreens.equip(GameSystem.hero.equipSlots[9], true);
        LoginTest.await("shoes off", () -> bag(0) != null && GameSystem.hero.equipSlots[9] == null);
        CharacterScreens.use(gone);
        awaitRefusal("missing item");
        CharacterScreens.use(bag(2));
        awaitRefusal("a weapon is not used");
    }

    /**
     * 任务: the task list and a task's detail; accepting asks for the task's level, handing in for
     * an accepted task and the items it names, and pays the reward. The list opened again, drawn
     * before it comes: its rows become the list the server sent (1747), so the task tapped is the
     * one 1520 changes, and its detail shows 已接受 once accepted.
     */
    @Test(timeout = 20000)
    public void tasks() throws Exception {
        Hero hero = GameSystem.hero;
        game.changeScreen(CharacterScreens.TASKS);
        assertTrue(CharacterScreens.update(game));
        LoginTest.await("task list", () -> hero.taskList.size == 3);
        CharacterScreens.shownTask = task(1);
        game.openScreen(CharacterScreens.TASK);
        assertTrue(CharacterScreens.update(game));
        LoginTest.await("detail", () -> task(1).conditions != null);
        // The dispatcher holds the game while it reads a packet: the detail is read whole.
        synchronized (game) {
            assertEquals("金疮药", Basic.decodeUtf8(hero.getTask(1).conditions[0], 0, -1));
        }

        CharacterScreens.task(task(2), 1);
        awaitRefusal("level too low");
        CharacterScreens.task(task(1), 2);
        awaitRefusal("not accepted");
        Graphics g = Image.createImage(800, 480).getGraphics();
        assertEquals("[1]收集药材  未接受", row(draw(g, 0), 0));
        CharacterScreens.task(task(1), 1);
        LoginTest.await("accepted", () -> task(1) != null && task(1).state == 1);
        assertEquals("[1]收集药材  已接受", row(draw(g, 0), 0));
        CharacterScreens.task(task(1), 2);
        LoginTest.await("handed in", () -> task(1) == null && hero.money == 1500);
        assertEquals(3, bag(0).quantity);
        // the list again: the task handed in is not on it
        Object before = hero.taskList.items[0];
        synchronized (game) {
            game.changeScreen(CharacterScreens.TASKS);
            assertTrue(CharacterScreens.update(game));
            draw(g, 0);
        }
        LoginTest.await("task list again", () -> hero.taskList.items[0] != before);
        assertEquals(2, hero.taskList.size);
        assertNull(task(1));
        draw(g, 102);
        CharacterScreens.task(CharacterScreens.shownTask, 1);
        LoginTest.await("accepted", () -> task(3) != null && task(3).state == 1);
        assertEquals("[1]凑齐丹药  已接受", row(draw(g, 0), 0));
        // its progress: the 回气丹 held, five of the six asked
        assertEquals(5, task(3).progress[0]);
        CharacterScreens.task(task(3), 2);
        awaitRefusal("items missing");
    }

    /** A task of the hero's list, read while the dispatcher does not change the list. */
    Hero.Task task(int id) {
        synchronized (game) {
            return GameSystem.hero.getTask(id);
        }
    }

    /** 合成: the formulas, a formula's preview, crafting it; without the materials it is refused, and the success before is not shown. */
    @Test(timeout = 20000)
    public void crafting() throws Exception {
        game.changeScreen(CharacterScreens.CRAFT);
        assertTrue(CharacterScreens.update(game));
        LoginTest.await("formulas", () -> game.formulaSorts != null);
        Build_formula formula;
        synchronized (game) {
            formula = game.formulaSorts[0].formulas[0];
        }
        assertEquals("回气丹", formula.product.itemName);
        CharacterScreens.formula(game, formula);
        LoginTest.await("preview", () -> game.producePreview != null);
        synchronized (game) {
            assertEquals("金疮药", game.producePreview.items[0].itemName);
        }
        // a tap on the preview's title row, after the formulas' rows, chooses no formula
        int rows = 0;
        for (Build_formula_Sort sort : game.formulaSorts) {
            rows += sort.count;
        }
        Graphics g = Image.createImage(800, 480).getGraphics();
        draw(g, 0);
        draw(g, 101 + rows);
        assertEquals(formula, game.buildFormula);
        CharacterScreens.craft(formula, 0);
        LoginTest.await("crafted", () -> game.craftResultVisible);
        assertEquals(3, bag(0).quantity);
        assertEquals(6, bag(1).quantity);
        assertEquals(990, GameSystem.hero.money);
        // again on the screen (合成, code 9), then refused there: only the refusal is shown, not the success before it
        draw(g, 9);
        LoginTest.await("crafted again", () -> bag(0).quantity == 1 && game.craftResultVisible);
        draw(g, 9);
        awaitRefusal("materials missing");
        assertFalse(game.craftResultVisible);
    }

    /**
     * 坐骑: the mount list; riding, and getting down, each only from the other state; feeding it. On the screen
     * the chosen mount is ridden and fed the chosen stack of the bags.
     */
    @Test(timeout = 20000)
    public void mounts() throws Exception {
        Hero hero = GameSystem.hero;
        game.changeScreen(CharacterScreens.MOUNTS);
        assertTrue(CharacterScreens.update(game));
        LoginTest.await("mounts and bags", () -> hero.mountCount == 2 && hero.itemSlots[2].length > 0 && hero.itemSlots[2][0] != null);
        synchronized (game) {
            assertEquals("白马", hero.mounts[0].name);
        }
        CharacterScreens.ride(hero.mounts[0], false);
        awaitRefusal("not riding");
        CharacterScreens.ride(hero.mounts[0], true);
        LoginTest.await("riding", () -> hero.mounts[0].active);
        CharacterScreens.ride(hero.mounts[0], false);
        LoginTest.await("down", () -> !hero.mounts[0].active);
        CharacterScreens.feed(hero.mounts[0], bag(0));
        LoginTest.await("fed", () -> hero.mounts[0].percent == 20 && bag(0).quantity == 4);
        CharacterScreens.feed(hero.mounts[0], bag(1));
        awaitRefusal("not feed");

        Graphics g = Image.createImage(800, 480).getGraphics();
        draw(g, 102);
        draw(g, 10);
        LoginTest.await("the second ridden", () -> hero.mounts[1].active && !hero.mounts[0].active);
        // the food list: bag 0's six stacks, then 草料 of bag 2
        draw(g, 207);
        draw(g, 18);
        LoginTest.await("the second fed", () -> hero.mounts[1].percent == 50 && hero.itemSlots[2][0].quantity == 4);
        assertEquals("草料", hero.itemSlots[2][0].itemName);
        assertEquals(20, hero.mounts[0].percent);
    }

    /** 神器: the artifact slots; an artifact goes on from its bag and comes off, the hero's body and ride kept; other items do not go on. */
    @Test(timeout = 20000)
    public void artifacts() throws Exception {
        Hero hero = GameSystem.hero;
        game.changeScreen(CharacterScreens.MOUNTS);
        assertTrue(CharacterScreens.update(game));
        LoginTest.await("mounts", () -> hero.mountCount == 2);
        CharacterScreens.ride(hero.mounts[0], true);
        LoginTest.await("riding", () -> hero.riding);
        int mount = hero.mountId();
        game.changeScreen(CharacterScreens.ARTIFACTS);
        assertTrue(CharacterScreens.update(game));
        LoginTest.await("artifacts", () -> hero.artifacts.length == 4);
        assertEquals("轩辕神器", hero.itemSlots[4][0].itemName);
        CharacterScreens.wearArtifact(0, 2, 0);
        awaitRefusal("not an artifact");
        int body = hero.partId(0);
        CharacterScreens.wearArtifact(4, 0, 0);
        LoginTest.await("worn", () -> hero.artifacts[0] != null && hero.itemSlots[4][0] == null);
        CharacterScreens.wearArtifact(4, 3, 0);
        LoginTest.await("taken off", () -> hero.artifacts[0] == null && hero.itemSlots[4][3] != null);
        // taken off: the hero's body (part 0) and the mount ridden are still there
        assertEquals(body, hero.partId(0));
        assertEquals(mount, hero.mountId());
        // all four slots taken: 装配 on the screen asks for none, so the next answer is the next request's
        Item spare = hero.itemSlots[4][3];
        Graphics g = Image.createImage(800, 480).getGraphics();
        draw(g, 0);
        synchronized (game) {
            java.util.Arrays.fill(hero.artifacts, spare);
            ((ItemTooltip) GameSystem.currentScreen.panel).content = spare;
            GameSystem.currentScreen.selectedIndex = 101;
        }
        draw(g, 12);
        CharacterScreens.wearArtifact(4, 3, 0);
        LoginTest.await("worn again", () -> hero.artifactCount == 1);
        assertFalse("refused", game.messageText != null && game.messageCode == 1);
    }

    /** 法宝: the magic treasure list; putting one to use and away, each only from the other state. */
    @Test(timeout = 20000)
    public void treasures() throws Exception {
        Hero hero = GameSystem.hero;
        game.changeScreen(CharacterScreens.TREASURES);
        assertTrue(CharacterScreens.update(game));
        LoginTest.await("treasures", () -> hero.fabaoCount == 2);
        assertEquals("紫金葫芦", hero.fabaos[0].nameText);
        assertEquals("%G(100,20)", hero.fabaos[0].properties[0].text);
        CharacterScreens.treasure(hero.fabaos[0], false);
        awaitRefusal("not in use");
        CharacterScreens.treasure(hero.fabaos[0], true);
        LoginTest.await("in use", () -> hero.fabaos[0].enabled);
        CharacterScreens.treasure(hero.fabaos[0], false);
        LoginTest.await("put away", () -> !hero.fabaos[0].enabled);
        // on the screen: the second row chosen, 装配 puts that one to use
        Graphics g = Image.createImage(800, 480).getGraphics();
        draw(g, 102);
        draw(g, 10);
        LoginTest.await("the second in use", () -> hero.fabaos[1].enabled);
        assertFalse(hero.fabaos[0].enabled);
    }

    /** 目标: the goals; a reached goal's reward is taken once, an open goal's not at all. */
    @Test(timeout = 20000)
    public void goals() throws Exception {
        Hero hero = GameSystem.hero;
        game.changeScreen(CharacterScreens.GOALS);
        assertTrue(CharacterScreens.update(game));
        LoginTest.await("goals", () -> hero.goals != null);
        assertEquals(1, hero.goals[0].state);
        assertEquals(0, hero.goals[1].state);
        CharacterScreens.takeGoal(hero.goals[1]);
        awaitRefusal("not reached");
        CharacterScreens.takeGoal(hero.goals[0]);
        LoginTest.await("taken", () -> hero.goals[0].state == 2 && hero.money == 1100);
        CharacterScreens.takeGoal(hero.goals[0]);
        awaitRefusal("taken already");
    }

    /** 仓库: a bag stack is stored (it comes as the warehouse's bag, 255) and taken back; an empty slot is refused. */
    @Test(timeout = 20000)
    public void warehouse() throws Exception {
        Hero hero = GameSystem.hero;
        game.changeScreen(CharacterScreens.WAREHOUSE);
        assertTrue(CharacterScreens.update(game));
        LoginTest.await("bags", () -> hero.itemSlots[0].length == 6 && bag(5) != null);
        CharacterScreens.store(bag(0));
        LoginTest.await("stored", () -> bag(0) == null && hero.storage.length > 0 && hero.storage[0] != null
                && hero.storage[0].quantity == 5);
        assertEquals("金疮药", hero.storage[0].itemName);
        CharacterScreens.fetch(hero.storage[0]);
        LoginTest.await("taken back", () -> hero.storage[0] == null && bag(0) != null && bag(0).quantity == 5);
        CharacterScreens.store(bag(0));
        LoginTest.await("stored", () -> hero.storage[0] != null);
        Item stored = hero.storage[0];
        CharacterScreens.fetch(stored);
        CharacterScreens.fetch(stored);
        awaitRefusal("nothing there");
    }

    /**
     * 精炼 on a weapon opens the refine screen (1154), which asks its preview (it names the material and the next
     * level); its button refines, which takes the material, and the screen shows the result and the preview asked
     * again, naming the level after the new one; without the material a refine is refused, and no result shows; the
     * weapon comes again with its level, which its tooltip shows; a potion is refused.
     */
    @Test(timeout = 20000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void refining() throws Exception {
        Basic.setScreenSize(480, 800); // as MainCanvas sets it
        openBag();
        Image screenImage = Image.createImage(800, 480);
        Graphics g = screenImage.getGraphics();
        GameSystem.state bagScreen = GameSystem.currentScreen;
        ((ItemTooltip) draw(g, 0).panel).content = bag(2);
        draw(g, 0);
        // the weapon's tooltip has no upgrade line (强N, 炼N, in 0x00e6d3) yet
        assertEquals(0, inked(screenImage, 59091));
        draw(g, 7);
        GameSystem.state screen = GameSystem.currentScreen;
        assertEquals(CharacterScreens.REFINE, screen.id);
        assertTrue(CharacterScreens.update(game));
        LoginTest.await("preview", () -> game.producePreview != null);
        synchronized (game) {
            assertEquals("回气丹", game.producePreview.items[0].itemName);
        }
        draw(g, 9);
        LoginTest.await("refined", () -> game.produceResult != null && bag(1).quantity == 4);
        synchronized (game) {
            assertTrue(screen.refineResult);
            assertEquals(CharacterScreens.REFINE, game.nextAction());
            ListView rows = draw(g, 0).listViews[0];
            assertEquals("精炼成功", ((ListItem) rows.items.items[rows.items.size - 1]).lines[0]);
        }
        // on the same screen the preview, asked again, names the level after the new one
        LoginTest.await("the next level", () -> "铁剑+2".equals(game.producePreview.title));
        // with no 回气丹 left the refine is refused, and the last one's 精炼成功 goes: the preview's title ends the rows
        CharacterScreens.drop(bag(1));
        LoginTest.await("回气丹 dropped", () -> bag(1) == null);
        draw(g, 9);
        awaitRefusal("材料不足");
        GameSystem.state refused = draw(g, 0);
        assertEquals("铁剑+2", row(refused, refused.listViews[0].items.size - 1));
        game.goBack();
        assertEquals(bagScreen, GameSystem.currentScreen);
        // the weapon came again with its level (Item.refineCurrent), which its tooltip shows on that line (炼1)
        ((ItemTooltip) draw(g, 0).panel).content = bag(2);
        draw(g, 0);
        assertTrue(inked(screenImage, 59091) > 0);
        CharacterScreens.refine(bag(0), false);
        awaitRefusal("not equipment");
    }

    /**
     * A refine level stays with its piece: of two 布甲 only the one refined reads it when the bags come again (the
     * warehouse's request), and it keeps it stored and taken back; unrefined gear does not stack there either.
     */
    @Test(timeout = 30000)
    public void refineLevelStaysWithThePiece() throws Exception {
        Hero hero = GameSystem.hero;
        openBag();
        CharacterScreens.refine(bag(4), false);
        LoginTest.await("refined", () -> bag(4).refineCurrent == 1);
        CharacterScreens.drop(bag(5));
        Commerce.openShop(1);
        LoginTest.await("shop open", () -> bag(5) == null && game.shopItems != null);
        Commerce.buy(game, 2, 1);
        LoginTest.await("a second 布甲", () -> bag(5) != null);
        Item refined = bag(4);
        game.changeScreen(CharacterScreens.WAREHOUSE);
        assertTrue(CharacterScreens.update(game));
        LoginTest.await("the bags again", () -> bag(4) != refined && bag(5) != null);
        assertEquals("布甲", bag(5).itemName);
        assertEquals(0, bag(5).refineCurrent);
        assertEquals(1, bag(4).refineCurrent);
        CharacterScreens.store(bag(4));
        LoginTest.await("stored", () -> bag(4) == null && hero.storage.length > 0 && hero.storage[0] != null);
        assertEquals(1, hero.storage[0].refineCurrent);
        CharacterScreens.fetch(hero.storage[0]);
        LoginTest.await("taken back", () -> hero.storage[0] == null && bag(4) != null);
        assertEquals(1, bag(4).refineCurrent);
        // two unrefined 布甲 stay apart: a warehouse row each, and a bag slot each when taken back
        CharacterScreens.drop(bag(3));
        LoginTest.await("a free slot", () -> bag(3) == null);
        Commerce.buy(game, 2, 1);
        LoginTest.await("a third 布甲", () -> bag(3) != null);
        CharacterScreens.store(bag(3));
        CharacterScreens.store(bag(5));
        LoginTest.await("both stored", () -> bag(3) == null && bag(5) == null && hero.storage.length > 1 && hero.storage[1] != null);
        CharacterScreens.fetch(hero.storage[0]);
        CharacterScreens.fetch(hero.storage[1]);
        LoginTest.await("both taken back", () -> bag(3) != null && bag(5) != null);
    }

    /**
     * The chat's item button opens the bag (1126); the item picked goes into the chat dialog, opened
     * again with the text written before, and its link goes out with the message.
     */
    @Test(timeout = 20000)
    public void chatLinksAnItem() throws Exception {
        TextInput chat = pick(new TextInput(game, null, 3, null, null), "id.item_Button", CharacterScreens.PICK_ITEM);
        assertEquals("看/i金疮药i/", chat.getInputText("id.input_content"));
        chat.onClick(chat.findView("id.OK_Button"));
        LoginTest.await("sent", () -> game.chatRecords.size == 1);
        assertTrue(((ChatRecord) game.chatRecords.items[0]).text.contains("看/i金疮药i/"));
    }

    /** An item picked from the private chat goes back into the whisper, to its target, after the text written. */
    @Test(timeout = 20000)
    public void whisperLinksAnItem() throws Exception {
        SystemScreens.open(game, 4, Basic.toUtf8Bytes("小翠"));
        shadowOf(Looper.getMainLooper()).idle();
        TextInput whisper = pick(game.currentPanel, "id.item_Button", CharacterScreens.PICK_ITEM);
        assertEquals(4, whisper.inputMode);
        assertEquals("小翠", whisper.getInputText("id.inputName"));
        assertEquals("看/i金疮药i/", whisper.getInputText("id.input_content"));
    }

    /**
     * The chat's task button after a task's detail was opened: the task picked goes into the message, a second pick
     * before sending is refused (只能添加一个任务。), and once the message is sent the button picks again.
     */
    @Test(timeout = 20000)
    public void chatLinksATask() throws Exception {
        game.changeScreen(CharacterScreens.TASKS);
        assertTrue(CharacterScreens.update(game));
        LoginTest.await("task list", () -> GameSystem.hero.taskList.size == 3);
        draw(Image.createImage(800, 480).getGraphics(), 101);
        TextInput chat = pick(new TextInput(game, null, 3, null, null), "id.task_Button", CharacterScreens.PICK_TASK);
        assertEquals("看/t[1]收集药材t/", chat.getInputText("id.input_content"));
        chat.onClick(chat.findView("id.task_Button"));
        assertEquals("只能添加一个任务。", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, game.nextAction());
        chat.onClick(chat.findView("id.OK_Button"));
        LoginTest.await("sent", () -> game.chatRecords.size == 1);
        // the button opens the pick again
        pick(new TextInput(game, null, 3, null, null), "id.task_Button", CharacterScreens.PICK_TASK);
    }

    /**
     * 看 written in a chat dialog, its item or task button, and the first row of the pick screen it opens picked; returns
     * the chat dialog opened again.
     */
    TextInput pick(TextInput chat, String button, int screen) throws InterruptedException {
        ((TextView) chat.findView("id.input_content")).setText("看");
        chat.onClick(chat.findView(button));
        for (int id; (id = game.nextAction()) >= 0; ) {
            game.changeScreen(id);
        }
        assertEquals(screen, GameSystem.currentScreen.id);
        assertTrue(CharacterScreens.update(game));
        LoginTest.await("rows", () -> screen == CharacterScreens.PICK_ITEM ? GameSystem.hero.itemSlots[0].length == 6 && bag(5) != null
                : GameSystem.hero.taskList.size == 3);
        Graphics g = Image.createImage(800, 480).getGraphics();
        draw(g, 0);
        draw(g, 101);
        shadowOf(Looper.getMainLooper()).idle();
        return game.currentPanel;
    }

    /** How many pixels of the image are in this colour. */
    static int inked(Image image, int colour) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int n = 0;
        for (int pixel : rgb) {
            n += (pixel & 0xffffff) == colour ? 1 : 0;
        }
        return n;
    }

    /** Draws the open character screen with a tap on the control of this code (0: none); returns the screen. */
    GameSystem.state draw(Graphics g, int code) {
        synchronized (game) {
            Panel.pressedCode = code;
            CharacterScreens.draw(g, game);
            return GameSystem.currentScreen;
        }
    }

    /** The UI image sets (Skill.load measures by them, lists draw the cursor with them), as the loading screen asks. */
    static void loadUiSets(GameSystem game) throws InterruptedException {
        LoginTest.await("ui sets", () -> {
            synchronized (game) {
                game.loadMapStep();
            }
            return GameSystem.uiPanel != null;
        });
    }

    /** The hero's skills (1594). */
    Hero openSkills() throws InterruptedException {
        loadUiSets(game);
        game.changeScreen(CharacterScreens.SKILLS);
        assertTrue(CharacterScreens.update(game));
        LoginTest.await("skills", () -> GameSystem.hero.activeSkills.size == 1 && GameSystem.hero.passiveSkills.size == 1);
        return GameSystem.hero;
    }

    /** 技能: the hero's skills from its world (1599 each); a skill's detail brings its description (1593). */
    @Test(timeout = 20000)
    public void skills() throws Exception {
        Skill sword = (Skill) openSkills().activeSkills.items[0];
        assertEquals("基础剑法", sword.name);
        CharacterScreens.inspect(game, sword);
        LoginTest.await("detail", () -> sword.description != null);
    }

    /** The shop screen's 天空商城 tab: its goods as ListView's shop rows, the chosen one under the selection cursor, which blinks yellow then white. */
    @Test(timeout = 20000)
    public void mallGoodsCursor() throws Exception {
        loadUiSets(game);
        Basic.setScreenSize(480, 800); // as MainCanvas sets it
        game.changeScreen(TradeScreens.SHOP);
        Image image = Image.createImage(800, 480);
        Graphics g = image.getGraphics();
        TradeTest.tap(game, g, 301);
        LoginTest.await("goods", () -> {
            synchronized (game) {
                return game.specialShop != null && game.specialShop.items != null;
            }
        });
        // a tap on the first row chooses it
        MainCanvas.releaseX = 200;
        MainCanvas.releaseY = 75;
        TradeTest.tap(game, g, 0);
        MainCanvas.releaseX = MainCanvas.releaseY = -1;
        int[] yellow = new int[2];
        for (int t = 0; t < 2; t++) {
            GameSystem.frameCount = 4 * t;
            TradeTest.tap(game, g, 0);
            yellow[t] = inked(image, 0xffe040);
        }
        assertTrue(yellow[0] > 50);
        assertEquals(0, yellow[1]);
    }

    /** The skill shop leaves out what the hero knows; learning asks for the skill's level and takes its price. */
    @Test(timeout = 20000)
    public void skillShop() throws Exception {
        Hero hero = openSkills();
        game.changeScreen(CharacterScreens.SKILL_SHOP);
        assertTrue(CharacterScreens.update(game));
        LoginTest.await("shop", () -> game.skillShopCount == 2);
        Skill[] sold = {(Skill) game.skillShopList.items[0], (Skill) game.skillShopList.items[1]};
        CharacterScreens.learn(game, sold[1]);
        awaitRefusal("level too low");
        CharacterScreens.learn(game, sold[0]);
        LoginTest.await("learnt", () -> hero.activeSkills.size == 2 && hero.money == 700 && game.skillShopCount == 1);
        assertEquals("破空斩", ((Skill) hero.activeSkills.items[1]).name);
        assertEquals("习得破空斩", game.messageText);
    }

    /** 设置快捷键: the first shortcut slot's skill is what a tap on a hostile character uses, with its damage. */
    @Test(timeout = 20000)
    public void skillShortcut() throws Exception {
        Hero hero = openSkills();
        CharacterScreens.shortcut(hero, (Skill) hero.activeSkills.items[0]);
        assertEquals(hero.activeSkills.items[0], MapScreens.attackSkill(hero));
        // the wolf (50002) in full
        GameSystem.connection.sendPacket(1639, new byte[] {0, 0, (byte) 0xc3, 0x52});
        LoginTest.await("the wolf", () -> GameSystem.npcs.findNpc(50002) != null && GameSystem.npcs.findNpc(50002).name != null);
        NPC wolf = GameSystem.npcs.findNpc(50002);
        int hp = wolf.hp;
        hero.sendSkillPacket(MapScreens.attackSkill(hero), wolf, false);
        LoginTest.await("hit", () -> wolf.hp == Math.max(0, hp - 20));
    }
}
