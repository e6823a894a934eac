/*
 * Draws a rectangular panel and its child panels as one tree, and finds panels in that tree. paint
 * saves the incoming clip and color, then draws in a fixed order: background, title bar, wrapped
 * caption with an optional scroll bar, children, border and highlight; it then checks touch and
 * restores the clip and color. Every clipped drawing helper intersects with the clip saved by
 * paint, so they give sensible results only during or after a paint. Static fields carry focus,
 * the pressed title-bar code and the highlight target across all panels. The three searches visit
 * this panel first, then children from last to first, then PageControl pages.
 */
package BaseFunc;

import IxviLix.MainCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Panel extends ControlID {
    // UI flags bitmask: bit0=has_background, bit1=has_border, bit2=has_title, bit3=draw_content
    protected byte styleFlags;
    // Border style index; negative means no border
    public int borderStyle;
    // Solid background color
    public int bgColor;
    // Tiled background style; 0 fills with bgColor instead
    public int tileMode;
    // Left padding for content area
    public int insetLeft;
    // Top padding for content area
    public int insetTop;
    // Content area width
    public int innerWidth;
    // Content area height
    public int innerHeight;
    // Full panel X position
    public int posX;
    // Full panel Y position
    public int posY;
    // Full panel width
    public int width;
    // Full panel height
    public int height;
    // Current vertical text scroll position
    public int textY;
    // Total text content height
    int textHeight;
    // Display caption or text body
    public String caption;
    // Whether panel and children are rendered
    boolean visible = true;
    // Whether panel can receive focus
    boolean focusable = true;
    // Whether title bar close button is shown
    boolean showButton = true;
    // Arbitrary user data reference
    public Object userData;
    // Effects of the production preview shown in this panel
    public EquipEffect effect;
    // Title/label string
    public String title;
    // Always draw the highlight over this panel
    boolean forceBackdrop = false;
    // Child panel collection
    public SkyVector children;
    // Whether panel has a title header bar
    boolean hasHeader;
    public int reserved;
    // Panel ID used for lookups and focus
    public int controlId;
    // Clip rectangle saved at the start of paint
    protected int savedClipX;
    protected int savedClipY;
    protected int savedClipWidth;
    protected int savedClipHeight;
    // Currently focused panel ID
    public static int focusedId;
    // Code of the last pressed title bar button
    public static int pressedCode;
    // Filter for which panel ID can receive focus
    public static int fontKind;
    // ID of the panel or button to highlight
    public static int markColor;
    // Highlight mode: -1 close button, 0 the marked panel, 1 a direct child of the panel
    public static int markMode;
    // Cached PageControl class for page traversal
    static Class pageControlClass;

    /**
     * Same search as findById but limited in depth. Depth 0 compares only this panel's ID; depth 1
     * also compares direct children and PageControl pages, which are called with depth 0. paint
     * uses depth 1 for the child highlight. When IDs repeat, the child added last wins because
     * children are scanned backwards.
     */
    private Panel findByIdToDepth(int targetId, int depth) {
        // Check this panel's ID first
        if (this.controlId == targetId) {
            return this;
        }
        // Stop if depth exhausted
        if (depth == 0) {
            return null;
        }
        int nextDepth = depth - 1;
        // Recurse into children depth-first
        if (children != null) {
            for (int j = children.size - 1; j >= 0; j--) {
                Panel result = ((Panel) children.items[j]).findByIdToDepth(targetId, nextDepth);
                if (result != null) {
                    return result;
                }
            }
        }
        // Also search the pages of a PageControl
        Class pc = pageControlClass;
        // The PageControl class is looked up by name once and stored in a static shared by all
        // three searches. A failed lookup is rethrown as NoClassDefFoundError rather than
        // returning null.
        if (pc == null) {
            try {
                pc = Class.forName("BaseFunc.PageControl");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            pageControlClass = pc;
        }
        if (pc.isInstance(this)) {
            PageControl pc2 = (PageControl) this;
            if (pc2.pages != null) {
                for (int j = pc2.pages.length - 1; j >= 0; j--) {
                    Panel candidate = pc2.pages[j];
                    Panel result = candidate.findByIdToDepth(targetId, nextDepth);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Creates the child vector on first use. Returns the new child's index, which is 0 for the
     * first child, taken from the size after the add.
     */
    public final int addChild(Panel child) {
        if (this.children == null) {
            this.children = new SkyVector();
        }
        this.children.add(child);
        return this.children.size - 1;
    }

    /**
     * Returns the new scroll offset, which is always clamped to between min(0,
     * viewHeight-contentHeight) and 0; offsets are zero or negative and are added to the text's y.
     * Example: viewHeight 100 and contentHeight 250 give a lower bound of -150, so an input of
     * -200 becomes -150. contentHeight divides several values and must be nonzero; drawContent
     * only calls this when the text is taller than the view.
     */
    protected final int drawScrollBar(Graphics g, int scrollPos, int contentHeight, int x, int y, int viewHeight, int rowHeight, boolean hasInput) {
        int maxScroll = viewHeight - contentHeight;
        if (maxScroll > 0) {
            maxScroll = 0;
        }
        if (maxScroll > scrollPos) {
            scrollPos = maxScroll;
        }
        if (scrollPos > 0) {
            scrollPos = 0;
        }
        int current = scrollPos;
        int drag = 0;
        if (hasInput) {
            // Reads the drag over a strip to the left of the bar, from x-10-rowHeight to x-10.
            // Keeping the low 16 bits and casting to short makes a value such as 0xFFF6 come out
            // as -10.
            drag = (short) ((MainCanvas.dragDelta(x - 10 - rowHeight, y, x - 10, y + viewHeight)) & 0xFFFF);
        }
        // Step scrolling when the pointer is pressed above or below the thumb
        if (hasInput && (MainCanvas.pointerDown || MainCanvas.pointerActive)) {
            // The track excludes 27 pixels of end pieces. Because current is zero or negative, the
            // thumb's top is at or below y.
            int barExtra = viewHeight - 27;
            int thumbTop = y - (barExtra * current / contentHeight);
            // Above the thumb: scroll up
            if (MainCanvas.isPointerIn(x - 10, y - 10, x + 15, thumbTop + 13)) {
                // A press between the top of the bar and the thumb moves the offset 30 toward 0,
                // which scrolls the text up by one step. A press below the thumb moves it 30 the
                // other way.
                drag += 30;
            }
            thumbTop += 13;
            int thumbH = barExtra * viewHeight / contentHeight;
            // Below the thumb: scroll down
            if (MainCanvas.isPointerIn(x - 10, thumbTop + thumbH - 10, x + 15, y + viewHeight + 5)) {
                drag -= 30;
            }
        }
        // After the drag or step, the offset is clamped again, so one frame can never scroll past
        // either end.
        if (drag != 0) {
            current += drag;
            if (maxScroll > current) {
                current = maxScroll;
            }
            if (current > 0) {
                current = 0;
            }
        }
        int barX = x - 7;
        GameSystem.fillRect(g, barX + 2, y, 9, viewHeight, 2500136);
        GameSystem.uiAtlas.drawFrame(g, 35, barX, y, 0);
        GameSystem.uiAtlas.drawFrame(g, 36, barX, (y + viewHeight) - 13, 0);
        int trackY = y + 14;
        int trackH = viewHeight - 27;
        // Thumb position and size are proportional to the offset and to the visible fraction.
        // Example: viewHeight 100 gives a track of 73; with contentHeight 250 and current -150,
        // the offset is 150*73/250 = 43 and the height is 100*73/250 = 29, with a minimum of 15.
        int thumbOffset = (-current * trackH) / contentHeight;
        int thumbH2 = (viewHeight * trackH) / contentHeight;
        if (thumbH2 < 15) {
            thumbH2 = 15;
        }
        int thumbTopPos = trackY;
        // When the minimum size pushes the thumb past the track's end, it is pinned to the bottom
        // of the track instead.
        if (thumbOffset + thumbH2 > trackH) {
            thumbTopPos += trackH - thumbH2;
        } else {
            thumbTopPos += thumbOffset;
        }
        // The thumb's middle is tiled every 49 pixels inside a clip that leaves 5 pixels at each
        // end, so the last tile is cut to length.
        g.setClip(barX, thumbTopPos + 5, 13, thumbH2 - 10);
        int midH = thumbH2 - 10;
        int dy = thumbTopPos + 5;
        while (midH > 0) {
            GameSystem.uiAtlas.drawFrame(g, 38, barX, dy, 0);
            dy += 49;
            midH -= 49;
        }
        // Resets the clip to the panel rectangle before drawing the thumb's end and grip frames,
        // which must not be trimmed by the middle clip.
        fillClipped(g, posX, posY, width, height);
        GameSystem.uiAtlas.drawFrame(g, 37, barX, thumbTopPos, 0);
        GameSystem.uiAtlas.drawFrame(g, 39, barX, (thumbTopPos + thumbH2) - 14, 0);
        GameSystem.uiAtlas.drawFrame(g, 40, barX, (thumbTopPos + (thumbH2 >> 1)) - 5, 0);
        return current;
    }

    /**
     * Returns the vertical space the title takes, which drawContent adds to its top; the result is
     * 0 without a title. Without a header, it draws a frame row, a caption plaque, an optional
     * button and the text, and returns the full frame height. With a header, it draws the row 13
     * pixels higher and returns 13 less. A release near the button stores its code in pressedCode.
     */
    protected int drawTitleBar(Graphics g, boolean checkTouch) {
        int titleBarHeight = 0;
        if (this.title != null) {
            if (!hasHeader) {
                String text = title;
                int px = posX + insetLeft;
                int py = posY + insetTop;
                int pw = innerWidth;
                int ph = innerHeight;
                boolean hasBtn = showButton;
                int edgeW = GameSystem.frameAtlas.frames[3].getWidth();
                int midW = GameSystem.frameAtlas.frames[1].getWidth();
                // Rounds up the number of middle tiles. Example: pw 200, edgeW 20 and midW 32 give
                // (160+31)/32 = 5 tiles; the clip at the next step trims the overhang.
                int midCount = (((pw - (edgeW << 1)) + midW) - 1) / midW;
                GameSystem.frameAtlas.drawFrame(g, 3, px, py, 4);
                g.setClip(px + edgeW, py, pw - (edgeW << 1), ph);
                for (int i = 0; i < midCount; i++) {
                    GameSystem.frameAtlas.drawFrame(g, 1, px + edgeW + (midW * i), py, 0);
                }
                g.setClip(px, py, pw, ph);
                GameSystem.frameAtlas.drawAnchored(g, 3, px + pw, py, 24, 0);
                int capW = GameSystem.uiAtlas.frames[20].getWidth();
                int capW2 = GameSystem.uiAtlas.frames[21].getWidth();
                int idealWidth = Basic.textWidth(text) + 40;
                if (idealWidth < 130) {
                    idealWidth = 130;
                }
                // The plaque is sized to the text width plus 40, at least 130, rounded up to whole
                // middle tiles. Example: capW 15, capW2 10 and a 60-pixel text give 130, then
                // (100+9)/10 = 10 tiles and a width of 130.
                int midCount2 = ((idealWidth - (capW << 1)) + capW2 - 1) / capW2;
                int barWidth = (capW << 1) + (midCount2 * capW2);
                int barLeft = px + 5;
                int barTop = py + 5;
                GameSystem.uiAtlas.drawFrame(g, 20, barLeft, barTop, 0);
                int drawX = barLeft + capW;
                int drawY = barTop;
                for (int i2 = midCount2; i2 > 0; i2--) {
                    GameSystem.uiAtlas.drawFrame(g, 21, drawX, drawY, 4);
                    drawX += capW2;
                }
                GameSystem.uiAtlas.drawFrame(g, 20, drawX, drawY, 4);
                if (hasBtn) {
                    int btnX = (px + pw) - 30;
                    int btnY = py + 5;
                    GameSystem.uiAtlas.drawFrame(g, 15, btnX, btnY, 0);
                    // The button highlight shows only in mode -1, and only when markColor equals
                    // the same code this button writes to pressedCode.
                    if (GameSystem.highlightEnabled && markMode == -1 && markColor == 268481280) {
                        GameSystem.drawHighlight(g, btnX - 3, btnY - 3, 23, 23);
                    }
                    // The touch area is 40 pixels wide and 33 tall at the right end, wider than
                    // the button itself, and it reacts on release.
                    if (checkTouch && MainCanvas.releasedIn((px + pw) - 40, py, px + pw, py + 33)) {
                        pressedCode = 268481280;
                    }
                }
                // Anchor 17 is HCENTER|TOP, which centers the text on the plaque's middle.
                g.drawString(text, px + 5 + (barWidth >> 1), py + 10, 17);
                return GameSystem.frameAtlas.frames[1].getHeight();
            }
            String text2 = title;
            int px2 = posX + insetLeft;
            int py2 = posY + insetTop;
            int pw2 = innerWidth;
            int ph2 = innerHeight;
            boolean hasBtn2 = showButton;
            int edgeW2 = GameSystem.frameAtlas.frames[3].getWidth();
            int hH = GameSystem.frameAtlas.frames[1].getWidth();
            int midCountH = (((pw2 - (edgeW2 << 1)) + hH) - 1) / hH;
            int screenWidth = GameSystem.screenWidth;
            // Clipping the end pieces to their height minus 13, and drawing the middle tiles at
            // py2-13, removes the same top 13 pixels from the whole row. That is why 13 is
            // subtracted from the return value.
            int clipHeight = GameSystem.frameAtlas.frames[3].getHeight() - 13;
            g.setClip(px2, py2, screenWidth, clipHeight);
            GameSystem.frameAtlas.drawFrame(g, 3, px2, py2, 4);
            GameSystem.frameAtlas.drawAnchored(g, 3, px2 + pw2, py2, 24, 0);
            g.setClip(px2 + edgeW2, py2, pw2 - (edgeW2 << 1), ph2);
            for (int i3 = 0; i3 < midCountH; i3++) {
                GameSystem.frameAtlas.drawFrame(g, 1, (px2 + edgeW2) + (hH * i3), py2 - 13, 0);
            }
            g.setClip(px2, py2, pw2, ph2);
            if (hasBtn2) {
                int btnX2 = (px2 + pw2) - 30;
                int btnY2 = py2 + 5;
                GameSystem.uiAtlas.drawFrame(g, 15, btnX2, btnY2, 0);
                if (GameSystem.highlightEnabled && markMode == -1 && markColor == 268481280) {
                    GameSystem.drawHighlight(g, btnX2 - 3, btnY2 - 3, 23, 23);
                }
                if (checkTouch && MainCanvas.releasedIn((px2 + pw2) - 40, py2, px2 + pw2, py2 + 33)) {
                    pressedCode = 268481280;
                }
            }
            int h2 = GameSystem.frameAtlas.frames[1].getHeight();
            return h2 - 13;
        }
        return titleBarHeight;
    }

    /**
     * Returns the first instance of the class in search order. If this panel matches, it is
     * returned even when descendants also match.
     */
    public final Panel findByClass(Class clazz) {
        // Return this panel if it is an instance of the class
        if (clazz.isInstance(this)) {
            return this;
        }
        // Search children depth-first
        if (children != null) {
            for (int j = children.size - 1; j >= 0; j--) {
                Panel result = ((Panel) children.items[j]).findByClass(clazz);
                if (result != null) {
                    return result;
                }
            }
        }
        // Also search the pages of a PageControl
        Class pc = pageControlClass;
        if (pc == null) {
            try {
                pc = Class.forName("BaseFunc.PageControl");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            pageControlClass = pc;
        }
        if (pc.isInstance(this)) {
            PageControl pc2 = (PageControl) this;
            if (pc2.pages != null) {
                for (int j = pc2.pages.length - 1; j >= 0; j--) {
                    Panel candidate = pc2.pages[j];
                    Panel result = candidate.findByClass(clazz);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Content insets are always 8 pixels on every side. Example: 200x100 gives a content area at
     * (8,8) of 184x84 relative to posX/posY. Sizes below 16 give negative inner sizes.
     */
    public void setBounds(int x, int y, int width, int height) {
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        setInsets(8, 8, this.width - 16, this.height - 16);
    }

    /**
     * Tiled mode skips the top 20 pixels when a header exists. Solid mode fills the panel, or only
     * the part 4 pixels inside its edge when a border will be drawn later by paint.
     */
    protected final void drawFrame(Graphics g) {
        if (tileMode > 0) {
            if (hasHeader) {
                drawTiled(g, posX, posY + 20, width, height - 20, tileMode);
            } else {
                drawTiled(g, posX, posY, width, height, tileMode);
            }
        } else {
            g.setColor(bgColor);
            fillClipped(g, posX, posY, width, height);
            if (((styleFlags & 2) <= 0 || borderStyle < 0)) {
                g.fillRect(posX, posY, width, height);
            } else {
                g.fillRect(posX + 4, posY + 4, width - 8, height - 8);
            }
        }
    }

    /**
     * Passes to g.setClip the intersection of the given rectangle with the rectangle saved at the start
     * of paint. Example: saved (0,0,240,320) and rect (200,10,100,50) give (200,10,40,50). With no
     * overlap, the width or height comes out zero or negative. The saved values are only set by
     * paint, so this is meaningful only during or after a paint.
     */
    protected final void fillClipped(Graphics g, int x, int y, int w, int h) {
        int cx = savedClipX > x ? savedClipX : x;
        int cy = savedClipY > y ? savedClipY : y;
        int cw = savedClipX + savedClipWidth < x + w ? (savedClipX + savedClipWidth) - cx : (x + w) - cx;
        int ch = savedClipY + savedClipHeight < y + h ? (savedClipY + savedClipHeight) - cy : (y + h) - cy;
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Type 2 selects frame 5 of frameAtlas, and types 3 and 6 select its frame 6; every other type
     * uses frame 0 of uiAtlas. Columns and rows are rounded up, so 100 wide with 32-wide tiles
     * gives 4 columns. The loop path restores the caller's clip after drawing; the cached path
     * draws without changing the clip.
     */
    public final void drawTiled(Graphics g, int x, int y, int w, int h, int tileType) {
        MIP atlas = GameSystem.uiAtlas;
        int tile = 0;
        if (tileType == 2) {
            atlas = GameSystem.frameAtlas;
            tile = 5;
        } else if (tileType == 3) {
            atlas = GameSystem.frameAtlas;
            tile = 6;
        } else if (tileType == 6) {
            atlas = GameSystem.frameAtlas;
            tile = 6;
        }
        int tw = atlas.frames[tile].getWidth();
        int th = atlas.frames[tile].getHeight();
        int cols = ((w + tw) - 1) / tw;
        int rows = ((h + th) - 1) / th;
        // A single row, or a non-ui atlas while paintFlag is set, is drawn tile by tile.
        // Otherwise one row is built as an image of width w and repeated.
        if (Basic.paintFlag != 0 && atlas != GameSystem.uiAtlas || rows <= 1) {
            // The caller's clip is saved so that the narrowed clip used to trim the edge tiles can
            // be undone afterwards.
            int savedX = g.getClipX();
            int savedY = g.getClipY();
            int savedW = g.getClipWidth();
            int savedH = g.getClipHeight();
            fillClipped(g, x, y, w, h);
            while (true) {
                int rows2 = rows - 1;
                if (rows2 < 0) {
                    break;
                }
                int curX2 = x;
                int cols2 = cols;
                while (true) {
                    cols2--;
                    if (cols2 < 0) {
                        break;
                    }
                    atlas.drawFrame(g, tile, curX2, y, 0);
                    curX2 += tw;
                }
                y += th;
                rows = rows2;
            }
            g.setClip(savedX, savedY, savedW, savedH);
        } else {
            // The cached strip is one tile high and w wide, and is keyed by tile index and width,
            // so panels of the same width and tile type reuse it.
            Image cached = null;
            if (GameSystem.imageCache != null) {
                cached = (Image) GameSystem.imageCache.get("|baCk" + tile + "," + w);
            }
            Image img;
            if (cached == null) {
                img = Image.createImage(w, th);
                Graphics tileGc = img.getGraphics();
                // For an opaque atlas, the strip is first filled with black so that unpainted
                // pixels are defined.
                if (atlas.opaque != 0) {
                    tileGc.setColor(0);
                    tileGc.fillRect(0, 0, w, th);
                }
                int px = 0;
                while (true) {
                    cols--;
                    if (cols < 0) {
                        break;
                    }
                    atlas.drawFrame(tileGc, tile, px, 0, 0);
                    px += tw;
                }
                Image.createImage(img);
                // The strip is cached only if the cache accepts its cost of w*th*unitScale/16.
                if (GameSystem.imageCache != null && GameSystem.imageCache.hasRoom((w * th * MIP.unitScale) >> 4)) {
                    GameSystem.imageCache.put("|baCk" + tile + "," + w, img, (byte) 0);
                }
            } else {
                img = cached;
            }
            // Anchor 36 is BOTTOM|LEFT, so one strip ends exactly at y+h; the remaining rows-1
            // strips then go down from y. Example: h 100 and th 32 give 4 rows: strips at y, y+32,
            // y+64, and a bottom strip at y+68 that overlaps the third.
            g.drawImage(img, x, y + h, 36);
            for (int i = rows - 1; i > 0; i--) {
                g.drawImage(img, x, y, 0);
                y += th;
            }
        }
    }

    /**
     * Chooses between the scrolling and plain layout using textHeight from the previous frame. The
     * first paint therefore always wraps at full width, and the scroll bar appears from the next
     * frame on. Scrolling also needs a view taller than 37 pixels. Children are then painted from
     * index 0 up, so the last child lies on top; this is the child the backward searches meet
     * first. Null entries are skipped.
     */
    protected void drawContent(Graphics g, int top, boolean checkTouch) {
        if ((styleFlags & 8) > 0 && caption != null) {
            if (textHeight > posY + insetTop + innerHeight - top && posY + insetTop + innerHeight - top > 37) {
                textHeight = Basic.drawWrappedText(g, caption, posX + insetLeft, textY + top, innerWidth - 20);
                // The bar sits 10 pixels inside the content area's right edge, and the text wraps
                // 20 pixels narrower to leave room for it.
                int scrollBarX = posX + insetLeft + innerWidth - 10;
                int scrollBarW = innerWidth - 20;
                textY = drawScrollBar(g, textY, textHeight, scrollBarX, top, (posY + insetTop + innerHeight) - top, scrollBarW, checkTouch);
            } else {
                textHeight = Basic.drawWrappedText(g, caption, posX + insetLeft, textY + top, innerWidth);
            }
        }
        if (children != null) {
            for (int i = 0; i < children.size; i++) {
                Panel child = (Panel) children.items[i];
                if (child != null) {
                    child.paint(g, checkTouch);
                }
            }
        }
    }

    /**
     * The default ignores triggerInteraction and performs a plain paint.
     */
    public void paintOverlay(Graphics g, boolean checkTouch, boolean triggerInteraction) {
        paint(g, checkTouch);
    }

    /**
     * Searches to any depth in the same order as findByIdToDepth. Returns null when no panel in
     * the tree has the ID.
     */
    public final Panel findById(int targetId) {
        if (controlId == targetId) {
            return this;
        }
        if (children != null) {
            for (int i = children.size - 1; i >= 0; i--) {
                Panel sub = ((Panel) children.items[i]).findById(targetId);
                if (sub != null) {
                    return sub;
                }
            }
        }
        Class pc = pageControlClass;
        if (pc == null) {
            try {
                pc = Class.forName("BaseFunc.PageControl");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            pageControlClass = pc;
        }
        if (pc.isInstance(this)) {
            PageControl pc2 = (PageControl) this;
            if (pc2.pages != null) {
                for (int i2 = pc2.pages.length - 1; i2 >= 0; i2--) {
                    Panel candidate = pc2.pages[i2];
                    Panel sub2 = candidate.findById(targetId);
                    if (sub2 != null) {
                        return sub2;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Offsets are relative to posX/posY. paint, drawTitleBar and drawContent all compute the
     * content rectangle from these values.
     */
    public final void setInsets(int left, int top, int width, int height) {
        this.insetLeft = left;
        this.insetTop = top;
        this.innerWidth = width;
        this.innerHeight = height;
    }

    /**
     * The style selects an atlas and five frame indices; an unknown style uses frame 0 for all
     * five. Tile counts round up. Example: w 100, cornerW 10 and centerW 16 give (80+15)/16 = 5
     * tiles across. Each band is clipped so that overhanging tiles are cut.
     */
    protected final void drawBorderStyled(Graphics g, int x, int y, int w, int h, int style) {
        int cornerTL, cornerTR, cornerBL, edgeV, edgeH;
        MIP atlas = GameSystem.uiAtlas;
        switch (style) {
            case 0:
                cornerTL = 4;
                cornerTR = 3;
                cornerBL = 2;
                edgeV = 0;
                edgeH = 1;
                break;
            case 1:
                cornerTL = 9;
                cornerTR = 8;
                cornerBL = 7;
                edgeV = 5;
                edgeH = 6;
                break;
            case 2:
                cornerTL = 14;
                cornerTR = 13;
                cornerBL = 12;
                edgeV = 10;
                edgeH = 11;
                break;
            case 3:
                cornerTL = 61;
                cornerTR = 60;
                cornerBL = 59;
                edgeV = 57;
                edgeH = 58;
                break;
            case 4:
                atlas = GameSystem.frameAtlas;
                cornerTL = 11;
                cornerTR = 10;
                cornerBL = 9;
                edgeV = 7;
                edgeH = 8;
                break;
            default:
                cornerTL = 0;
                cornerTR = 0;
                cornerBL = 0;
                edgeV = 0;
                edgeH = 0;
                break;
        }
        int centerW = atlas.frames[edgeH].getWidth();
        int centerH = atlas.frames[edgeV].getHeight();
        int cornerW = atlas.frames[cornerTL].getWidth();
        int cornerH = atlas.frames[cornerTL].getHeight();
        int innerSlices = ((w - (cornerW * 2)) + centerW) - 1;
        int innerCols = innerSlices / centerW;
        int innerRows = ((h - (centerH * 2)) + cornerH) - 1;
        int innerRowCount = innerRows / cornerH;
        int innerY = x + cornerW;
        // The top and bottom rows are drawn only between the corners, and the last tile is clipped
        // at the start of the right corner.
        fillClipped(g, innerY, y, w - (cornerW * 2), h);
        int ix = innerCols;
        while (true) {
            ix--;
            if (ix < 0) {
                break;
            }
            atlas.drawFrame(g, edgeH, innerY, y, 0);
            atlas.drawFrame(g, edgeV, innerY, (y + h) - centerH, 0);
            innerY += centerW;
        }
        int centerY = y + centerH;
        // The side columns are clipped to exclude the top and bottom edge heights, so they never
        // paint over the corners.
        fillClipped(g, x, centerY, w, h - (centerH * 2));
        int iy = innerRowCount;
        while (true) {
            iy--;
            if (iy < 0) {
                break;
            }
            atlas.drawFrame(g, cornerTL, x, centerY, 4);
            atlas.drawFrame(g, cornerTL, (x + w) - cornerW, centerY, 0);
            centerY += cornerH;
        }
        // The full rectangle is restored before the four corner frames are drawn.
        fillClipped(g, x, y, w, h);
        int cornerW2 = atlas.frames[cornerTR].getWidth();
        int cornerH2 = atlas.frames[cornerBL].getHeight();
        atlas.drawFrame(g, cornerTR, x, y, 4);
        atlas.drawFrame(g, cornerTR, (x + w) - cornerW2, y, 0);
        atlas.drawFrame(g, cornerBL, x, (y + h) - cornerH2, 4);
        atlas.drawFrame(g, cornerBL, (x + w) - cornerW2, (y + h) - cornerH2, 0);
    }

    /**
     * The order matters: the border is drawn after the content so it overlays the text and
     * children, and highlights come last. When the panel is invisible, nothing is drawn and the
     * saved clip keeps its old values, which fillClipped and isPointerOver still read.
     */
    public void paint(Graphics g, boolean checkTouch) {
        if (visible) {
            savedClipX = g.getClipX();
            savedClipY = g.getClipY();
            savedClipWidth = g.getClipWidth();
            savedClipHeight = g.getClipHeight();
            int savedAnchor = g.getColor();
            if ((styleFlags & 1) > 0) {
                drawFrame(g);
            }
            // The caption color is set here and set again after the title bar, before the content.
            g.setColor(16773793);
            int titleH = 0;
            if ((styleFlags & 4) > 0) {
                fillClipped(g, posX + insetLeft, posY + insetTop, innerWidth, innerHeight);
                titleH = drawTitleBar(g, checkTouch);
            }
            fillClipped(g, posX + insetLeft, posY + insetTop, innerWidth, innerHeight);
            g.setColor(16773793);
            drawContent(g, posY + insetTop + titleH, checkTouch);
            fillClipped(g, posX, posY, width, height);
            if ((styleFlags & 2) > 0 && borderStyle >= 0) {
                drawBorderStyled(g, posX, posY, width, height, borderStyle);
                // Style 4 draws a second border 5 pixels inside the first.
                if (borderStyle == 4) {
                    drawBorderStyled(g, posX + 5, posY + 5, width - 10, height - 10, borderStyle);
                }
            }
            // The touch test runs after drawing; its return value is dropped here, and its only
            // effect is a possible change of focusedId.
            if (checkTouch) {
                isPointerOver();
            }
            if (forceBackdrop || (GameSystem.highlightEnabled && markMode == 0 && markColor == controlId)) {
                // The clip is widened to the whole screen so the highlight can extend past the
                // panel's saved clip.
                g.setClip(0, 0, GameSystem.screenWidth, GameSystem.screenHeight);
                GameSystem.drawHighlight(g, posX, posY, width, height);
            }
            // Mode 1 highlights this panel when the marked ID belongs to a direct child or page,
            // but not to this panel itself.
            if (GameSystem.highlightEnabled && markMode == 1 && markColor != controlId && findByIdToDepth(markColor, 1) != null) {
                g.setClip(0, 0, GameSystem.screenWidth, GameSystem.screenHeight);
                GameSystem.drawHighlight(g, posX, posY, width, height);
            }
            g.setColor(savedAnchor);
            g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        }
    }

    /**
     * Tests for a release inside the panel's visible part, which is the panel intersected with the
     * clip saved by paint. Focus moves only to a panel with a nonzero ID that is focusable and
     * passes the fontKind filter. The method returns true even when focus does not move; for
     * example, with fontKind 5, panel 7 returns true and focus stays where it was.
     */
    public final boolean isPointerOver() {
        int cx = savedClipX > posX ? savedClipX : posX;
        int cy = savedClipY > posY ? savedClipY : posY;
        int cw = savedClipX + savedClipWidth < posX + width ? (savedClipX + savedClipWidth) - cx : (posX + width) - cx;
        int ch = savedClipY + savedClipHeight < posY + height ? (savedClipY + savedClipHeight) - cy : (posY + height) - cy;
        if (MainCanvas.releasedIn(cx, cy, cx + cw, cy + ch)) {
            if (this.controlId != 0 && this.focusable && (fontKind == 0 || this.controlId == fontKind)) {
                focusedId = this.controlId;
            }
            return true;
        }
        return false;
    }
}
