/*
 * Shows the details of one object: either `source`, when set, or the payload of the item selected
 * in `listView`. `drawTitleBar` draws the header. It is either the panel title with a divider
 * under it, or a bordered box holding an icon and a scrolling name for skills, items and
 * functions. `drawContent` fills the body. Tasks and mails are laid out by hand, with item grids,
 * prices and child buttons. Other types are turned into a label string, which is drawn wrapped,
 * paged, on one line or plain. `lastDetail` and `lastLabel` tell when the shown object or text has
 * changed, and a change resets scroll positions, the wrap buffer and the selection. Modes 1 and 2
 * add three child buttons, and the task and mail layouts and `setBounds` read them by index.
 */
package BaseFunc;

import IxviLix.MainCanvas;

import javax.microedition.lcdui.Graphics;

// 头部：名称；正文：详细信息
public class DetailPanel extends Panel {
    /**
     * Source of the selection. While null, only `source` or the panel caption can be shown.
     */
    public ListView listView;
    /**
     * When true, and `wrapText` is false, a label that does not fit is shown one page at a time,
     * with a pager bar at the bottom.
     */
    public boolean scrollable;
    /**
     * The object drawn on the previous frame, compared by reference. When it changes, the text
     * height, scroll, selection, reward text scroll and per-condition state are reset.
     */
    private Object lastDetail;
    /**
     * The label drawn last, compared with `equals`. Any difference drops `wrapBuffer` and resets
     * the page, `textY` and `textHeight`, so a new text starts at the top.
     */
    public String lastLabel;
    /**
     * The reward item tapped in a task view. Tapping the same item again sets `Panel.pressedCode`
     * to the control id of child 1, as if the confirm button had been pressed.
     */
    public Item selectedItem;
    /**
     * Lines of the current label as split by `Basic.wrapText`. Code that finds it null rebuilds it
     * from the label at the width that path uses.
     */
    public SkyVector wrapBuffer;
    /**
     * Zero-based page shown in scrollable mode. It is kept below the number of pages by the checks
     * in `drawContent`.
     */
    private int pageIndex;
    /**
     * Value returned by `Basic.drawTextLimited` for the task reward text, passed back on the next
     * frame.
     */
    private int rewardTextScroll;
    public Object source; //如果有值使用source做为数据源
    public boolean hideBody; //隐藏正文内容
    /**
     * One value per task condition line, returned by `Basic.drawTextLimited` and passed back on
     * the next frame. It is allocated at the size of `conditions` on first use and set back to
     * null whenever the shown object changes.
     */
    private int[] lineHeights;
    /**
     * Value returned by `Basic.drawTextLimited`, shared by the header name and the single-line
     * label.
     */
    private int textScroll;
    public int scrollOffset;


    public boolean wrapText; //是否使用换行
    public boolean singleLine; //单行显示不翻页

    /**
     * 1 adds the mail buttons, 2 adds the task buttons, and 3 and 4 switch items to a one-line
     * summary in `drawContent`.
     */
    int mode;

    /**
     * Mode 0 adds no children.
     */
    public DetailPanel() {
        this(0);
    }

    /**
     * Sets the frame style and background, then, for modes 1 and 2, adds three buttons in a fixed
     * order. Index 0 is the main view button, which `setBounds` centres. Index 1 is the item
     * button, used as the confirm or attachment button. Index 2 is a zero-sized helper whose
     * `drawBorderStyled` outlines the reward and attachment boxes. Any reordering breaks the
     * indexed casts in `drawContent` and `setBounds`.
     */
    public DetailPanel(int mode) {
        this.borderStyle=1;
        this.styleFlags=15;
        this.bgColor=1057575;
        this.scrollOffset=0;
        this.wrapText = false;
        this.singleLine=false;
        this.mode=mode;
        //预设按钮
        if (mode == 1) { //邮件

            Button button2=new Button(268439040);
            button2.title="查看邮件";
            this.addChild(button2);
            Button button3=new Button(268441856);
            button3.title="查看物品";
            this.addChild(button3);
            Button button=new Button(268439040);
            // Zero-sized at -1,-1 with `styleFlags` 0, so painting it adds nothing visible. Only
            // its border drawing is used.
            button.setBounds(-1,-1,0,0);
            button.styleFlags=0;
            this.addChild(button);
        } else  if (mode == 2) { //任务

            Button button2=new Button(268439040);
            button2.title="查看任务";
            // In task mode the view button starts hidden. The item button's visibility is set on
            // every task frame from the number of reward items.
            button2.visible=false;
            this.addChild(button2);
            Button button3=new Button(268441856);
            button3.title="查看物品";
            this.addChild(button3);
            Button button=new Button(268439040);
            button.setBounds(-1,-1,0,0);
            button.styleFlags=0;
            this.addChild(button);
        }
    }

    /**
     * Returns the height the header takes, which the caller uses to place the body. It is the
     * measured title height plus gaps for text headers, `getFontHeight()+12` for the icon box, and
     * 0 when nothing is drawn.
     */
    @Override
    protected final int drawTitleBar(Graphics g, boolean focus) {
        ListItem a=null;

        if(this.listView!=null)
            a = this.listView.getSelected();

        // The plain title is used when there is no `source` and the selection is missing, has no
        // payload, or holds a `TitleEntry`, `Trigger` or `Fabao`. With no title, the header is 0
        // high.
        if (this.source == null && (a == null || a.payload == null ||
                TitleEntry.class.isInstance(a.payload) || Trigger.class.isInstance(a.payload) ||
                        Fabao.class.isInstance(a.payload))) {

            if (this.title != null) {
                // The title text is centred on the inner area. A 3 px gap, the divider (frame 32
                // plus its mirror), and 5 more pixels follow. For a title 16 px high, `iTmpY`
                // grows by 19 and the method returns 24.
                int iTmpY = this.posY + this.insetTop;
                iTmpY = iTmpY +
                        (Basic.drawTextWithFlags(g, this.title,
                                this.posX + this.insetLeft +
                                        (this.innerWidth >> 1), iTmpY, this.innerWidth, 1) + 3);
                GameSystem.uiImages.drawFrame(g, 32,
                        this.posX + this.insetLeft + (this.innerWidth >> 1),
                        iTmpY, 24, 0);
                GameSystem.uiImages.drawMirrored(g, 32,
                        this.posX + this.insetLeft + (this.innerWidth >> 1),
                        iTmpY, 4);
                return iTmpY + 5 - this.posY - this.insetTop;
            } else
                return 0;
        } else { //需要特殊处理的情况
            Object currentDetail;
            if (this.source != null) {
                currentDetail = this.source;
            } else {
                currentDetail = a.payload;
            }
            // 快捷栏条目换成实际指向的对象
            if (SkillSlot.class.isInstance(currentDetail)) {
                // A slot is replaced by what it refers to. Kinds 1 and 3 give its skill, kind 2
                // the hero's item with that id, and kinds 4 and 5 the hero's entry for `keyCode`.
                // Any other kind, or a lookup that yields null, matches none of the branches
                // below, so the method returns 0.
                SkillSlot slot = (SkillSlot) currentDetail;
                if (slot.kind == 1 || slot.kind == 3)
                    currentDetail = slot.skill;
                else if (slot.kind == 2)
                    currentDetail = GameSystem.hero.findItem(slot.itemId, -1);
                else if (slot.kind == 4 || slot.kind == 5)
                    currentDetail = GameSystem.hero.findEntry(slot.keyCode);
            }
            if (Skill.class.isInstance(currentDetail)) {
                Skill skill = (Skill) currentDetail;
                // Box width is the name width plus the icon size plus 20 px padding, capped at the
                // inner width. The box is centred on the full width: for a width of 200 and a box
                // of 120, it starts at `posX+40`.
                int iColWidth = Basic.measureWidth(skill.name) + (GameSystem.getIconSize() + 20);
                if (iColWidth > this.innerWidth )
                    iColWidth = this.innerWidth ;
                int iBoxX = this.posX + (this.width  - iColWidth >> 1);
                drawBorderStyled(g, iBoxX, this.posY + 8, iColWidth, GameSystem
                        .getFontHeight() + 6, 2);
                // Takes the icon and padding back off, leaving only the width available to the
                // name text.
                iColWidth =
                        iColWidth - (GameSystem.getIconSize() + 20);
                skill.drawIcon(g, iBoxX + 10, this.posY + 12, false);
                // The returned value is stored and passed back each frame, so a name too wide for
                // the box keeps its scroll position across frames.
                this.textScroll =
                        Basic.drawTextLimited(g, skill.name,
                                iBoxX + 10 + GameSystem.getIconSize(), this.posY + 12 + (GameSystem.getFontHeight() >> 1),
                                this.textScroll, iColWidth, true, 6,
                                a.color, (byte) 0, 0);
                // The icon box has a fixed height: 8 px above, a bordered row of font height plus
                // 6, and a margin below.
                return GameSystem.getFontHeight() + 12;
            } else if (Item.class.isInstance(currentDetail)) {
                Item item = (Item) currentDetail;
                int iColWidth = Basic.measureWidth(item.itemName) + (GameSystem.getIconSize() + 20);
                if (iColWidth > this.innerWidth )
                    iColWidth = this.innerWidth ;
                int iBoxX = this.posX + (this.width  - iColWidth >> 1);
                drawBorderStyled(g, iBoxX, this.posY + 8, iColWidth, GameSystem
                        .getFontHeight() + 6, 2);
                iColWidth =
                        iColWidth - (GameSystem.getIconSize() + 20);
                item.drawIcon(g, iBoxX + 10, this.posY + 12, 20, false, false);
                // Same box layout as the skill case, except that the name colour comes from the
                // item's quality through `Basic.getPaletteColor`, not from the list item.
                this.textScroll =
                        Basic.drawTextLimited(g, item.itemName,
                                iBoxX + 10 + GameSystem.getIconSize(), this.posY + 12 + (GameSystem.getFontHeight() >> 1),
                                this.textScroll, iColWidth, true, 6,
                                Basic.getPaletteColor(item.quality),
                                (byte) 0, 0);
                return GameSystem.getFontHeight() + 12;
            } else if (Function.class.isInstance(currentDetail)) {
                Function function = (Function) currentDetail;
                int iColWidth = Basic.measureWidth(function.name) + (GameSystem.getIconSize() + 20);
                if (iColWidth > this.innerWidth )
                    iColWidth = this.innerWidth ;
                int iBoxX = this.posX + (this.width  - iColWidth >> 1);
                drawBorderStyled(g, iBoxX, this.posY + 8, iColWidth, GameSystem
                        .getFontHeight() + 6, 2);
                iColWidth =
                        iColWidth - (GameSystem.getIconSize() + 20);
                // Functions draw an icon chosen by their code in place of an object icon.
                GameSystem.drawFunctionIcon(g, function.code, iBoxX + 10,
                        this.posY + 12, 20);
                this.textScroll =
                        Basic.drawTextLimited(g, function.name,
                                iBoxX + 10 + GameSystem.getIconSize(), this.posY + 12 + (GameSystem.getFontHeight() >> 1),
                                this.textScroll, iColWidth, true, 6,
                                a.color, (byte) 0, 0);
                return GameSystem.getFontHeight() + 12;
            } else if (TreeNode.class.isInstance(currentDetail)) {
                TreeNode node = (TreeNode) currentDetail;
                // Tree nodes of kind 1 get no header at all and fall through to return 0. Other
                // kinds use the centred text and divider layout of the title path.
                if (node.kind != 1) {
                    int iTmpY = this.posY + this.insetTop;
                    iTmpY = iTmpY +
                            (Basic.drawTextWithFlags(g, node.name,
                                    this.posX + this.insetLeft +
                                            (this.innerWidth >> 1),
                                    iTmpY, this.innerWidth, 1) + 3);
                    GameSystem.uiImages.drawFrame(g, 32,
                            this.posX + this.insetLeft +
                                    (this.innerWidth >> 1), iTmpY, 24, 0);
                    GameSystem.uiImages.drawMirrored(g, 32,
                            this.posX + this.insetLeft +
                                    (this.innerWidth >> 1), iTmpY, 4);
                    return iTmpY + 5 - this.posY - this.insetTop;
                }
            }
        }
        // Reached for payload types with no header, including a resolved slot that is not a skill
        // or item.
        return 0;
    }

    /**
     * After the base bounds are set, in modes 1 and 2 child 0 is centred as a 100x22 button whose
     * top edge is at the vertical middle. With a width of 300, it starts at `posX+100`.
     */
    @Override
    public final void setBounds(int x, int y, int width, int height) { //设置边界
        super.setBounds(x, y, width, height);
        if (this.mode == 1 ||
                this.mode == 2) {
            Button button = (Button) this.children.items[0];
            button.setBounds(this.posX +(this.width >> 1) - 50,this.posY + (this.height >> 1), 100, 22);
        }
    }

    /**
     * Draws the body below `verticalOffset`, the y where the header ends. Bit 8 of `styleFlags`
     * enables it, and the constructor's value 15 has that bit set. The body is filled by one of
     * three means: hand layout, which sets label to "", a label string, or painting the children
     * when label is null.
     */
    @Override
    protected final void drawContent(Graphics g, int verticalOffset, boolean focus) {
        if ((this.styleFlags & 8) > 0) {
            // Clears the body area from `verticalOffset` down to the bottom of the inner area, so
            // text from the previous frame does not show through.
            fillClipped(g, this.posX + this.insetLeft,
                    verticalOffset,
                    this.innerWidth,
                    this.innerHeight - verticalOffset + this.posY + this.insetTop);
            ListItem detailObj=null;

            if (this.listView != null)
                detailObj=this.listView.getSelected();

            // The caption is used when nothing is selected and no `source` is set. The list item's
            // own label takes precedence next. Otherwise the payload or `source` decides.
            String label;
            if (detailObj == null && this.source == null)
                label = this.caption;
            else if (detailObj != null && detailObj.label != null)
                label = detailObj.label;
            else if (this.source == null && detailObj.payload == null) {
                // Getting here with `source` null means `detailObj` is non-null, because the first
                // branch already took the case where both are null.
                if (this.caption != null)
                    label = this.caption;
                else
                    label = "";
            } else {
                Object currentDetail;
                if (this.source != null) {
                    // The reset runs only when a different object reference appears. Redrawing the
                    // same object keeps its scroll, selection and condition state across frames.
                    if (this.lastDetail != this.source) {
                        this.lastDetail =this.source;
                        this.textHeight=0;
                        this.textY=0;
                        this.selectedItem =null;
                        this.rewardTextScroll=0;
                        this.lineHeights=null;
                    }
                    currentDetail =  this.source;
                } else {
                    // In this branch `source` is null and the earlier branches have ruled out a
                    // null selection or payload, so `detailObj.payload` is safe to read.
                    if (this.lastDetail != detailObj.payload) {
                        this.lastDetail =detailObj.payload;
                        this.textHeight=0;
                        this.textY=0;
                        this.selectedItem =null;
                        this.rewardTextScroll=0;
                        this.lineHeights=null;
                    }
                    currentDetail =detailObj.payload;
                }
                // Same slot resolution as in `drawTitleBar`. It runs after the change check, so
                // `lastDetail` holds the slot, not the object it points to.
                if (SkillSlot.class.isInstance(currentDetail)) {
                    SkillSlot slot = (SkillSlot) currentDetail;
                    if (slot.kind == 1 || slot.kind == 3)
                        currentDetail = slot.skill;
                    else if (slot.kind == 2)
                        currentDetail = GameSystem.hero.findItem(slot.itemId, -1);
                    else if (slot.kind == 4 || slot.kind == 5)
                        currentDetail = GameSystem.hero.findEntry(slot.keyCode);
                }
                // Tasks are laid out by hand. `detailY` tracks the running height below `textY +
                // verticalOffset`, and `boxTop` marks where the bordered conditions and rewards
                // box begins.
                if (Hero.Task.class.isInstance(currentDetail)) {
                    int boxTop = 0;
                    int detailX = this.innerWidth ;
                    Hero.Task task = (Hero.Task) currentDetail;

                    // textHeight is the content height measured on the previous frame. The
                    // bar, and the text narrowed by 20 px, only appear from the frame after the
                    // content outgrows the visible area.
                    if (this.textHeight > this.posY + this.insetTop + this.innerHeight -
                            verticalOffset) {
                        this.textY =drawScrollBar(g,this.textY, this.textHeight,
                                this.posX + this.insetLeft + this.innerWidth - 10, verticalOffset, this.posY + this.insetTop + this.innerHeight -
                                        verticalOffset, this.innerWidth  - 20, focus);
                        // The text narrows by 20 px to make room for the scroll bar at the right
                        // edge.
                        detailX -=20;
                    }


                    g.setColor(16773793);
                    int detailY;
                    // With `hideBody`, the title, state, description and conditions are skipped,
                    // and the reward line starts at the top with `detailY` 0.
                    if (!hideBody) {
                        // `Basic.drawText` returns the height it used, so each part is placed
                        // directly under the previous one.
                        int titleH = Basic.drawText(g, task.title,
                                this.posX + this.insetLeft,
                                this.textY + verticalOffset, detailX);
                        Basic.drawText(g, "完成状态：",
                                this.posX + this.insetLeft,
                                this.textY + verticalOffset + titleH, 0);
                        // The state value is drawn on the same line, just after the measured width
                        // of its label.
                        int stateX = Basic.measureWidth("完成状态：") + this.posX + this.insetLeft;
                        String stateText = "";
                        // State 1 shows "未完成" and state 3 "已完成", and state 5 "已失败", each in its
                        // own colour. Any other state draws an empty string in the label colour.
                        if (task.state == 1) {
                            stateText = " 未完成";
                            g.setColor(16718339);
                        } else if (task.state == 3) {
                            stateText = " 已完成";
                            g.setColor(2939913);
                        } else if (task.state == 5) {
                            stateText = " 已失败";
                            g.setColor(16718339);
                        }
                        // `detailY` becomes the title height plus the state line height.
                        detailY = Basic.drawText(g, stateText, stateX,
                                this.textY + verticalOffset + titleH, 0) + titleH;
                        g.setColor(16773793);
                        detailY = detailY +
                                Basic.drawText(g, "任务描述：",
                                        this.posX + this.insetLeft,
                                        this.textY + verticalOffset +
                                                detailY, detailX);
                        if (task.description != null) {
                            g.setColor(16777215);
                            // The description is stored as bytes and decoded with
                            // `Basic.decodeUtf8` before drawing. When it is null, the description
                            // heading stands alone.
                            detailY = detailY +
                                    Basic.drawText(g, Basic.decodeUtf8(task.description, 0, -1), this.posX + this.insetLeft,
                                            this.textY + verticalOffset +
                                                    detailY, detailX);
                        }
                        g.setColor(16773793);
                        // The box starts 10 px below the description. Its border is drawn later,
                        // at `boxTop-6`.
                        boxTop = detailY + 10;
                        Basic.drawText(g, "条件：", this.posX + this.insetLeft + 10,
                                this.textY + verticalOffset + boxTop, 0);
                        int sx = this.posX + this.insetLeft + 10 + Basic.measureWidth("条件：");
                        if (task.conditions != null &&
                                task.conditions.length > 0) {
                            // Allocated once per task. The change check sets it back to null, so a
                            // task with a different condition count gets a new array.
                            if (this.lineHeights == null)
                                this.lineHeights =
                                        new int[task.conditions.length];
                            detailY = boxTop;
                            for (int line = 0; line < task.conditions.length; line++) {
                                String text = Basic.decodeUtf8(task.conditions[line], 0, -1);
                                // Each condition is shown with its progress, for example "text
                                // 3/10". `progress` and `maxProgress` are read at the same index
                                // as `conditions`, so they need at least as many entries.
                                String show = text + " " + task.progress[line] +
                                        "/" +
                                        task.maxProgress[line];
                                this.lineHeights[line] = Basic.drawTextLimited(g, show, sx,
                                        this.textY + verticalOffset +
                                                detailY, this.lineHeights[line],
                                        this.posX + (this.width - sx), true);
                                // Each condition takes exactly one line height, whatever
                                // `drawTextLimited` does with long text, so long lines scroll in
                                // place rather than wrap.
                                detailY += GameSystem.lineHeight;
                            }
                        } else {
                            Basic.drawText(g, "无", sx,
                                    this.textY + verticalOffset + boxTop, -1);
                            // With no conditions, "无" fills one line.
                            detailY = boxTop + GameSystem.lineHeight;
                        }
                    } else
                        detailY = 0;
                    String text0;
                    // Experience ending in 10000 (non-zero), or above 1,000,000, is shown in 万
                    // units with integer division. 50000 gives "5万经验", 1234567 gives "123万经验" with
                    // the remainder dropped, and 12345 stays "12345经验".
                    if (task.rewardExp % 10000L == 0L &&
                            task.rewardExp != 0L ||
                            task.rewardExp > 1000000L)
                        text0 = "奖励：" + task.rewardExp / 10000L + "万经验";
                    else
                        text0 = "奖励：" + task.rewardExp + "经验";
                    Basic.drawText(g, text0, this.posX + this.insetLeft +
                            10, this.textY + verticalOffset + detailY,
                            -1);
                    int x = this.posX + this.insetLeft + 10 +
                            Basic.measureWidth(text0);
                    // `rewardText` scrolls on the same line as the experience text, starting right
                    // after it.
                    this.rewardTextScroll =
                            Basic.drawTextLimited(g, task.rewardText, x, this.textY +
                                            verticalOffset + detailY,
                                    this.rewardTextScroll,
                                    this.posX + (detailX - x),
                                    true);
                    // Item grids start at the column after "奖励：", so they line up under the reward
                    // values.
                    x = this.posX + this.insetLeft + 10 +
                            Basic.measureWidth("奖励：");
                    detailY += GameSystem.lineHeight;
                    // Bit 1 marks fixed reward items and bit 2 marks choice items. With both set,
                    // mask 3 draws the "物品：" row, then mask 2 draws the divider and the "选择：" row,
                    // then mask 0 ends the loop.
                    byte mask = 0;
                    if (task.rewardItems != null)
                        mask = 1;
                    if (task.choiceItems != null)
                        mask = (byte) (mask | 2);
                    int itemPressed = 0;
                    int selDrawX = 0;
                    int selDrawY = 0;
                    int totalItems = 0;
                    while (mask > 0) {
                        detailY += 5;
                        Item[] itemArray;
                        if ((mask & 1) != 0) {
                            Basic.drawText(g, "物品：", this.posX + this.insetLeft + 10,
                                    this.textY + verticalOffset + detailY,
                                    -1);
                            itemArray = task.rewardItems;
                            mask &= 0xfe;
                        } else if ((mask & 2) != 0) {
                            // The divider between the two rows is drawn only when fixed items were
                            // counted before, so a task with only choices has no leading divider.
                            if (totalItems > 0) {
                                int lineY = detailY + 5;
                                GameSystem.uiImages.drawFrame(g, 32,
                                        this.posX + this.insetLeft +
                                                (this.innerWidth >> 1),
                                        this.textY + verticalOffset + lineY,
                                        24, 0);
                                GameSystem.uiImages.drawMirrored(g, 32,
                                        this.posX + this.insetLeft +
                                                (this.innerWidth >> 1),
                                        this.textY + verticalOffset + lineY, 4);
                                detailY = lineY + 5;
                            }

                            Basic.drawText(g, "选择：", this.posX + this.insetLeft + 10,
                                    this.textY + verticalOffset + detailY,
                                    -1);
                            itemArray = task.choiceItems;
                            mask &= 0xfd;
                        } else
                            itemArray = null;
                        if (itemArray != null) {
                            // `totalItems` counts array slots, including null ones, and decides
                            // below whether the confirm button shows.
                            totalItems += itemArray.length;
                            // Slots are 40 px apart. The tile is drawn 2 px up and left of the
                            // icon, and the tap area is 38 px square.
                            for (int idx = 0; idx < itemArray.length; idx++) {
                                if (itemArray[idx] != null) { //物品格子
                                    GameSystem.uiImages.drawTile(g, 33,
                                            idx * 40 + x - 2,
                                            this.textY + verticalOffset + detailY - 2, 0);
                                    itemArray[idx].drawIcon(g,
                                            x + idx * 40, this.textY + verticalOffset + detailY,
                                            0, true, false);
                                    // A tap on a slot selects it. A second tap on the slot already
                                    // selected also presses button 1 through `pressedCode`.
                                    // `itemPressed` keeps the deselect check below from undoing
                                    // this tap.
                                    if (focus &&
                                            MainCanvas.releasedIn(idx * 40 + x,
                                                    this.textY + verticalOffset + detailY,
                                                    idx * 40 + x + 38,
                                                    this.textY + verticalOffset + detailY + 38)) {
                                        if (this.selectedItem ==itemArray[idx])
                                            Panel.pressedCode =((Panel) this.children.items[1]).controlId;
                                        this.selectedItem =itemArray[idx];
                                        itemPressed = 1;
                                    }
                                    // The selected slot gets the cursor animation. Its centre
                                    // (+19) and a point 16 px below the slot (+38+16) are kept as
                                    // the anchor for the tooltip drawn at the end.
                                    if (this.selectedItem != null &&
                                            this.selectedItem ==
                                                    itemArray[idx]) { //当前选中状体
                                        GameSystem.cursorAnim.draw(g, 13, GameSystem.frameCount,
                                                idx * 40 + (x - 2),
                                                this.textY + verticalOffset + detailY - 2, null);
                                        selDrawY = this.textY + verticalOffset +
                                                detailY + 38 + 16;
                                        selDrawX = idx * 40 + x + 19;
                                    }
                                }
                            }
                            // Each grid row is as tall as the first frame of the slot sprite, plus
                            // 5 px.
                            detailY += GameSystem.slotSprite.frames[0]
                                    .getHeight() + 5;
                        }
                    }
                    // Button 1 confirms reward choices. It uses one style pair while a choice is
                    // still needed (nothing selected and more than one slot), and the other once a
                    // selection exists or there is exactly one slot. It sits 8 px under the grids
                    // and adds 30 px.
                    if (totalItems > 0) { //确定按钮
                        Button button = (Button) this.children.items[1];
                        if (this.selectedItem == null &&
                                totalItems != 1) {
                            button.borderStyle = 29;
                            button.selectedWidth = 29;
                        } else {
                            button.borderStyle = 23;
                            button.selectedWidth = 27;
                        }
                        button.setBounds(x, this.textY +
                                        verticalOffset + detailY + 8, 80, 22);
                        button.visible = true;
                        button.paint(g, focus);
                        detailY += 30;
                    } else
                        ((Button) this.children.items[1]).visible = false;
                    // A tap inside the panel that hit no slot, and was not the confirm press,
                    // clears the selection.
                    if (itemPressed == 0 && focus && //取消焦点
                            MainCanvas.releasedIn(this.posX, this.posY,
                                    this.posX + this.width, this.posY +
                                            this.height)
                            && Panel.pressedCode != ((Panel) this.children.items[1]).controlId)
                        this.selectedItem =null;
                    // The box is drawn only if the conditions or rewards added height after
                    // `boxTop` and the body is shown. The border spans 6 px above `boxTop` to 6 px
                    // below the content, plus 6 more when item grids are present.
                    if (boxTop != detailY && !this.hideBody) {
                        if (task.rewardItems != null ||
                                task.choiceItems != null)
                            detailY += 6;
                        ((Panel) this.children.items[2]).paint(g, focus);
                        ((Panel) this.children.items[2])
                                .drawBorderStyled(g,
                                        this.posX + this.insetLeft,
                                        this.textY + verticalOffset + boxTop - 6,
                                        detailX, detailY - boxTop + 12, 2);
                        detailY += 10;
                    }
                    // The clip is opened to the full screen so the tooltip can extend past the
                    // panel. It is drawn last so it lies over the box.
                    if (this.selectedItem != null && focus) {
                        //选中物品
                        g.setClip(0, 0, GameSystem.screenWidth, GameSystem.screenHeight);
                        this.selectedItem
                                .drawTooltipInPanel(g, selDrawX, selDrawY,
                                        this.posX + this.insetLeft, 0,
                                        this.innerWidth ,
                                        this.textY + verticalOffset + detailY,
                                        (byte) 0, (byte) 0, true, this);
                    }
                    // An empty label stops the label drawing path. `textHeight` keeps this frame's
                    // height for the scroll bar check on the next frame.
                    label = "";
                    this.textHeight = detailY;
                } else if (Mail.class.isInstance(currentDetail)) {
                    // Mails are laid out by hand, as tasks are. The header lines are joined with
                    // "\n" into one string and drawn in one call.
                    int detailX = this.innerWidth ;
                    Mail mail = (Mail) currentDetail;
                    //发信人
                    String mailDesc = "发信人：" + mail.code;
                    // The level line appears only when `transferLevel` is non-zero. It shows
                    // `kind`, then "转", then `transferLevel`, then "级".
                    if (mail.transferLevel != 0)
                        mailDesc = mailDesc + "\n发信人等级：" + mail.kind + "转" + mail.transferLevel + "级";
                    // The time comes from `Basic.formatTime(level, 1)`. Timed mails add a second
                    // value, `rank` multiplied by 60 and formatted with an extra argument of 2.
                    mailDesc = mailDesc + "\n时间：" + Basic.formatTime(mail.level, (byte) 1);
                    if (mail.timed)
                        mailDesc = mailDesc + " " + Basic.formatTime(mail.rank * 60 , (byte) 1, 2);
                    mailDesc = mailDesc + "\n标题：" + (mail.description == null ? "无" : mail.description);
                    // Same scroll bar rule as tasks: last frame's height against the visible
                    // height, with the text narrowed by 20 px while the bar shows.
                    if (this.textHeight > this.posY + this.insetTop + this.innerHeight -
                            verticalOffset) {
                        this.textY =drawScrollBar(g, this.textY, this.textHeight,
                                this.posX + this.insetLeft + this.innerWidth - 10, verticalOffset, this.posY + this.insetTop + this.innerHeight -
                                        verticalOffset, this.innerWidth - 20, focus);
                        detailX -= 20;
                    }
                    int detailY =
                            Basic.drawText(g, mailDesc, this.posX + this.insetLeft,
                                    this.textY + verticalOffset,
                                    detailX);
                    // A centred notice line is added for a positive `paidFee`, and the drawing
                    // colour is restored after it.
                    if (mail.paidFee > 0) {
                        g.setColor(16711680);
                        detailY = Basic.drawTextWithFlags(g, "- 天空币付费邮件 -",
                                this.posX + (this.width >> 1),
                                this.textY + verticalOffset +
                                        detailY, detailX, 17) + detailY;
                        g.setColor(16773793);
                    }
                    // A 3 px gap, the divider, then 7 px before the content.
                    detailY += 3;
                    GameSystem.uiImages.drawFrame(g, 32,
                            this.posX + this.insetLeft +
                                    (this.innerWidth >> 1),
                            detailY + verticalOffset + this.textY,
                            24, 0);
                    GameSystem.uiImages.drawMirrored(g, 32,
                            this.posX + this.insetLeft +
                                    (this.innerWidth >> 1),
                            detailY + verticalOffset + this.textY, 4);
                    detailY += 7;
                    // Timed mails show content, attachments and prices. Any other mail paints only
                    // child 0, the view button that `setBounds` centres.
                    if (mail.timed) {


                        // `boxTop` is where the attachment box begins: 10 px below the content
                        // text.
                        int boxTop =
                                Basic.drawText(g,
                                        "内容：" +
                                                (mail.content ==
                                                        null ? "无" :
                                                 mail.content),
                                        this.posX + this.insetLeft,
                                        this.textY + verticalOffset + detailY,
                                        detailX) + detailY + 10;

                        // With no money and no item, the attachment rows are skipped. `detailY`
                        // stays at `boxTop`, so the box appears only if a price line follows.
                        if (mail.money <= 0 &&
                                mail.primaryItem == null) {
                            detailY = boxTop;
                        } else {
                            Basic.drawTextWithFlags(g, "附件：",
                                    this.posX + this.insetLeft + 10,
                                    this.textY + verticalOffset + boxTop +
                                            (GameSystem.getFontHeight() >>
                                                    1),
                                    0, 2);
                            // `offX` is measured from `posX`, so each use below adds `posX` back.
                            int offX =
                                    Basic.measureWidth("附件：") +
                                            this.insetLeft + 15;
                            int attachY;
                            // An attached item gets a slot tile and icon. Child 1 is placed under
                            // it as the attachment button, and the row is 27 px tall. Without an
                            // item, an icon with code -1 is drawn and the row adds no height of
                            // its own.
                            if (mail.primaryItem != null) {
                                GameSystem.uiImages.drawTile(g,
                                        33, this.posX + offX,
                                        this.textY + verticalOffset +
                                                boxTop, 0);
                                mail.primaryItem
                                        .drawIcon(g,
                                                offX + this.posX +
                                                        2, this.textY +
                                                        verticalOffset + boxTop +
                                                        2,
                                                20,
                                                true, false);
                                ((Panel) this.children.items[1])
                                        .setBounds(this.posX +
                                                        this.insetLeft +
                                                        10,
                                                this.textY +
                                                        verticalOffset + boxTop +
                                                        GameSystem
                                                                .getFontHeight() + 5, 100,
                                                22);
                                ((Panel) this.children.items[1])
                                        .paint(g, focus);
                                attachY = boxTop + 27;
                            } else {
                                GameSystem.drawFunctionIcon(g, -1,
                                        offX + this.posX,
                                        this.textY + verticalOffset +
                                                boxTop, 0);
                                attachY = boxTop;
                            }
                            // The font height plus 5 px separates the attachment row from the
                            // money and price lines.
                            detailY = attachY + (GameSystem.getFontHeight() + 5);
                        }


                        // Money is drawn after the "金钱：" label, on its own line.
                        if (mail.money > 0) {
                            Basic.drawText(g, "金钱：",
                                    this.posX + this.insetLeft + 10,
                                    this.textY + verticalOffset + detailY,
                                    0);
                            GameSystem.drawMoney(g,
                                    Basic.measureWidth("金钱：") + this.insetLeft + 10 +
                                            this.posX,
                                    this.textY + verticalOffset + detailY,
                                    (long) mail.money);
                            detailY +=
                                    GameSystem.lineHeight;
                        }
                        // A price block appears when `total` or `paidFee` is positive. `total` is
                        // drawn as money, and a coin line follows for a non-negative `paidFee`.
                        if (mail.total > 0 ||
                                mail.paidFee > 0) {
                            Basic.drawText(g, "价格：",
                                    this.posX + this.insetLeft + 10,
                                    this.textY + verticalOffset + detailY,
                                    0);
                            int x =
                                    Basic.measureWidth("价格：") +
                                            this.insetLeft + 10;
                            GameSystem.drawMoney(g,
                                    this.posX + x,
                                    this.textY + verticalOffset + detailY,
                                    (long) mail.total);
                            detailY +=
                                    GameSystem.lineHeight;
                            if (mail.paidFee >= 0) {
                                GameSystem.drawCoinAmount(g, this.posX + x,
                                        this.textY + verticalOffset + detailY,
                                        mail.paidFee, (byte) 100,
                                        4, false);
                                detailY +=
                                        GameSystem.lineHeight;
                            }
                        }
                        // Same border helper and 6 px margins as the task box, around whatever was
                        // drawn after `boxTop`.
                        if (boxTop != detailY) {
                            ((Panel) this.children.items[2])
                                    .paint(g, focus);
                            ((Panel) this.children.items[2])
                                    .drawBorderStyled(g, this.posX + this.insetLeft,
                                            this.textY + verticalOffset + boxTop - 6, detailX, detailY - boxTop + 12, 2);
                            detailY +=
                                    10;
                        }
                    } else
                        ((Panel) this.children.items[0]).paint(g, focus);
                    // The layout above ends the drawing. `textHeight` feeds the scroll bar check
                    // on the next frame.
                    label = "";
                    this.textHeight = detailY;
                } else if (Skill.class.isInstance(currentDetail)) {
                    Skill skill = (Skill) currentDetail;
                    // started false yields label null, so the children are painted instead of
                    // text.
                    if (skill.started) {
                        String description;
                        // The name opens the text only when bit 4 of `styleFlags` is clear. The
                        // constructor's value 15 has it set, so by default the name appears only
                        // in the header.
                        if ((this.styleFlags & 4) == 0)
                            description = skill.name + "\n";
                        else
                            description = "";
                        // Enabled skills list range, cast time, cooldown and costs. Others show
                        // just "被动技能".
                        if (skill.enabled) {
                            description = description + "施法距离：";
                            // Range 0 reads as unlimited. With applyOffsets the range is shown 15
                            // larger.
                            if (skill.range != 0) {
                                if (Skill.applyOffsets)
                                    description = description + (skill.range + 15);
                                else
                                    description = description + skill.range;
                                description = description + "码\n";
                            } else
                                description = description + "无限制\n";
                            description = description + "准备时间：";
                            // castTime is shown in tenths: 25 gives "2.5秒", or "2.3秒" in
                            // applyOffsets, which takes 2 off first. With hasCastTime false the text is
                            // 瞬发 instead.
                            if (skill.hasCastTime) {
                                if (Skill.applyOffsets)
                                    description = description + (skill.castTime - 2) / 10 +
                                            "." + (skill.castTime - 2) % 10;
                                else
                                    description = description + skill.castTime / 10 +
                                            "." + skill.castTime % 10;
                                // From here on, `label` takes over from `description` as the
                                // string being built.
                                label = description + "秒\n";
                            } else
                                label = description + "瞬发\n";
                            // cooldownTime is shown in tenths as the cooldown: 35 gives "3.5秒". A
                            // value of 0 omits the line.
                            if (skill.cooldownTime != 0) {
                                label = label + "冷却时间：" +
                                        skill.cooldownTime / 10 +
                                        "." +
                                        skill.cooldownTime % 10 +
                                        "秒\n";
                            }
                            // The cost block appears only if at least one of dataC (HP), dataB (MP) and
                            // uiState (EP) is non-zero, and it lists only those.
                            if (skill.dataC != 0 ||
                                    skill.dataB != 0 ||
                                    skill.uiState != 0) {
                                // Example: `dataC` 0, `dataB` 30 and `uiState` 5 give "消耗："
                                // followed by "MP：30" and "EP：5".
                                label = label + "消耗：\n";
                                if (skill.dataC != 0) {
                                    label = label + "HP：" + skill.dataC + "\n";
                                }
                                if (skill.dataB != 0) {
                                    label = label + "MP：" + skill.dataB + "\n";
                                }
                                if (skill.uiState != 0)
                                    label = label + "EP：" + skill.uiState + "\n";
                            }
                        } else {
                            label = description + "被动技能\n";
                        }
                        // The effect text is appended in both the active and passive cases.
                        if (skill.description != null) {
                            label = label + "技能效果：\n" + skill.description + "\n";
                        }
                    } else
                        label = null;
                } else if (Item.class.isInstance(currentDetail)) {
                    Item item = (Item) currentDetail;
                    // Mode 3, and mode 4 for items without flagRead, draws a one-line summary and
                    // leaves the label empty. Otherwise the tooltip text is used, or null when
                    // there is none, which paints the children.
                    if (this.mode == 3 ||
                            this.mode == 4 && !item.flagRead) {
                        // Builds a markup string in which each `<wcl="0x…">…</w>` span carries its
                        // own colour, written with `Integer.toHexString`.
                        String itemInfo = "";
                        if (item != null) {
                            // The low byte of `quality` is shown as a level. It picks the first
                            // colour when the hero's level is at least that value, and the second
                            // otherwise.
                            int qualityColor =
                                    GameSystem.hero.level >= (item.quality & 0xff) ? 16777215 : 13238552;
                            itemInfo =
                                    "<wcl=\"0x" +
                                            Integer.toHexString(qualityColor) +
                                            "\" >" +
                                            (item.quality & 0xff) +
                                            "级 </w>";
                            // An unusable item adds a status: "已碎裂" when broken, otherwise "不可用".
                            if (!item.usable) {
                                String status = "不可用";
                                if (item.broken) {
                                    status = "已碎裂";
                                } else if (item.broken) {
                                    status = "0耐久";
                                }
                                itemInfo = itemInfo +
                                        "<wcl=\"0x" +
                                        Integer.toHexString(13238552) +
                                        "\" >" +
                                        status +
                                        " </w>";
                            }
                            // Items with `forgeType` 3 show a soul forge level line in place of
                            // the strength and tempering summary.
                            if (item.forgeType == 3) {
                                itemInfo = itemInfo +
                                        "\n铸魂等级：" +
                                        item.soulForgeLevel +
                                        "\n</w>";
                            } else {
                                // Strength and tempering combine, for example enhanceCurrent 5 and
                                // refineCurrent 2 give "强5炼2". If both are zero, nothing is added.
                                String forgeInfo = "";
                                if (item.enhanceCurrent != 0) {
                                    forgeInfo = "强" + item.enhanceCurrent;
                                }
                                if (item.refineCurrent != 0) {
                                    forgeInfo = forgeInfo + "炼" + item.refineCurrent;
                                }
                                // The summary span is added only if at least one part was
                                // non-zero.
                                if (forgeInfo.length() > 0) {
                                    itemInfo = itemInfo +
                                            "<wcl=\"0x" +
                                            Integer.toHexString(59091) +
                                            "\" >" +
                                            forgeInfo +
                                            " </w>";
                                }
                            }
                        }
                        // Drawn centred on the panel width with flags 17, so the markup spans are
                        // coloured. No further label text follows.
                        Basic.drawTextWithFlags(g, itemInfo, this.posX +
                                (this.width >> 1), verticalOffset + this.textY,
                                this.innerWidth, 17);
                        label = "";
                    } else
                        label = item.flagRead ? item.getTooltipText() : null;
                } else if (Function.class.isInstance(currentDetail)) {
                    // Functions, tree nodes and activities supply their text directly. A null
                    // `label` field paints the children.
                    label = ((Function) currentDetail).label;
                } else if (TreeNode.class.isInstance(currentDetail)) {
                    label = ((TreeNode) currentDetail).name;
                } else if (Activity.class.isInstance(currentDetail)) {
                    label = ((Activity) currentDetail).name;
                } else
                    label =null;
            }
            // Each path below keeps `textHeight` from the previous frame. A new label resets it to
            // 0, so the first frame of new text always takes the non-scrolling branch.
            if (label != null) {
                if (!label.equals(this.lastLabel)) {
                    this.lastLabel =label;
                    this.wrapBuffer=null;
                    this.pageIndex=0;
                    this.textY=0;
                    this.textHeight=0;
                }
                // An empty label, from a hand layout or an empty source, draws nothing more.
                if (!label.equals("")) {
                    if (this.wrapText) {

                        // Wrapped text scrolls only if it overflowed last frame and at least 37 px
                        // are visible. Otherwise the short text is drawn without a bar.
                        if (this.textHeight > this.posY + this.insetTop + this.innerHeight -
                                verticalOffset && this.posY + this.insetTop + this.innerHeight - verticalOffset >= 37) {
                            // Wrapped 30 px narrower than the inner width, to leave room for the
                            // scroll bar.
                            if (this.wrapBuffer==null) {
                                this.wrapBuffer=new SkyVector();
                                Basic.wrapText(label, this.innerWidth- 30,this.wrapBuffer);
                            }
                            // Drawn centred 10 px left of the inner centre, which keeps the
                            // narrowed lines clear of the bar. `Basic.drawLines` returns the
                            // height used.
                            this.textHeight =
                                    Basic.drawLines(g,this.wrapBuffer,this.posX + this.insetLeft + (this.innerWidth >> 1) - 10,
                                            verticalOffset+this.textY,0,this.wrapBuffer.size,17);

                            // `drawScrollBar` returns the updated `textY`, and the new value takes
                            // effect on the next frame.
                            this.textY =
                                drawScrollBar(g, this.textY, this.textHeight,this.posX + this.insetLeft + this.innerWidth - 10, verticalOffset, this.posY + this.insetTop + this.innerHeight -
                                        verticalOffset, this.innerWidth - 20, focus);
                        } else {
                            // Wrapped 10 px narrower than the inner width and centred, without a
                            // bar.
                            if (this.wrapBuffer==null) {
                                this.wrapBuffer=new SkyVector();
                                Basic.wrapText(label, this.innerWidth-10,this.wrapBuffer);
                            }


                            this.textHeight =
                                    Basic.drawLines(g,this.wrapBuffer,(this.innerWidth >> 1) + this.posX + this.insetLeft,
                                            verticalOffset+this.textY,0,this.wrapBuffer.size,17);
                            // If the text now overflows, the buffer is dropped. The next frame
                            // takes the branch above and rewraps at the narrower width with a
                            // scroll bar.
                            if (this.textHeight > this.posY + this.insetTop + this.innerHeight -
                                    verticalOffset && this.posY + this.insetTop + this.innerHeight - verticalOffset >= 37)
                                this.wrapBuffer=null;

                        }
                    } else if (this.scrollable) {

                        // `Basic.wrapText` returns the total height, which is kept as `textHeight`
                        // for the overflow check below.
                        if (this.wrapBuffer==null) {
                            this.wrapBuffer=new SkyVector();
                            this.textHeight=Basic.wrapText(label, this.innerWidth-10,this.wrapBuffer);
                        }

                        // Lines per page use the visible height minus the 20 px pager bar. With
                        // 200 px visible and 18 px lines, (200-20)/18 gives 10 lines.
                        int pageSize = (this.posY + this.insetTop + this.innerHeight - verticalOffset - 20)
                                        / GameSystem.lineHeight;
                        // Paging starts only if the text overflows and there are more lines than
                        // fit on one page. Otherwise every line is drawn.
                        if (this.textHeight > this.posY + this.insetTop +
                                this.innerHeight - verticalOffset && pageSize < this.wrapBuffer.size) {

                            // Keeps the page in range if the line count dropped below the page's
                            // first line.
                            if (this.pageIndex * pageSize >=
                                    this.wrapBuffer.size)
                                this.pageIndex =0;
                            //绘制
                            Basic.drawLines(g,this.wrapBuffer,this.insetLeft+this.posX,verticalOffset+this.textY,this.pageIndex * pageSize, pageSize,20);

                            // The pager bar is 110x20, centred at the bottom of the inner area,
                            // filled with the panel background and framed.
                            g.setColor(1057575);
                            g.fillRect(this.posX +
                                            (this.width - 110 >> 1),
                                    this.posY + this.insetTop +
                                            this.innerHeight - 20, 110, 20);

                            drawBorderStyled(g,
                                    this.posX + (this.width - 110 >> 1),
                                    this.posY + this.insetTop +
                                            this.innerHeight - 20, 110, 20,
                                    1);

                            // The page counter rounds up: 23 lines at 10 per page show "1/3" on
                            // the first page.
                            Basic.drawTextWithFlags(g,
                                    "%N(1," +
                                            (this.pageIndex +
                                                    1) +
                                            "/" +
                                            (this.wrapBuffer.size +
                                                    pageSize -
                                                    1) /
                                                    pageSize + ")",
                                    this.posX + (this.width >> 1),
                                    this.posY + this.insetTop + this.innerHeight -
                                            10, 0, 3);

                            // A tap on the left half of a 130 px area around the bar goes back a
                            // page, stopping at 0. The arrow is drawn 1 px further right as press
                            // feedback.
                            if (focus &&
                                    MainCanvas.releasedIn(this.posX + (this.width - 130 >> 1), this.posY + this.insetTop +
                                            this.innerHeight -
                                            25,
                                            this.posX + (this.width >> 1),
                                            this.posY + this.insetTop + this.innerHeight + 5)) {
                                this.pageIndex--;
                                if (this.pageIndex < 0)
                                    this.pageIndex = 0;
                                GameSystem.uiImages.drawTile(g, 41,
                                        this.posX + (this.width - 110 >> 1) + 3,
                                        this.posY + this.insetTop +
                                                this.innerHeight - 18, 4);
                            } else {
                                GameSystem.uiImages.drawTile(g, 41,
                                        this.posX + (this.width - 110 >> 1) + 2,
                                        this.posY + this.insetTop +
                                                this.innerHeight - 18, 4);
                            }
                            // A tap on the right half moves forward. The increment is undone if it
                            // passes the last page, and the arrow shifts 1 px left as feedback.
                            if (focus &&
                                    MainCanvas.releasedIn(this.posX +
                                                    (this.width >> 1),
                                            this.posY + this.insetTop +
                                                    this.innerHeight - 25,
                                            this.posX +
                                                    (this.width + 130 >> 1),
                                            this.posY + this.insetTop +
                                                    this.innerHeight + 5)) {
                                this.pageIndex++;

                                if (this.pageIndex * pageSize >= this.wrapBuffer.size)
                                    this.pageIndex--;
                                GameSystem.uiImages.drawFrame(g, 41,
                                        this.posX + (this.width + 110 >> 1) - 3,
                                        this.posY + this.insetTop +
                                                this.innerHeight - 18,
                                        24, 0);
                            } else {
                                GameSystem.uiImages.drawFrame(g, 41,
                                        this.posX + (this.width + 110 >> 1) - 2,
                                        this.posY + this.insetTop +
                                                this.innerHeight - 18,
                                        24, 0);
                            }
                        } else {
                            //绘制
                            Basic.drawLines(g,this.wrapBuffer,this.insetLeft+this.posX,verticalOffset+this.textY,0,this.wrapBuffer.size,20);
                        }

                    } else if (this.singleLine) {
                        // A single line whose position is carried in `textScroll` across frames.
                        // The label is not wrapped.
                        this.textScroll = Basic.drawTextLimited(g, label, this.insetLeft + this.posX,
                                verticalOffset + this.textY, this.textScroll, this.innerWidth, true);
                    } else if (this.textHeight > this.posY + this.insetTop +
                            this.innerHeight -
                            verticalOffset && this.posY + this.insetTop +
                                              this.innerHeight - verticalOffset >= 37) {
                        // Same overflow rule as the wrapped path. The text is drawn 20 px
                        // narrower, and a scroll bar updates `textY`.
                        this.textHeight = Basic.drawText(g, label,
                                this.posX + this.insetLeft,
                                this.textY + verticalOffset,
                                this.innerWidth - 20);
                        this.textY =
                                drawScrollBar(g,this.textY, this.textHeight,
                                        this.posX + this.insetLeft +
                                                this.innerWidth - 10, verticalOffset, this.posY + this.insetTop +
                                        this.innerHeight -
                                        verticalOffset, this.innerWidth - 20, focus);
                    }
                    else {
                        // Plain text at full inner width. Its height becomes `textHeight`, and
                        // that may switch the next frame to the scroll bar branch above.
                        this.textHeight = Basic.drawText(g, label,
                                this.posX + this.insetLeft,
                                this.textY + verticalOffset,
                                this.innerWidth);
                    }
                }
            } else if (this.children != null) {
                // Reached when no text applies: for example, a skill that is not started, an
                // unread item outside the summary modes, or an unknown type. Every non-null child
                // is then painted in index order.
                for (int childIndex = 0; childIndex < this.children.size; childIndex++) {
                    Panel panel = (Panel) this.children.items[childIndex];
                    if (panel != null)
                        panel.paint(g, focus);
                }
            }
        }
    }
}
