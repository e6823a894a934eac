/*
 * Models a tree of pop-up menu entries drawn as buttons. Entries are built by the constructor or
 * parsed from a byte record by load, nested as children, and searched with findMenu. addBackItem
 * appends back entries carrying the code 268435456, which paintOverlay and applyAction share
 * through the static Panel.pressedCode. Each frame, paintOverlay lays out the visible children in
 * a column, stacking upward when the anchor is at or below GameSystem.menuSplitY and downward
 * otherwise. applyAction then reads and clears the pressed code: it opens a submenu as the game's
 * active menu, runs an entry's action through the game, or steps back to returnMenu or hides the
 * menu.
 */
package BaseFunc;

import IxviLix.MainCanvas;

import javax.microedition.lcdui.Graphics;

public class Menu
        extends Button {
    /**
     * Lazily filled caches of the Class objects for Menu and Button, used by the isInstance checks
     * in applyAction and getMaxWidth.
     */
    static Class menuClass = null;
    static Class buttonClass = null;
    int offsetY;
    /**
     * Holds the first item that GameSystem.readActionData collected during load; applyAction
     * passes it as the dialog data when this entry's action runs.
     */
    byte[] data;
    /**
     * applyAction makes this menu active again when the back code arrives; when it is null, the
     * back code hides the whole menu instead.
     */
    Menu returnMenu;
    short type = 0;
    short group;
    String label;
    short digits;
    /**
     * Only values of zero or above start a dialog in applyAction; load reads an unsigned 16-bit
     * value and narrows it to short, so raw values from 0x8000 up become negative.
     */
    short action;

    public Menu(int type, int group, String text, int digits, int action) {
        super(type);
        this.caption = text;
        setBounds(0, 0, 80, GameSystem.fontHeight + 6);
        this.borderStyle = 52;
        this.selectedWidth = 54;
        // Replaces the bounds set above, so every entry built here is 27 high with zero width
        // until a parent's layout in paintOverlay assigns its width.
        setBounds(0, 0, 0, 27);
        this.type = ((short) type);
        this.group = ((short) group);
        this.label = text;
        this.digits = ((short) digits);
        this.action = ((short) action);
        // The caption was already set from the plain text, so only label gains the
        // Basic.log2(digits) prefix and a space.
        if (this.digits != 0) {
            this.label = (String.valueOf(Basic.log2(this.digits)) + " " + this.label);
        }
    }

    // Reads one menu entry and returns the number of bytes consumed.
    public final int load(byte[] bytes, int offset) {
        int start = offset;
        // Record layout: a 2-byte type, a 2-byte group, a 1-byte unsigned label length and that
        // many UTF-8 bytes, a signed digits byte, a 2-byte action, then action data whose size
        // readActionData returns. For a 4-byte label the fixed part is 2+2+1+4+1+2 = 12 bytes,
        // plus the action data.
        this.type = ((short) Basic.readUnsignedInt(bytes, offset, 2));
        offset += 2;
        this.group = ((short) Basic.readUnsignedInt(bytes, offset, 2));
        offset += 2;
        int i = bytes[(offset++)] & 0xFF;
        this.label = Basic.decodeUtf8(bytes, offset, i);
        offset += i;
        i = bytes[(offset++)];
        this.digits = ((short) i);
        // A stored digits value of 0 becomes 10; unlike the constructor, load adds no log2 prefix
        // to the label.
        if (this.digits == 0) {
            this.digits = 10;
        }
        this.caption = this.label;
        this.controlId = this.type;
        this.action = ((short) Basic.readUnsignedInt(bytes, offset, 2));
        offset += 2;
        SkyVector vector = new SkyVector();
        offset += GameSystem.readActionData(bytes, offset, vector, false, this.action);
        // Only the first collected item is kept; with none, data keeps its previous value, which
        // is null for a new entry.
        if (vector.size > 0) {
            this.data = ((byte[]) vector.items[0]);
        }
        return offset - start;
    }

    /**
     * Adds a plain Button rather than a Menu, styled like a menu entry; findMenu, addBackItem and
     * the menu branch of applyAction all act only on Menu children.
     */
    public final Button addSubMenu(String text, int id) {
        Button button = new Button(id);
        button.caption = text;
        button.borderStyle = 52;
        button.selectedWidth = 54;
        button.setBounds(0, 0, 0, 27);
        addChild(button);
        return button;
    }

    /**
     * All direct Menu children are checked before any of them is searched recursively, so a match
     * on this level beats a deeper one; below that, the search goes depth-first in list order. An
     * actionId of -1 and a null name each match anything, so findMenu(-1, null) returns the first
     * Menu child.
     */
    public final Menu findMenu(int actionId, String name) {
        if (this.children != null) {
            Menu menu;
            for (int i = 0; i < this.children.size; i++) {
                if (!(this.children.items[i] instanceof Menu)) {
                    continue;
                }
                menu = (Menu) this.children.items[i];
                if (((menu.action == actionId) || (actionId == -1)) && ((name == null) || (menu.label.equals(name)))) {
                    return menu;
                }
            }
            for (int i = 0; i < this.children.size; i++) {
                if (!(this.children.items[i] instanceof Menu)) {
                    continue;
                }
                menu = ((Menu) this.children.items[i]).findMenu(actionId, name);
                if (menu != null) {
                    return menu;
                }
            }
        }
        return null;
    }

    /**
     * Recurses before appending, so every Menu level with at least one child ends with a back
     * entry, and the new entries, having no children, get none. Each call appends one more back
     * entry per level.
     */
    public final void addBackItem() {
        if ((this.children != null) && (this.children.size > 0)) {
            for (int i = 0; i < this.children.size; i++) {
                if (this.children.items[i] instanceof Menu) {
                    ((Menu) this.children.items[i]).addBackItem();
                }
            }
            Menu menu = new Menu(268435456, 0, "返回上一级", 0, 0);
            menu.borderStyle = 56;
            menu.selectedWidth = 56;
            this.children.add(menu);
        }
    }

    public final void applyAction(BigUIGame game) {
        if (Panel.pressedCode != 0) {
            // This is the back code posted by paintOverlay; it is cleared before switching menus
            // so that a later call does not act on it again.
            if (Panel.pressedCode == 268435456) {
                Panel.pressedCode = 0;
                if (this.returnMenu == null) {
                    game.menuVisible = false;
                } else {
                    game.activeMenu = this.returnMenu;
                }
            } else {
                // If no panel matches, or the match is not a Menu, pressedCode stays set.
                Panel panel = findById(Panel.pressedCode);
                if (panel != null) {
                    Class menuType = menuClass;
                    if (menuType == null) {
                        try {
                            menuType = Class.forName("BaseFunc.Menu");
                        } catch (ClassNotFoundException e) {
                            throw new NoClassDefFoundError(e.getMessage());
                        }
                        menuClass = menuType;
                    }
                    if (menuType.isInstance(panel)) {
                        Menu menu = (Menu) panel;
                        if ((menu.children != null) && (menu.children.size > 0)) {
                            // The submenu opens at this menu's position, as wide as its widest
                            // visible entry.
                            menu.setBounds(this.posX, this.posY, menu.getMaxWidth(), menu.height);
                            game.activeMenu = menu;
                            Panel.pressedCode = 0;
                        }
                        // This does not exclude the branch above: an entry that has children and a
                        // nonnegative action both opens and runs its action.
                        if (menu.action >= 0) {
                            game.handleDialog(menu.data, 0, false, menu.action, menu.label);
                            game.actionTitle = menu.caption;
                            Panel.pressedCode = 0;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void paintOverlay(Graphics graphics, boolean pressed, boolean drawChildren) {
        // Without children, or when drawn as another menu's entry, the menu paints as an ordinary
        // button, so a nested menu shows only its caption until it is opened.
        if ((this.children == null) || (this.children.size == 0) || (!drawChildren)) {
            super.paint(graphics, pressed);
            return;
        }
        this.savedClipX = graphics.getClipX();
        this.savedClipY = graphics.getClipY();
        this.savedClipWidth = graphics.getClipWidth();
        this.savedClipHeight = graphics.getClipHeight();
        if ((this.styleFlags & 0x1) > 0) {
            drawFrame(graphics);
        }
        int n = this.posY;
        // A release anywhere on the screen posts the back code before the children are painted
        // with the same pressed flag.
        if ((pressed) && (MainCanvas.releasedIn(0, 0, GameSystem.screenWidth, GameSystem.screenHeight))) {
            Panel.pressedCode = 268435456;
        }
        // In the lower part of the screen the items are stacked upward from the anchor.
        if (this.posY >= GameSystem.menuSplitY) {
            n -= this.insetTop;
            if (this.children != null) {
                // Walking backward keeps the list order from top to bottom, with the last child
                // just above the anchor. With posY 200, insetTop 4 and two children 27 high, n
                // goes 196, 169, 142, and the border starts at y 138 with height 62.
                for (int i3 = this.children.size - 1; i3 >= 0; i3--) {
                    Panel panel = (Panel) this.children.items[i3];
                    if ((panel != null) && (panel.visible)) {
                        n -= panel.height;
                        panel.setBounds(this.posX, n, this.width, panel.height);
                        panel.paintOverlay(graphics, pressed, false);
                    }
                }
            }
            if ((this.styleFlags & 0x2) > 0) {
                if (this.borderStyle >= 0) {
                    this.drawBorderStyled(graphics, this.posX, n - this.insetTop, this.width, this.posY - n + this.insetTop, this.borderStyle);
                    // Style 4 adds a second border inset by 5 pixels on every side.
                    if (this.borderStyle == 4) {
                        this.drawBorderStyled(graphics, this.posX + 5, n - this.insetTop + 5, this.width - 10, this.posY - n + this.insetTop - 10, this.borderStyle);
                    }
                }
            }
        } else {
            if (this.children != null) {
                // With posY 20, insetTop 4 and two children 27 high, n goes 24, 51, 78, and the
                // border height is 78 - 20 + 4 = 62.
                n += this.insetTop;
                for (int i2 = 0; i2 < this.children.size; i2++) {
                    Panel panel = (Panel) this.children.items[i2];
                    if ((panel != null) && (panel.visible)) {
                        panel.setBounds(this.posX, n, this.width, panel.height);
                        panel.paintOverlay(graphics, pressed, false);
                        n += panel.height;
                    }
                }
            }
            if ((this.styleFlags & 0x2) > 0) {
                if (this.borderStyle >= 0) {
                    this.drawBorderStyled(graphics, this.posX, this.posY, this.width, n - this.posY + this.insetTop, this.borderStyle);
                    if (this.borderStyle == 4) {
                        this.drawBorderStyled(graphics, this.posX + 5, this.posY + 5, this.width - 10, n - this.posY + this.insetTop - 10, this.borderStyle);
                    }
                }
            }
        }
        // Restores the clip saved at the start, after all children and borders are drawn.
        graphics.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
    }

    /**
     * Every child is cast to Panel and written, so a null slot within size throws
     * NullPointerException.
     */
    public final void setAllVisible(boolean visible) {
        if (this.children != null) {
            for (int i = this.children.size - 1; i >= 0; i--) {
                ((Panel) this.children.items[i]).visible = visible;
            }
        }
    }

    /**
     * Sums the heights of the visible children only: visible heights of 27 and 27 plus one hidden
     * child give 54, and no children give 0.
     */
    public final int getHiddenHeight() {
        int i = 0;
        if (this.children != null) {
            for (int k = this.children.size - 1; k >= 0; k--) {
                Panel panel = (Panel) this.children.items[k];
                if (panel.visible) {
                    i += panel.height;
                }
            }
        }
        return i;
    }

    public final int getMaxWidth() {
        // 80 is returned only when there is no child list; an empty list, or one whose children
        // are all hidden, gives 0.
        int i = 80;
        if (this.children != null) {
            i = 0;
            for (int j = this.children.size - 1; j >= 0; j--) {
                Panel panel = (Panel) this.children.items[j];
                if (panel.visible) {
                    Class menuType = menuClass;
                    if (menuType == null) {
                        try {
                            menuType = Class.forName("BaseFunc.Menu");
                        } catch (ClassNotFoundException e) {
                            throw new NoClassDefFoundError(e.getMessage());
                        }
                        menuClass = menuType;
                    }
                    if (menuType.isInstance(panel)) {
                        Menu menu = (Menu) panel;
                        // Before measuring, entries with action 310 get their caption rebuilt from
                        // hero.toggleState: 1 appends 关闭, 2 appends 开启, and any other state leaves
                        // the caption unchanged.
                        if (menu.action == 310) {
                            if (GameSystem.hero.toggleState == 1) {
                                menu.caption = (String.valueOf(menu.label) + " 关闭");
                            }
                            if (GameSystem.hero.toggleState == 2) {
                                menu.caption = (String.valueOf(menu.label) + " 开启");
                            }
                        }
                    }
                    // Width is caption width plus 6, plus an icon width for a Button with
                    // iconIndex of 0 or more; a caption 40 wide with an icon 16 wide gives 62.
                    int k = Basic.measureWidth(panel.caption) + 6;
                    Class buttonType = buttonClass;
                    if (buttonType == null) {
                        try {
                            buttonType = Class.forName("BaseFunc.Button");
                        } catch (ClassNotFoundException e) {
                            throw new NoClassDefFoundError(e.getMessage());
                        }
                        buttonClass = buttonType;
                    }
                    if (buttonType.isInstance(panel)) {
                        if (((Button) panel).iconIndex >= 0) {
                            k += GameSystem.iconWidth();
                        }
                    }
                    if (k > i) {
                        i = k;
                    }
                }
            }
        }
        return i;
    }

    /**
     * A menu painted directly always lays out its children; parents pass false when they paint
     * their entries.
     */
    @Override
    public final void paint(Graphics graphics, boolean pressed) {
        paintOverlay(graphics, pressed, true);
    }
}
