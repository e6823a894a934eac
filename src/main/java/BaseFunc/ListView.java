/*
 * A list control painted each frame by paint, which either lays out text rows with optional icons,
 * checkboxes and per-column text or, when hidden is set, hands off to drawContents for a grid of
 * icon cells. appendItem, insertItem and createItem add rows and keep textHeight, the total
 * content height, in step with the items. paint reads textHeight and textY, the scroll offset, to
 * clamp scrolling, find the first visible row and pick a row painter: drawShopItem, drawRow or
 * drawCell. When source is set, each frame rebinds items to it or drops those whose payload is
 * gone before drawing. Pointer releases update selectedIndex and post codes into
 * Panel.pressedCode, and the selected row is pulled into view by shifting textY on frames without
 * scrolling or pointer input.
 */
package BaseFunc;

import IxviLix.MainCanvas;

import javax.microedition.lcdui.Graphics;

public class ListView extends Panel {

    /**
     * Defaults give a one-column text list with rows of one shared height and an empty item
     * vector. styleFlags 7 turns on the frame (bit 1), the closing border (bit 2) and the column
     * header (bit 4). hidden false selects the row layout in paint.
     */
    public ListView() {
        bgColor = 0x102327;
        styleFlags = 7;
        showDetail = false;
        singleRow = true;
        cellBorder = true;
        normalColor = 0x34;
        highlightColor = 0x36;
        setColumnCount(1);
        borderStyle = 2;
        showNames = false;
        showSkills = false;
        alignTop = false;
        showMarks = false;
        hidden = false;
        checkStyle = 0;
        selectLevel = 0;
        showTags = true;
        showCount = true;
        items = new SkyVector();
        hasBuy = false;
        itemMode = false;
        showBuyButton = true;
        altLayout = false;
    }

    /**
     * Paints one row of a scrollable list: a tiled strip under column 0 that lights up under a
     * still pointer, a focus frame on the selected row, icons and text in column 0 and plain text
     * in later columns. It stores the row position in the item, sets hoverIndex on a release and
     * returns the row height, which paint uses to advance its y.
     */
    private int drawRow(Graphics g, int index, int x, int y, boolean hovered) {
        ListItem item = (ListItem) items.items[index];
        item.drawX = x;
        item.drawY = y;

        // Without showDetail, or in single-row mode, every row uses the shared itemHeight; only
        // wrapped detail rows are measured one by one.
        int rowHeight = (!showDetail || singleRow) ? itemHeight : getItemHeight(item);
        boolean hoveredCell = false;

        // MainCanvas.moved is checked so the highlight does not show while the pointer is
        // dragging; the strip is placed at the row's vertical middle.
        if (hovered && !MainCanvas.moved
                && MainCanvas.isPointerIn(x, y, x + columnWidths[0], y + rowHeight)) {
            BigUIGame.drawTiledStrip(g, x, y + (rowHeight >> 1), columnWidths[0], highlightColor, 2);
            hoveredCell = true;
        } else {
            BigUIGame.drawTiledStrip(g, x, y + (rowHeight >> 1), columnWidths[0], normalColor, 2);
        }
        if (index == selectedIndex) {
            // the chosen row, framed as a focused control is
            GameSystem.drawFocusFrame(g, x, y, columnWidths[0], rowHeight);
        }

        // hoverIndex encodes row and column as columns * index + col + 1, with 0 meaning none. For
        // column 0 of row 2 in a 3-column list it is 7, and paint later posts controlId +
        // hoverIndex.
        if (hovered && MainCanvas.releasedIn(x, y, x + columnWidths[0], y + rowHeight)) {
            hoverIndex = columns * index + 1;
        }

        // iconX moves right past each decoration as it is drawn, starting 3 pixels in from the row
        // edge.
        int iconX = x + 3;
        int centerY = y + (rowHeight >> 1);
        // textWidth decides below whether the icons go in front of the text or are placed just
        // left of the aligned text afterwards.
        int textWidth = Basic.measureWidth(item.lines[0]);

        // Icons go in front of the text when it is left-aligned or too wide; otherwise they follow its placement.
        if (columnAlign[0] == 4 || textWidth > columnWidths[0] - 15) {
            if (showMarks) {
                GameSystem.uiSprite.drawFrame(g, 65, iconX, centerY, 6, 0);
                if (item.checked) {
                    GameSystem.uiSprite.drawFrame(g, 66, iconX, centerY, 6, 0);
                }
                // The mark frame and its checked overlay share one 25-pixel slot.
                iconX += 25;
            }
            if (showNames) {
                // An explicit iconIndex wins over the payload. Otherwise the payload's runtime
                // type picks the icon painter, and a payload of any other type draws nothing but
                // still reserves the icon width.
                if (item.iconIndex >= 0) {
                    GameSystem.drawItemIcon(g, item.iconIndex, iconX, centerY, 6);
                } else if (Item.class.isInstance(item.payload)) {
                    ((Item) item.payload).drawIcon(g, iconX, centerY, 6, showCount, showTags);
                } else if (Skill.class.isInstance(item.payload)) {
                    ((Skill) item.payload).drawIcon(g, iconX, centerY - (GameSystem.getIconHeight() >> 1), showTags);
                } else if (SkillSlot.class.isInstance(item.payload)) {
                    ((SkillSlot) item.payload).drawSlot(g, x, y, width, height, true);
                    if (showTags) {
                        ((SkillSlot) item.payload).drawIcon(g, x, y, width, height);
                    }
                } else if (Function.class.isInstance(item.payload)) {
                    GameSystem.drawItemIcon(g, ((Function) item.payload).code, x, y, 20);
                }
                iconX += GameSystem.getIconWidth();
            } else if (showSkills) {
                // item.selectedIndex, when not negative, picks a frame of taskIcons; otherwise a
                // task or gear payload picks the icon. 15 pixels are reserved either way.
                if (item.selectedIndex >= 0) {
                    GameSystem.taskIcons.drawFrame(g, item.selectedIndex, iconX, centerY, 6, 0);
                } else if (Hero.Task.class.isInstance(item.payload)) {
                    GameSystem.drawTaskIcon(g, ((Hero.Task) item.payload).state,
                            ((Hero.Task) item.payload).kind, iconX, centerY, 6);
                } else if (Gear.class.isInstance(item.payload)) {
                    GameSystem.drawTaskIcon(g, ((Gear) item.payload).mainType,
                            ((Gear) item.payload).extraKind, iconX, centerY, 6);
                }
                iconX += 15;
            }
        }

        // Text is drawn in item.color. A row whose first line is null draws no column-0 text and
        // no trailing icons.
        g.setColor(item.color);
        if (item.lines[0] != null) {
            // used is the width already taken by leading icons, and alignment places the text
            // anchor in the rest. columnAlign follows the Graphics anchor bits: 1 centres, 8
            // right-aligns, and OR-ing 2 centres vertically. With width 100 and nothing drawn in
            // front, used is 3 and a centred anchor lands at x + 51.
            int used = iconX - x;
            if (columnAlign[0] == 1) {
                iconX += (columnWidths[0] - used) >> 1;
            } else if (columnAlign[0] == 8) {
                iconX += columnWidths[0] - used;
            }
            // Detail mode draws the whole text within the width. Otherwise drawClippedText returns
            // an offset that is stored per column and passed back next frame, so the clipped
            // text's state carries across frames until columnOffsets is replaced.
            if (showDetail) {
                Basic.drawTextWithFlags(g, item.lines[0], iconX, centerY, columnWidths[0] - used,
                        columnAlign[0] | 2);
            } else {
                columnOffsets[0] = Basic.drawClippedText(g, item.lines[0], iconX, centerY,
                        columnOffsets[0], columnWidths[0] - used, hoveredCell,
                        columnAlign[0] | 2, item.color, (byte) 0, 0);
            }

            // When the icons were not drawn in front, they are placed leftward from where the text
            // actually starts, so they sit next to centred or right-aligned text. With width 100
            // and text 40 wide, centred text starts at x + 30 and a skill icon is drawn at x + 15.
            if (columnAlign[0] != 4 && textWidth <= columnWidths[0] - 15) {
                if (columnAlign[0] == 1) {
                    iconX = x + (columnWidths[0] - textWidth >> 1);
                } else if (columnAlign[0] == 8) {
                    iconX = x + columnWidths[0] - textWidth;
                }
                if (showSkills) {
                    iconX -= 15;
                    if (item.selectedIndex >= 0) {
                        GameSystem.taskIcons.drawFrame(g, item.selectedIndex, iconX, centerY, 6, 0);
                    } else if (Hero.Task.class.isInstance(item.payload)) {
                        GameSystem.drawTaskIcon(g, ((Hero.Task) item.payload).state,
                                ((Hero.Task) item.payload).kind, iconX, centerY, 6);
                    } else if (Gear.class.isInstance(item.payload)) {
                        GameSystem.drawTaskIcon(g, ((Gear) item.payload).mainType,
                                ((Gear) item.payload).extraKind, iconX, centerY, 6);
                    }
                } else if (showNames) {
                    iconX -= GameSystem.getIconWidth();
                    if (item.iconIndex >= 0) {
                        GameSystem.drawItemIcon(g, item.iconIndex, iconX, centerY, 6);
                    } else if (Item.class.isInstance(item.payload)) {
                        ((Item) item.payload).drawIcon(g, iconX, centerY, 6, showCount, showTags);
                    } else if (Skill.class.isInstance(item.payload)) {
                        ((Skill) item.payload).drawIcon(g, iconX, centerY - (GameSystem.getIconHeight() >> 1), showTags);
                    } else if (SkillSlot.class.isInstance(item.payload)) {
                        ((SkillSlot) item.payload).drawSlot(g, x, y, width, height, true);
                        if (showTags) {
                            ((SkillSlot) item.payload).drawIcon(g, x, y, width, height);
                        }
                    } else if (Function.class.isInstance(item.payload)) {
                        GameSystem.drawItemIcon(g, ((Function) item.payload).code, x, y, 20);
                    }
                }
                // The mark slot goes furthest left, after the skill or name icon has already moved
                // iconX back.
                if (showMarks) {
                    iconX -= 25;
                    GameSystem.uiSprite.drawFrame(g, 65, iconX, centerY, 6, 0);
                    if (item.checked) {
                        GameSystem.uiSprite.drawFrame(g, 66, iconX, centerY, 6, 0);
                    }
                }
            }
        }

        // cellXCopy is each later column's left edge, and cellX is the text anchor inside it,
        // shifted by alignment. Both are reset to the next column's edge at the end of every pass.
        int cellX = x + columnWidths[0];
        int cellXCopy = x + columnWidths[0];

        // Later columns have no icons; each uses its own width, alignment and offset slot.
        // item.lines[col] is read for every column, so lines must hold at least columns entries.
        for (int col = 1; col < columns; col++) {
            if (item.lines[col] != null) {
                // hoveredCell is not cleared between columns, so once set it also applies to the
                // clipped text of every later column in the row.
                if (hovered && !MainCanvas.moved
                        && MainCanvas.isPointerIn(cellXCopy, y, cellXCopy + columnWidths[col], y + rowHeight)) {
                    BigUIGame.drawTiledStrip(g, cellXCopy, y, columnWidths[col], highlightColor, 0);
                    hoveredCell = true;
                } else {
                    BigUIGame.drawTiledStrip(g, cellXCopy, y, columnWidths[col], normalColor, 0);
                }
                // A release over column col gives columns * index + col + 1; column 2 of row 2 in
                // a 3-column list gives 9.
                if (hovered && MainCanvas.releasedIn(cellXCopy, y, cellXCopy + columnWidths[col], y + rowHeight)) {
                    hoverIndex = columns * index + col + 1;
                }
                if (columnAlign[col] == 1) {
                    cellX += columnWidths[col] >> 1;
                } else if (columnAlign[col] == 8) {
                    cellX += columnWidths[col];
                }
                if (showDetail) {
                    Basic.drawTextWithFlags(g, item.lines[col], cellX, centerY, columnWidths[col],
                            columnAlign[col] | 2);
                } else {
                    columnOffsets[col] = Basic.drawClippedText(g, item.lines[col], cellX, centerY,
                            columnOffsets[col], columnWidths[col], hoveredCell, columnAlign[col] | 2,
                            item.color, (byte) 0, 0);
                }
            }
            // Both positions advance even when the line is null, so an empty cell still takes its
            // width.
            cellX = cellXCopy + columnWidths[col];
            cellXCopy += columnWidths[col];
        }

        // paint adds this height to its running y and, outside single-row mode, to textHeight.
        return rowHeight;
    }

    /**
     * Paints a shop row of fixed height: a bordered box, the item icon, its name in its quality
     * colour, the required level at the right, a price, a coin image and an optional buy button.
     * Releases over the coin area or the buy button write different codes into pressedCode.
     */
    private int drawShopItem(Graphics g, int index, int x, int y, boolean selected, boolean hovered) {
        // The row takes 55 pixels, 2 more than its 53-pixel border, matching what getItemHeight
        // returns in itemMode.
        int cellHeight = 55;
        drawBorderStyled(g, x, y, columnWidths[0], 53, 2);

        ListItem item = (ListItem) items.items[index];
        item.drawX = x;
        item.drawY = y;

        int textX = x + 8;
        int iconCenterY = y + 27;
        // The payload is cast to Item, so in itemMode each payload must be an Item or null. A null
        // payload leaves only the empty box.
        Item itm = (Item) item.payload;

        if (itm != null) {
            if (showNames) {
                if (item.iconIndex >= 0) {
                    GameSystem.drawItemIcon(g, item.iconIndex, textX, iconCenterY, 6);
                } else {
                    itm.drawIcon(g, textX, iconCenterY, 6, showCount, showTags);
                }
                // The selection animation is drawn only while this list has focus: either
                // controlId is 0 or it equals focusedId.
                if (selected && (controlId == 0 || focusedId == controlId) && selectLevel < 3) {
                    GameSystem.selectAnim.drawAnimation(g, selectLevel + 13, GameSystem.frameCount,
                            textX - 2, iconCenterY - 18, null);
                }
                textX += GameSystem.getIconWidth();
            }

            // The name width leaves 60 pixels at the right for the level text. With a 240-wide
            // column and textX 40 past x, the name gets 140 pixels.
            columnOffsets[0] = Basic.drawClippedText(g, itm.itemName, textX, y + 3,
                    columnOffsets[0], columnWidths[0] - (textX - x) - 60, selected, 20,
                    Basic.getPaletteColor(itm.quality), (byte) 0, 0);

            g.setColor(0xffffff);
            // Masking with 0xff keeps the level in 0 to 255 and reads a negative byte value as
            // unsigned; a fixed suffix follows the number.
            Basic.drawTextWithFlags(g, (itm.requiredLevel & 0xff) + "\u7ea7", x + columnWidths[0] - 55, y + 3, 55, 20);

            // altLayout changes only the fourth drawNumber argument, taking it from the item
            // instead of this list's rowAlign.
            if (altLayout) {
                GameSystem.drawNumber(g, textX, y + 28, itm.altPrice, itm.defaultLevel, 4, false);
            } else {
                GameSystem.drawNumber(g, textX, y + 28, itm.altPrice, rowAlign, 4, false);
            }

            // The coin area's hit box runs from 120 to 90 pixels in from the column's right edge
            // and from 20 to 55 pixels below the row top.
            if (hovered && MainCanvas.releasedIn(x + columnWidths[0] - 120, y + 20, x + columnWidths[0] - 90, y + 55)) {
                // A release over the coin area posts controlId + row.
                pressedCode = controlId + index;
            }

            // The coin image sits 110 pixels in from the right, inside the coin hit box.
            GameSystem.coinSprite.drawImage(g, 7, x + columnWidths[0] - 110, y + 28, 0);

            if (showBuyButton) {
                if (showBuyButton && hovered && MainCanvas.releasedIn(x + columnWidths[0] - 80, y + 20, x + columnWidths[0] - 10, y + 55)) {
                    // Buy-button codes are offset by items.size so they never overlap the
                    // coin-area codes. With controlId 100, 10 items and row 3, the coin area gives
                    // 103 and the buy button gives 113.
                    pressedCode = controlId + items.size + index;
                }
                // The button strip gets 27 instead of 23 while a still pointer is over it; the
                // label is centred on the button.
                if (hovered && !MainCanvas.moved && MainCanvas.isPointerIn(x + columnWidths[0] - 80, y + 20, x + columnWidths[0] - 10, y + 55)) {
                    BigUIGame.drawTiledStrip(g, x + columnWidths[0] - 80, y + 28, 60, 27, 0);
                } else {
                    BigUIGame.drawTiledStrip(g, x + columnWidths[0] - 80, y + 28, 60, 23, 0);
                }
                Basic.drawTextWithFlags(g, "\u8d2d \u4e70", x + columnWidths[0] - 50, y + 39, 0, 3);
            }
        }

        // The height is fixed, whatever the payload, so paint can step rows evenly.
        return cellHeight;
    }

    /**
     * Reports whether an item's payload carries the given id, checking the one field that payload
     * type uses; a SkillSlot matches on key code, slot index or its skill's overallGroup. A null
     * payload or a type not listed gives false. The markMode 5 highlights in paint and
     * drawContents use it.
     */
    public static boolean matchesId(ListItem x, int id) {
        if (Item.class.isInstance(x.payload)) {
            if (((Item) x.payload).itemId == id) {
                return true;
            }
        } else if (Skill.class.isInstance(x.payload)) {
            if (((Skill) x.payload).id == id) {
                return true;
            }
        } else if (SkillSlot.class.isInstance(x.payload)) {
            if (((SkillSlot) x.payload).keyCode == id
                    || ((SkillSlot) x.payload).slotIndex == id
                    || (((SkillSlot) x.payload).skill != null && ((SkillSlot) x.payload).skill.overallGroup == id)) {
                return true;
            }
        } else if (Function.class.isInstance(x.payload)) {
            if (((Function) x.payload).index == id) {
                return true;
            }
        } else if (Gear.class.isInstance(x.payload)) {
            if (((Gear) x.payload).npcId == id) {
                return true;
            }
        } else if (Hero.Task.class.isInstance(x.payload)) {
            if (((Hero.Task) x.payload).taskId == id) {
                return true;
            }
        } else if (Mail.class.isInstance(x.payload)) {
            if (((Mail) x.payload).key == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns one row's height: 55 in itemMode, otherwise the tallest of the font, the icon (with
     * showNames) and, with showDetail, every column's measured text, plus 6 pixels of padding. A
     * null item gives 0.
     */
    private int getItemHeight(ListItem item) {
        int height = 0;
        if (item != null) {
            if (itemMode) {
                height = 55;
            } else {
                // Example: font 16 and icon 24 with showNames and no detail give 24 + 6 = 30.
                int maxLineHeight = GameSystem.fontHeight;
                if (showNames) {
                    maxLineHeight = GameSystem.getIconHeight();
                    if (GameSystem.fontHeight > maxLineHeight) {
                        maxLineHeight = GameSystem.fontHeight;
                    }
                }
                if (showDetail) {
                    // measureLength's result is used as a height. A single-column list measures
                    // against the whole viewWidth rather than columnWidths[0].
                    int textHeight = columns <= 1
                            ? Basic.measureLength(item.lines[0], viewWidth)
                            : Basic.measureLength(item.lines[0], columnWidths[0]);
                    if (textHeight > maxLineHeight) {
                        maxLineHeight = textHeight;
                    }
                    for (int col = 1; col < columns; col++) {
                        textHeight = Basic.measureLength(item.lines[col], columnWidths[col]);
                        if (textHeight > maxLineHeight) {
                            maxLineHeight = textHeight;
                        }
                    }
                }
                height = maxLineHeight + 6;
            }
        }
        return height;
    }

    /**
     * Compares by reference, not equals, so an equal but distinct object counts as absent; an
     * empty array gives false.
     */
    private static boolean containsRef(Object[] arr, Object o) {
        for (int k = 0; k < arr.length; k++) {
            if (arr[k] == o) {
                return true;
            }
        }
        return false;
    }

    /**
     * Grid painter used when hidden is set. It lays items out as icon cells, several per row, with
     * the same source syncing, scroll clamping, selection following and pressed-code posting as
     * the row layout in paint, but draws every cell itself instead of calling a row painter.
     */
    private void drawContents(Graphics g, boolean hovered) {
        // The caller's colour is restored at the end, after the grid has changed it.
        int savedColor = g.getColor();

        if ((styleFlags & 1) > 0) {
            drawFrame(g);
        }
        g.setColor(0xfff2a1);

        int availHeight = innerHeight;
        int contentStartY = posY + insetTop;
        // rowsPerPage is used here as the number of cells per row.
        byte targetCols = rowsPerPage;

        int iconWidth = GameSystem.getIconWidth();
        int iconHeight = GameSystem.getIconHeight();

        int cellW;
        int cellH;
        // iconMode cells are square slots; otherwise a cell is the size of one icon.
        if (iconMode) {
            cellW = cellH = GameSystem.getSlotSize();
        } else {
            cellH = iconHeight;
            cellW = iconWidth;
        }

        // viewWidth starts at innerWidth if no earlier frame has set it.
        if (viewWidth <= 0) {
            viewWidth = innerWidth;
        }

        // With rowsPerPage 0, viewWidth 200 and 35-pixel cells, 200 / 40 gives 5 cells per row,
        // spaced 40 pixels apart.
        int layoutCols = targetCols <= 0 ? viewWidth / (cellW + 5) : targetCols;
        int cellSpacing = viewWidth / layoutCols;

        // With alignTop and spare width, a row is as tall as the horizontal spacing plus any extra
        // cell height, so cells sit on a square grid; otherwise a row is the cell height plus 6.
        // Spacing 40 with 35-pixel square cells gives 40.
        itemHeight = cellSpacing > cellW && alignTop
                ? cellSpacing + cellH - cellW
                : cellH + 6;

        if (items != null) {
            // Rounds the row count up: 12 items at 5 per row take 3 rows.
            textHeight = (items.size + layoutCols - 1) / layoutCols * itemHeight;
        } else {
            textHeight = 0;
        }

        int prevScrollY = textY;
        // A scroll bar appears only when content overflows an area taller than 37 pixels and
        // alignTop is off. It takes 20 pixels of width and returns the new scroll offset.
        if (textHeight > availHeight && !alignTop && availHeight > 37) {
            viewWidth = innerWidth - 20;
            textY = drawScrollBar(g, textY, textHeight, posX + insetLeft + viewWidth + 10,
                    contentStartY, availHeight, viewWidth, hovered);
        } else {
            viewWidth = innerWidth;
        }

        // Cells per row and spacing are worked out again because viewWidth may have just changed
        // for the scroll bar.
        if (rowsPerPage <= 0) {
            layoutCols = viewWidth / (cellW + 5);
        }
        cellSpacing = viewWidth / layoutCols;

        if (items != null && items.size > 0) {
            // Entries with a positive rowIndex are rebound to source[rowIndex - 1] each frame;
            // entries whose payload is no longer in source are removed. source must be a SkyVector
            // or an Object[]. Walking down from the end means a removal at idx only touches
            // positions already visited.
            if (source != null) {
                int idx = items.size;
                while (--idx >= 0) {
                    ListItem entry = (ListItem) items.items[idx];
                    if (entry.rowIndex > 0) {
                        // rebind the payload to the entry's slot in the source
                        if (SkyVector.class.isInstance(source)) {
                            entry.payload = ((SkyVector) source).items[entry.rowIndex - 1];
                        } else {
                            entry.payload = ((Object[]) source)[entry.rowIndex - 1];
                        }
                    } else if (entry.payload != null && (SkyVector.class.isInstance(source)
                            ? ((SkyVector) source).indexOf(entry.payload) < 0
                            : !containsRef((Object[]) source, entry.payload))) {
                        items.removeAt(idx);
                    }
                }
            }

            fillClipped(g, posX + insetLeft, contentStartY, innerWidth, availHeight);

            // Same clamping as the row layout: textY stays between availHeight - textHeight and 0,
            // and the upper bound wins when the content is short.
            if (textY + textHeight < availHeight) {
                textY = availHeight - textHeight;
            }
            if (textY > 0) {
                textY = 0;
            }

            // firstVisible is the first item of the topmost, possibly partly hidden, row. textY
            // -70 with 30-pixel rows and 5 per row gives row 2, so item 10.
            firstVisible = -textY / itemHeight * layoutCols;
            visibleCount = items.size;

            // rowY is that row's top on screen; it is above contentStartY when the row is partly
            // scrolled off.
            int rowY = firstVisible / layoutCols * itemHeight + textY + contentStartY;
            // After a scroll, a selection in the partly hidden top row moves to the same column of
            // the next row: firstVisible 10, 5 per row and selection 12 give 17.
            if (prevScrollY != textY && selectedIndex >= 0
                    && rowY < contentStartY && selectedIndex < firstVisible + layoutCols) {
                selectedIndex = firstVisible + layoutCols + selectedIndex % layoutCols;
            }

            // centerOffset centres each cell in its slot; 40-pixel spacing and a 35-pixel cell
            // give 2.
            int centerOffset = cellSpacing - cellW >> 1;
            int idx = firstVisible;
            int adjY = 0;

            while (idx < items.size) {
                int bottomY = rowY + itemHeight;
                int clippedTop = rowY < contentStartY ? contentStartY : rowY;

                // A row reaching past the area bottom is clipped for hit testing and sets
                // availHeight to 0, which marks it as the last row drawn.
                if (bottomY > posY + insetTop + innerHeight) {
                    bottomY = posY + insetTop + innerHeight;
                    availHeight = 0;
                }

                if (clippedTop <= posY + insetTop + innerHeight) {
                    for (int s = 0; s < layoutCols && idx < items.size; s++, idx++) {
                        // With alignTop, items 5 and 7 are moved two slots further right. The jump
                        // also advances the slot counter, so that row holds fewer items.
                        if (alignTop && (idx == 5 || idx == 7)) {
                            s += 2;
                        }

                        // adjY is the shift that would bring the selected cell fully into view:
                        // positive when its row starts above the area, negative when it ends
                        // below. Otherwise it keeps its earlier value.
                        if (selectedIndex == idx) {
                            int keepY = rowY < contentStartY ? contentStartY - rowY : adjY;
                            adjY = rowY + itemHeight > posY + insetTop + innerHeight
                                    ? posY + insetTop + innerHeight - rowY - itemHeight : keepY;
                        }

                        int cellX = posX + insetLeft + centerOffset + s * cellSpacing;
                        int cellYL = rowY + 3;
                        boolean isSelected = selectedIndex == idx;

                        ListItem curItem = (ListItem) items.items[idx];
                        curItem.drawX = cellX;
                        curItem.drawY = cellYL;

                        int drawX = cellX;
                        int drawY = cellYL;

                        // iconMode draws a slot background and insets the icon by 7 pixels.
                        if (iconMode && GameSystem.uiSprite != null) {
                            GameSystem.uiSprite.drawImage(g, 34, cellX, cellYL, 0);
                            drawX = cellX + 7;
                            drawY = cellYL + 7;
                        }

                        // The icon priority is the same as in the row painters. An Item or an
                        // unrecognised payload first gets drawItemIcon with index -1.
                        if (curItem.iconIndex >= 0) {
                            GameSystem.drawItemIcon(g, curItem.iconIndex, drawX, drawY, 20);
                        } else if (Item.class.isInstance(curItem.payload)) {
                            GameSystem.drawItemIcon(g, -1, drawX, drawY, 20);
                            ((Item) curItem.payload).drawIcon(g, drawX + 2, drawY + 2, 20, showCount, showTags);
                        } else if (Skill.class.isInstance(curItem.payload)) {
                            ((Skill) curItem.payload).drawIcon(g, drawX, drawY, showTags);
                        } else if (SkillSlot.class.isInstance(curItem.payload)) {
                            ((SkillSlot) curItem.payload).drawSlot(g, drawX, drawY, cellW, cellH, true);
                            if (showTags) {
                                ((SkillSlot) curItem.payload).drawIcon(g, drawX, drawY, cellW, cellH);
                            }
                        } else if (Function.class.isInstance(curItem.payload)) {
                            GameSystem.drawItemIcon(g, ((Function) curItem.payload).code, drawX, drawY, 20);
                        } else {
                            GameSystem.drawItemIcon(g, -1, drawX, drawY, 20);
                        }

                        // The selection animation shows only while this list has focus, as in
                        // drawShopItem.
                        if (isSelected && (controlId == 0 || focusedId == controlId) && selectLevel < 3) {
                            GameSystem.selectAnim.drawAnimation(g, selectLevel + 13, GameSystem.frameCount, drawX, drawY, null);
                        }

                        if (curItem.checked) {
                            if (checkStyle < 3) {
                                GameSystem.selectAnim.drawAnimation(g, checkStyle + 13, GameSystem.frameCount, drawX, drawY, null);
                            } else if (checkStyle == 3) {
                                GameSystem.checkSprite.drawImage(g, 7, drawX + 1, drawY + 1, 0);
                                GameSystem.selectAnim.drawAnimationFrame(g, 15, GameSystem.frameCount, drawX, drawY);
                            }
                        }

                        // markMode 3 highlights the cell whose index equals markColor, and only on
                        // the list held in instance.
                        if (GameSystem.highlightEnabled && Panel.markMode == 3 && instance == this
                                && idx == Panel.markColor) {
                            GameSystem.drawHighlight(g, posX + insetLeft + centerOffset + s * cellSpacing, rowY + 3, cellW, cellH);
                        }

                        // markMode 5 highlights any cell whose payload matches markColor by id.
                        if (GameSystem.highlightEnabled && Panel.markMode == 5) {
                            ListItem pItem = (ListItem) items.items[idx];
                            if (instance == this && pItem != null ? matchesId(pItem, Panel.markColor) : false) {
                                GameSystem.drawHighlight(g, posX + insetLeft + centerOffset + s * cellSpacing, rowY + 3, cellW, cellH);
                            }
                        }

                        // A release in the cell's slot selects it, and a second release on the
                        // cell already selected also posts a fixed code to pressedCode.
                        if (hovered && MainCanvas.releasedIn(posX + insetLeft + s * cellSpacing,
                                clippedTop, posX + insetLeft + s * cellSpacing + cellSpacing, bottomY)) {
                            if (selectedIndex == idx) {
                                Panel.pressedCode = 268480768;
                            }
                            selectedIndex = idx;
                        }
                    }
                }

                rowY = itemHeight + rowY;
                // idx has already moved past this row, so visibleCount includes every item up to
                // the end of the clipped row.
                if (availHeight <= 0) {
                    visibleCount = idx - firstVisible;
                    break;
                }
            }

            // After a scroll, a selection below the last full row is moved back into view, in the
            // same column, and kept below items.size.
            if (prevScrollY != textY && selectedIndex >= firstVisible + visibleCount - layoutCols) {
                // Example: firstVisible 10, visibleCount 15, 5 per row and selection 27 give 10 +
                // 10 - 5 + 2, which is 17.
                selectedIndex = firstVisible + (visibleCount - 1) / layoutCols * layoutCols
                        - layoutCols + selectedIndex % layoutCols;
                // The result can pass the last item when the final row is short, so it is clamped.
                if (selectedIndex >= items.size) {
                    selectedIndex = items.size - 1;
                }
            }

            // The keep-in-view shift is applied only on frames where the view did not scroll and
            // no pointer is active, so it does not undo a scroll made this frame.
            if (prevScrollY == textY && !MainCanvas.pointerActive) {
                textY += adjY;
            }

            // The panel-wide fillClipped comes before the border, so the border can be drawn over
            // the whole panel.
            fillClipped(g, posX, posY, width, height);
        }

        // Bit 2 of styleFlags draws the closing border; a negative borderStyle turns it off.
        if ((styleFlags & 2) > 0 && borderStyle >= 0) {
            drawBorderStyled(g, posX, posY, width, height, borderStyle);
        }
        g.setColor(savedColor);
        // This restores the clip that paint saved after its first fillClipped.
        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    /**
     * Paints one row of a list that is neither scrollable nor in shop mode: a background that
     * marks the focused selection or alternates by row, an optional mark and icon, column-0 text,
     * then later columns. With showActions, each later column gets a strip and a checkbox that
     * toggle bits of item.checkMask. Returns the row height for paint to advance by.
     */
    private int drawCell(Graphics g, int index, int x, int y, boolean selected, boolean hovered) {
        ListItem item = (ListItem) items.items[index];
        item.drawX = x;
        item.drawY = y;

        int rowHeight = (!showDetail || singleRow) ? itemHeight : getItemHeight(item);

        // cellStyle bit 2 boxes the row: a clipped fill, an inset selection panel, a border 3
        // pixels short of the row and text starting 5 pixels in.
        if ((cellStyle & 2) > 0) {
            fillClipped(g, x, y, viewWidth, rowHeight);
        }

        // The selection panel shows only while the list has focus; cellStyle bit 1 turns off the
        // alternating background for the other rows.
        if (selected && (controlId == 0 || focusedId == controlId)) {
            if ((cellStyle & 2) > 0) {
                BigUIGame.drawPanelBackground(g, x + 2, y + 2, viewWidth - 4, rowHeight - 7, 45, cellBorder);
            } else {
                BigUIGame.drawPanelBackground(g, x, y, viewWidth, rowHeight, 45, cellBorder);
            }
        } else if ((cellStyle & 1) == 0) {
            // alternating row background
            if ((flipState + index & 1) > 0) {
                // The row shade follows (flipState + index) & 1. insertItem adds at index 0 and
                // flips flipState, so each older row keeps its shade: a row at index 2 with
                // flipState 0 moves to index 3 with flipState 1, and the parity is 0 both times.
                g.setColor(0x213843);
            } else {
                g.setColor(0x27434f);
            }
            g.fillRect(x, y, viewWidth, rowHeight);
        }

        int textX;
        if ((cellStyle & 2) > 0) {
            drawBorderStyled(g, x, y, viewWidth, rowHeight - 3, 2);
            textX = x + 5;
        } else {
            textX = x;
        }

        int centerY = y + (rowHeight >> 1);

        // The mark frame and its check overlay take 25 pixels in front of the icon.
        if (showMarks) {
            GameSystem.uiSprite.drawFrame(g, 65, textX, centerY, 6, 0);
            if (item.checked) {
                GameSystem.uiSprite.drawFrame(g, 66, textX, centerY, 6, 0);
            }
            textX += 25;
        }

        if (showNames) {
            if (item.iconIndex >= 0) {
                GameSystem.drawItemIcon(g, item.iconIndex, textX, centerY, 6);
            } else if (Item.class.isInstance(item.payload)) {
                // An Item payload gets drawItemIcon with -1 behind it and its own icon 3 pixels
                // further in.
                GameSystem.drawItemIcon(g, -1, textX, centerY, 6);
                ((Item) item.payload).drawIcon(g, textX + 3, centerY, 6, showCount, showTags);
            } else if (Skill.class.isInstance(item.payload)) {
                ((Skill) item.payload).drawIcon(g, textX, centerY - (GameSystem.getIconHeight() >> 1), showTags);
            } else if (SkillSlot.class.isInstance(item.payload)) {
                ((SkillSlot) item.payload).drawSlot(g, x, y, width, height, true);
                if (showTags) {
                    ((SkillSlot) item.payload).drawIcon(g, x, y, width, height);
                }
            } else if (Function.class.isInstance(item.payload)) {
                GameSystem.drawItemIcon(g, ((Function) item.payload).code, x, y, 20);
            }
            textX += GameSystem.getIconWidth();
        } else if (showSkills) {
            // item.selectedIndex, when not negative, picks a frame of rowIcons; otherwise a task
            // or gear payload picks the icon. 15 pixels are reserved either way.
            if (item.selectedIndex >= 0) {
                GameSystem.rowIcons.drawFrame(g, item.selectedIndex, textX, centerY, 6, 0);
            } else if (Hero.Task.class.isInstance(item.payload)) {
                GameSystem.drawTaskIcon(g, ((Hero.Task) item.payload).state,
                        ((Hero.Task) item.payload).kind, textX, centerY, 6);
            } else if (Gear.class.isInstance(item.payload)) {
                GameSystem.drawTaskIcon(g, ((Gear) item.payload).mainType,
                        ((Gear) item.payload).extraKind, textX, centerY, 6);
            }
            textX += 15;
        }

        g.setColor(item.color);
        if (item.lines[0] != null) {
            // Column-0 alignment works as in drawRow; here selected sets the clipped text's state.
            int used = textX - x;
            if (columnAlign[0] == 1) {
                textX += (columnWidths[0] - used) >> 1;
            } else if (columnAlign[0] == 8) {
                textX += columnWidths[0] - used;
            }
            if (showDetail) {
                Basic.drawTextWithFlags(g, item.lines[0], textX, centerY,
                        columnWidths[0] - used, columnAlign[0] | 2);
            } else {
                columnOffsets[0] = Basic.drawClippedText(g, item.lines[0], textX, centerY,
                        columnOffsets[0], columnWidths[0] - used, selected,
                        columnAlign[0] | 2, item.color, (byte) 0, 0);
            }
        }

        // cellLeft tracks each later column's left edge and cellX the text anchor, as in drawRow.
        int cellX = x + columnWidths[0];
        int cellLeft = x + columnWidths[0];

        for (int col = 1; col < columns; col++) {
            if (item.lines[col] != null) {
                int cellW = columnWidths[col];
                // With showActions, each later column becomes a checkbox control whose strip
                // starts 6 pixels in. A release over it sets hoverIndex, which paint posts as
                // controlId + hoverIndex.
                if (showActions) {
                    if (hovered && !MainCanvas.moved
                            && MainCanvas.isPointerIn(cellLeft + 6, y, columnWidths[col] + cellLeft - 12,
                            y + rowHeight)) {
                        BigUIGame.drawTiledStrip(g, cellLeft + 6, centerY, columnWidths[col] - 12, highlightColor, 6);
                    } else {
                        BigUIGame.drawTiledStrip(g, cellLeft + 6, centerY, columnWidths[col] - 12, normalColor, 6);
                    }
                    if (hovered && MainCanvas.releasedIn(cellLeft + 6, y, columnWidths[col] + cellLeft - 12,
                            y + rowHeight)) {
                        hoverIndex = columns * index + col + 1;
                        // With toggleOnClick, an item whose visible flag is set keeps only this
                        // column's bit, so one choice is on at a time; otherwise the bit is
                        // flipped on its own. Column 2 uses bit value 4.
                        if (toggleOnClick) {
                            if (item.visible) {
                                item.checkMask = 1 << col;
                            } else {
                                item.checkMask ^= 1 << col;
                            }
                        }
                    }
                    // The checkbox takes 36 pixels (11 before it, 25 for it), and 47 pixels come
                    // off the text width.
                    cellW -= 47;
                    cellX += 11;
                    GameSystem.uiSprite.drawFrame(g, 65, cellX, centerY, 6, 0);
                    if ((item.checkMask & 1 << col) != 0) {
                        GameSystem.uiSprite.drawFrame(g, 66, cellX, centerY, 6, 0);
                    }
                    cellX += 25;
                }

                // Column 3 of a Fabao_Property row also gets a bar whose fill is primaryValue /
                // secondaryValue of the track width less 2. With a 150-wide column, 30 of 60 gives
                // a 100-pixel track and a 49-pixel fill; a zero secondaryValue draws only the
                // track.
                if (col == 3 && Fabao.Fabao_Property.class.isInstance(item.payload)) {
                    Fabao.Fabao_Property prop = (Fabao.Fabao_Property) item.payload;
                    // progress bar: white track with a black fill
                    g.setColor(0xffffff);
                    g.fillRect(cellX, centerY - 4, columnWidths[col] - 50, 8);
                    g.setColor(0);
                    if (prop.secondaryValue != 0L) {
                        g.fillRect(cellX + 1, centerY - 2,
                                (int) ((columnWidths[col] - 52) * prop.primaryValue / prop.secondaryValue), 4);
                    }
                    g.setColor(item.color);
                }

                // Alignment uses cellW, so with showActions the text is aligned within the width
                // left after the checkbox.
                if (columnAlign[col] == 1) {
                    cellX += cellW >> 1;
                } else if (columnAlign[col] == 8) {
                    cellX += cellW;
                }

                if (showDetail) {
                    Basic.drawTextWithFlags(g, item.lines[col], cellX, centerY, cellW, columnAlign[col] | 2);
                } else {
                    columnOffsets[col] = Basic.drawClippedText(g, item.lines[col], cellX, centerY,
                            columnOffsets[col], cellW, selected, columnAlign[col] | 2, item.color, (byte) 0, 0);
                }
            }

            // After the loop, cellX is the right edge of the last column.
            cellX = cellLeft + columnWidths[col];
            cellLeft += columnWidths[col];
        }

        // Mail rows get frame 55 when bit 0 of flags is set, else 56, drawn half of column 3's
        // width left of the last column's right edge. columnWidths[3] is read, so such a list
        // needs at least four columns.
        if (Mail.class.isInstance(item.payload)) {
            int bitmapIdx = (((Mail) item.payload).flags & 1) > 0 ? 55 : 56;
            GameSystem.mailIcons.drawFrame(g, bitmapIdx, cellX - (columnWidths[3] >> 1), centerY, 3, 0);
        }

        return rowHeight;
    }

    /**
     * Adds an item at the top and grows textHeight by its height. If there is a selection or the
     * view is scrolled, textY moves up by the same amount so the rows on screen stay put, and
     * selectedIndex follows its item. flipState is flipped so alternating shades stay with their
     * rows. Always returns 0, the new item's index.
     */
    public final int insertItem(ListItem data) {
        if (items == null) {
            items = new SkyVector();
        }
        items.insert(data, 0);

        int delta;
        // In single-row mode, the first item measured sets itemHeight for all rows.
        if (singleRow) {
            if (itemHeight <= 0) {
                itemHeight = getItemHeight(data);
            }
            delta = itemHeight;
        } else {
            delta = getItemHeight(data);
        }

        textHeight += delta;
        // With 30-pixel rows, textY -60 becomes -90, so the rows on screen do not move.
        if (selectedIndex >= 0 || textY != 0) {
            textY -= delta;
            if (selectedIndex >= 0) {
                selectedIndex++;
            }
        }

        flipState = (byte) (flipState ^ 1);
        return 0;
    }

    public final ListItem getSelected() {
        if (items != null && selectedIndex >= 0 && selectedIndex < items.size) {
            return (ListItem) items.items[selectedIndex];
        }
        return null;
    }

    /**
     * Replaces every per-column array, so earlier widths, alignments, header texts and text
     * offsets are lost; alignments start at 0 and header texts empty. Existing items' lines arrays
     * keep their size. Widths are equal shares of innerWidth with the remainder dropped, and paint
     * gives the difference to column 0: innerWidth 100 and 3 columns give 33 each, and column 0
     * grows to 34 when viewWidth is 100.
     */
    public final void setColumnCount(int count) {
        columns = count;
        columnWidths = new int[count];
        columnTexts = new String[count];
        columnAlign = new int[count];
        columnOffsets = new int[count];

        int width = innerWidth / count;
        for (int i = count; --i >= 0;) {
            columnWidths[i] = width;
            columnTexts[i] = "";
        }
    }

    /**
     * Clears every checked flag; items and selection are left as they are.
     */
    public final void clearChecks() {
        if (items != null) {
            for (int i = items.size; --i >= 0;) {
                ((ListItem) items.items[i]).checked = false;
            }
        }
    }

    /**
     * lines is sized to the current column count, which drawRow and drawCell need because they
     * read lines[col] for every column.
     */
    public final ListItem createItem() {
        ListItem item = new ListItem();
        item.lines = new String[columns];
        appendItem(item);
        return item;
    }

    /**
     * Scans from the end, so it returns the checked item with the highest index, or null when none
     * is checked or items is null.
     */
    public final ListItem getLastChecked() {
        if (items != null) {
            int idx = items.size;
            do {
                if (--idx < 0) {
                    return null;
                }
            } while (!((ListItem) items.items[idx]).checked);

            return (ListItem) items.items[idx];
        }
        return null;
    }

    /**
     * Same scan as getLastChecked, returning the index, or -1 when none is checked.
     */
    public final int getLastCheckedIndex() {
        if (items != null) {
            int idx = items.size;
            do {
                if (--idx < 0) {
                    return -1;
                }
            } while (!((ListItem) items.items[idx]).checked);

            return idx;
        }
        return -1;
    }

    /**
     * Adds at the end and returns the new index. textHeight grows by the shared itemHeight in
     * single-row mode, else by the item's own height. Unlike insertItem, selection and scroll stay
     * as they are.
     */
    public final int appendItem(ListItem data) {
        if (items == null) {
            items = new SkyVector();
        }
        items.add(data);

        if (singleRow) {
            if (itemHeight <= 0) {
                itemHeight = getItemHeight(data);
            }
            textHeight += itemHeight;
        } else {
            textHeight += getItemHeight(data);
        }

        return items.size - 1;
    }

    /**
     * Removes the item at pos and shrinks textHeight. selectedIndex drops by one when it is at or
     * after pos, so removing the selected row selects the one before it, and removing row 0 while
     * it is selected leaves -1.
     */
    public final ListItem removeItem(int pos) {
        ListItem removed = null;
        if (items != null) {
            removed = (ListItem) items.removeAt(pos);
            if (singleRow) {
                textHeight -= itemHeight;
            } else {
                textHeight -= getItemHeight(removed);
            }
            if (selectedIndex >= pos) {
                selectedIndex--;
            }
        }
        return removed;
    }

    /**
     * Empties items and textHeight but sets selectedIndex to 0 rather than -1, and leaves textY
     * unchanged; nothing happens when items is null.
     */
    public final void clear() {
        if (items != null) {
            items.clear();
            textHeight = 0;
            selectedIndex = 0;
        }
    }

    /**
     * Draws the list when visible: rows when hidden is false, else the grid of drawContents. The
     * clip is read before and after a first fillClipped; the second reading is what the painters
     * restore, and the first is restored at the very end. Afterwards it runs pointer-over handling
     * for the selected panel and an optional highlight over the whole panel.
     */
    @Override
    public final void paint(Graphics g, boolean selected) {
        if (visible) {
            savedClipX = g.getClipX();
            savedClipY = g.getClipY();
            savedClipWidth = g.getClipWidth();
            savedClipHeight = g.getClipHeight();
            int oldClipX = savedClipX;
            int oldClipY = savedClipY;
            int oldClipW = savedClipWidth;
            int oldClipH = savedClipHeight;

            fillClipped(g, posX, posY, width, height);
            savedClipX = g.getClipX();
            savedClipY = g.getClipY();
            savedClipWidth = g.getClipWidth();
            savedClipHeight = g.getClipHeight();
            if (!hidden) {
                int savedColor = g.getColor();
                if ((styleFlags & 1) > 0) {
                    drawFrame(g);
                }
                g.setColor(0xfff2a1);

                int availableHeight = innerHeight;
                int contentY = posY + insetTop;

                // Column widths are made to add up to viewWidth by giving the whole difference to
                // column 0, using viewWidth as the previous frame left it, before the scroll bar
                // check below. Widths 40 and 50 in a 100-wide view make column 0 50.
                if (columns > 1) {
                    int totalColW = 0;
                    for (int col = 0; col < columns; col++) {
                        totalColW += columnWidths[col];
                    }
                    if (totalColW != viewWidth) {
                        columnWidths[0] = viewWidth - totalColW + columnWidths[0];
                    }
                } else {
                    columnWidths[0] = viewWidth;
                }

                // Boxed rows (cellStyle bit 2) take 10 pixels off column 0.
                if ((cellStyle & 2) > 0) {
                    columnWidths[0] -= 10;
                }

                // Bit 4 of styleFlags reserves a header as tall as uiSprite frame 43 plus 4
                // pixels, which shrinks the row area.
                if ((styleFlags & 4) > 0) {
                    int headerHeight = GameSystem.uiSprite.frames[43].getHeight() + 4;
                    availableHeight -= headerHeight;
                    contentY += headerHeight;
                }

                int prevScrollY = textY;
                // Same scroll bar rule as drawContents, without the alignTop exception.
                if (textHeight > availableHeight && availableHeight > 37) {
                    viewWidth = innerWidth - 20;
                    textY = drawScrollBar(g, textY, textHeight, posX + insetLeft + viewWidth + 10,
                            contentY, availableHeight, viewWidth, selected);
                } else {
                    viewWidth = innerWidth;
                }

                // The header is a tiled strip with each column's title centred in its width and
                // image 44 drawn as a divider before each later column.
                if ((styleFlags & 4) > 0) {
                    BigUIGame.drawTiledStrip(g, posX + insetLeft, posY + insetTop, viewWidth, 43, 0);

                    int hdrH = GameSystem.uiSprite.frames[43].getHeight();
                    if (columns > 1) {
                        int hdrX = posX + insetLeft;
                        Basic.drawTextWithFlags(g, columnTexts[0], hdrX + columnWidths[0] / 2,
                                posY + insetTop + (hdrH >> 1), columnWidths[0], 3);
                        hdrX += columnWidths[0];

                        for (int col = 1; col < columns; col++) {
                            GameSystem.uiSprite.drawImage(g, 44, hdrX, posY + insetTop, 0);
                            Basic.drawTextWithFlags(g, columnTexts[col], hdrX + columnWidths[col] / 2,
                                    posY + insetTop + (hdrH >> 1), columnWidths[col], 3);
                            hdrX += columnWidths[col];
                        }
                    } else {
                        Basic.drawTextWithFlags(g, columnTexts[0], posX + insetLeft + viewWidth / 2,
                                posY + insetTop + (hdrH >> 1), viewWidth, 3);
                    }
                }

                // hoverIndex is cleared each frame, so only a release seen during this frame is
                // posted.
                hoverIndex = 0;

                if (items != null && items.size > 0) {
                    if (source != null) {
                        // Walking down from the end means a removal at idx only touches positions
                        // already visited; source must be a SkyVector or an Object[].
                        int idx = items.size;
                        while (--idx >= 0) {
                            ListItem entry = (ListItem) items.items[idx];
                            if (entry.rowIndex > 0) {
                                // rebind the payload to the entry's slot in the source
                                if (SkyVector.class.isInstance(source)) {
                                    entry.payload = ((SkyVector) source).items[entry.rowIndex - 1];
                                } else {
                                    entry.payload = ((Object[]) source)[entry.rowIndex - 1];
                                }
                            } else if (entry.payload != null) {
                                // drop entries whose payload is no longer in the source
                                if (SkyVector.class.isInstance(source)) {
                                    if (((SkyVector) source).indexOf(entry.payload) < 0) {
                                        items.removeAt(idx);
                                    }
                                } else {
                                    boolean found = false;
                                    for (int k = 0; k < ((Object[]) source).length; k++) {
                                        if (((Object[]) source)[k] == entry.payload) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        items.removeAt(idx);
                                    }
                                }
                            }
                        }
                    }

                    // The row area is set up before any rows are drawn; the panel-wide fillClipped
                    // after the rows comes before the border.
                    fillClipped(g, posX + insetLeft, contentY, viewWidth, availableHeight);

                    // The two clamps keep textY within [availableHeight - textHeight, 0]. Their
                    // order matters: when the content is shorter than the area, the second clamp
                    // wins and the list stays top-aligned. With area 100, content 250 and textY
                    // -200, textY becomes -150.
                    if (textY + textHeight < availableHeight) {
                        textY = availableHeight - textHeight;
                    }
                    if (textY > 0) {
                        textY = 0;
                    }

                    int scrollAdjust;
                    if (singleRow) {
                        // In single-row mode every row has the same height, so textHeight is
                        // recomputed from the count. firstVisible is the number of whole rows
                        // scrolled off: textY -95 with itemHeight 30 gives 3.
                        textHeight = itemHeight * items.size;
                        firstVisible = -textY / itemHeight;
                        // If the view scrolled past the selection, the selection moves to the
                        // first visible row.
                        if (prevScrollY != textY && selectedIndex < firstVisible && selectedIndex >= 0) {
                            selectedIndex = firstVisible;
                        }
                        visibleCount = items.size;

                        // curScrollY is the screen y of the first visible row, above contentY by
                        // the part of that row scrolled off. If that row is partly hidden after a
                        // scroll, the selection moves one further, to the first fully visible row.
                        int curScrollY = textY + contentY + firstVisible * itemHeight;
                        if (prevScrollY != textY && curScrollY < contentY && selectedIndex < firstVisible + 1
                                && selectedIndex >= 0) {
                            selectedIndex = firstVisible + 1;
                        }

                        scrollAdjust = 0;
                        for (int idx = firstVisible; idx < items.size; idx++) {
                            // itemMode uses drawShopItem, scrollable uses drawRow and every other
                            // list uses drawCell; each returns its row height.
                            int hoverY;
                            if (itemMode) {
                                hoverY = drawShopItem(g, idx, posX + insetLeft, curScrollY,
                                        selectedIndex == idx, selected);
                            } else if (scrollable) {
                                hoverY = drawRow(g, idx, posX + insetLeft, curScrollY, selected);
                            } else {
                                hoverY = drawCell(g, idx, posX + insetLeft, curScrollY,
                                        selectedIndex == idx, selected);
                            }

                            if (GameSystem.highlightEnabled && Panel.markMode == 3 && instance == this
                                    && idx == Panel.markColor) {
                                GameSystem.drawHighlight(g, posX + insetLeft, curScrollY, viewWidth, hoverY - 3);
                            }
                            // markMode 4, in scrollable lists only, both highlights and selects
                            // the row markColor - controlId - 1: controlId 100 with markColor 104
                            // picks row 3.
                            if (GameSystem.highlightEnabled && Panel.markMode == 4 && scrollable
                                    && idx == Panel.markColor - controlId - 1) {
                                selectedIndex = idx;
                                GameSystem.drawHighlight(g, posX + insetLeft, curScrollY, viewWidth, hoverY);
                            }
                            if (GameSystem.highlightEnabled && Panel.markMode == 5) {
                                ListItem entry2 = (ListItem) items.items[idx];
                                if (instance == this && entry2 != null ? matchesId(entry2, Panel.markColor) : false) {
                                    GameSystem.drawHighlight(g, posX + insetLeft, curScrollY, viewWidth, hoverY - 3);
                                }
                            }

                            // hoverY now holds the row's bottom edge. For the selected row,
                            // scrollAdjust becomes the shift that would show it fully: positive if
                            // it starts above the area, negative if it ends below.
                            hoverY += curScrollY;
                            if (selectedIndex == idx) {
                                if (curScrollY < contentY) {
                                    scrollAdjust = contentY - curScrollY;
                                }
                                if (hoverY > posY + insetTop + innerHeight) {
                                    scrollAdjust = posY + insetTop + innerHeight - hoverY;
                                }
                            }

                            // Hit testing uses the row clipped to the area. A row ending past the
                            // bottom makes availableHeight negative, which ends the loop and later
                            // drops that row from visibleCount.
                            int hovTop = curScrollY < contentY ? contentY : curScrollY;
                            if (hoverY > posY + insetTop + innerHeight) {
                                availableHeight = posY + insetTop + innerHeight - hoverY;
                                curScrollY = posY + insetTop + innerHeight;
                            } else {
                                curScrollY = hoverY;
                            }

                            if (selected && MainCanvas.releasedIn(posX + insetLeft, hovTop, posX + insetLeft + viewWidth, curScrollY)) {
                                // A second release on the selected row posts a fixed code unless
                                // another code is already pending. Every selecting release also
                                // replaces columnOffsets, so each column's clipped text starts
                                // over.
                                if (selectedIndex == idx && Panel.pressedCode == 0) {
                                    Panel.pressedCode = 268480768;
                                }
                                selectedIndex = idx;
                                columnOffsets = new int[columns];

                                // With marks shown, a release in the leftmost 25 pixels posts a
                                // different fixed code and, with toggleOnClick, flips checked.
                                if (showMarks && MainCanvas.releasedIn(posX + insetLeft, hovTop, posX + insetLeft + 25, curScrollY)) {
                                    Panel.pressedCode = 268471808;
                                    if (toggleOnClick) {
                                        ((ListItem) items.items[idx]).checked ^= true;
                                    }
                                }
                            }

                            // visibleCount includes the row just drawn, even when it is clipped.
                            if (availableHeight <= 0) {
                                visibleCount = idx - firstVisible + 1;
                                break;
                            }
                        }
                    } else {
                        // Rows have different heights here. itemHeight becomes the average of last
                        // frame's total, and textHeight is rebuilt from each row's returned
                        // height. All rows are drawn, with no early break.
                        int curScrollY = contentY + textY;
                        visibleCount = items.size;
                        if (items.size > 0) {
                            // itemHeight becomes the average of last frame's textHeight: 5 rows
                            // totalling 150 give 30.
                            itemHeight = textHeight / items.size;
                        }
                        textHeight = 0;
                        firstVisible = -1;
                        scrollAdjust = 0;

                        // Every row is drawn, even past the bottom; firstVisible becomes the first
                        // row whose top is at or below contentY.
                        for (int idx = 0; idx < items.size; idx++) {
                            int hoverY;
                            if (itemMode) {
                                hoverY = drawShopItem(g, idx, posX + insetLeft, curScrollY,
                                        selectedIndex == idx, selected);
                            } else if (scrollable) {
                                hoverY = drawRow(g, idx, posX + insetLeft, curScrollY, selected);
                            } else {
                                hoverY = drawCell(g, idx, posX + insetLeft, curScrollY,
                                        selectedIndex == idx, selected);
                            }

                            if (GameSystem.highlightEnabled && Panel.markMode == 3 && instance == this
                                    && idx == Panel.markColor) {
                                GameSystem.drawHighlight(g, posX + insetLeft, curScrollY, viewWidth, hoverY - 3);
                            }
                            if (GameSystem.highlightEnabled && Panel.markMode == 4 && scrollable
                                    && idx == Panel.markColor - controlId - 1) {
                                selectedIndex = idx;
                                GameSystem.drawHighlight(g, posX + insetLeft, curScrollY, viewWidth, hoverY);
                            }
                            if (GameSystem.highlightEnabled && Panel.markMode == 5) {
                                ListItem entry2 = (ListItem) items.items[idx];
                                if (instance == this && entry2 != null ? matchesId(entry2, Panel.markColor) : false) {
                                    GameSystem.drawHighlight(g, posX + insetLeft, curScrollY, viewWidth, hoverY - 3);
                                }
                            }

                            // textHeight is rebuilt as the sum of row heights, ready for next
                            // frame's clamping.
                            textHeight += hoverY;
                            hoverY += curScrollY;
                            if (selectedIndex == idx) {
                                if (curScrollY < contentY) {
                                    scrollAdjust = contentY - curScrollY;
                                }
                                if (hoverY > posY + insetTop + innerHeight) {
                                    scrollAdjust = posY + insetTop + innerHeight - hoverY;
                                }
                            }

                            int hovTop;
                            if (curScrollY >= contentY) {
                                if (firstVisible < 0) {
                                    firstVisible = idx;
                                }
                                hovTop = curScrollY;
                            } else {
                                hovTop = contentY;
                            }

                            if (hoverY >= posY + insetTop + innerHeight) {
                                availableHeight = posY + insetTop + innerHeight - hoverY;
                                curScrollY = posY + insetTop + innerHeight;
                            } else {
                                curScrollY = hoverY;
                            }

                            if (selected && MainCanvas.releasedIn(posX + insetLeft, hovTop, posX + insetLeft + viewWidth, curScrollY)) {
                                if (selectedIndex == idx) {
                                    Panel.pressedCode = 268480768;
                                }
                                selectedIndex = idx;
                                columnOffsets = new int[columns];
                            }

                            // visibleCount is set only once, at the first row that reaches the
                            // bottom.
                            if (availableHeight <= 0 && visibleCount == items.size) {
                                visibleCount = idx - firstVisible + 1;
                            }
                        }

                        // After a scroll, a selection above the first visible row moves down to
                        // it.
                        if (prevScrollY != textY && selectedIndex < firstVisible && selectedIndex >= 0) {
                            selectedIndex = firstVisible;
                        }
                    }

                    // A negative availableHeight means the last counted row is cut off, so it is
                    // not counted as visible.
                    if (availableHeight < 0) {
                        visibleCount--;
                    }
                    // After a scroll, a selection past the visible rows moves to the last one.
                    if (prevScrollY != textY && selectedIndex >= firstVisible + visibleCount) {
                        selectedIndex = firstVisible + visibleCount - 1;
                    }
                    // scrollAdjust is applied only on frames without scrolling or pointer input,
                    // as in drawContents.
                    if (prevScrollY == textY && !MainCanvas.pointerActive) {
                        textY += scrollAdjust;
                    }

                    fillClipped(g, posX, posY, width, height);
                } else if (caption != null) {
                    // An empty list shows caption centred in the panel instead of rows.
                    Basic.drawTextWithFlags(g, caption, (width >> 1) + posX,
                            (height >> 1) + posY, innerWidth, 17);
                }

                if ((styleFlags & 2) > 0 && borderStyle >= 0) {
                    drawBorderStyled(g, posX, posY, width, height, borderStyle);
                }

                g.setColor(savedColor);
                g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                // hoverIndex is posted only after the clip and colour are restored, and only for
                // scrollable or showActions lists. controlId keeps codes from different lists
                // apart: controlId 200 with hoverIndex 8 posts 208.
                if ((scrollable || showActions) && hoverIndex > 0) {
                    Panel.pressedCode = controlId + hoverIndex;
                }
            } else {
                // hidden selects the icon-grid layout.
                drawContents(g, selected);
            }

            // Pointer-over handling runs only for the panel drawn as selected.
            if (selected) {
                isPointerOver();
            }
            // A highlight over the whole panel is drawn when forceBackdrop is set, or in markMode
            // 0 when markColor equals this list's controlId. The clip is opened to the full screen
            // first so the highlight is not cut to the panel.
            if (forceBackdrop || GameSystem.highlightEnabled && Panel.markMode == 0 && Panel.markColor == controlId) {
                g.setClip(0, 0, GameSystem.screenWidth, GameSystem.screenHeight);
                GameSystem.drawHighlight(g, posX, posY, width, height);
            }

            // Restores the caller's clip as it was on entry.
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        }
    }

    /**
     * Backing data for items, either a SkyVector or an Object[]. When set, each paint rebinds
     * items with a positive rowIndex to source[rowIndex - 1] and removes items whose payload is
     * not in it.
     */
    public Object source;
    /**
     * Width of the row area: innerWidth, or 20 less while a scroll bar is shown.
     */
    int viewWidth;
    /**
     * Shared row height in single-row mode; in variable-height mode paint overwrites it with the
     * average row height.
     */
    int itemHeight;
    /**
     * Index of the selected item; a negative value means none, and getSelected checks the range.
     */
    int selectedIndex;
    /**
     * First row or cell drawn, recomputed by every paint; in the variable-height layout it stays
     * -1 if no row top is inside the area.
     */
    int firstVisible;
    /**
     * How many items the last paint counted as visible, used to keep the selection in view after a
     * scroll.
     */
    int visibleCount;
    boolean iconMode;
    /**
     * Picks drawRow over drawCell for each row, and lets per-cell releases post codes.
     */
    boolean scrollable;
    /**
     * Lets rows draw their whole text within the column width; outside single-row mode, rows are
     * then measured one by one.
     */
    boolean showDetail;
    boolean showActions;
    /**
     * When set, every row uses itemHeight and paint starts drawing at the first visible row
     * instead of walking the whole list.
     */
    boolean singleRow;
    boolean cellBorder;
    boolean altLayout;
    /**
     * Lets releases on marks or action columns change checked or checkMask.
     */
    boolean toggleOnClick;
    /**
     * Strip argument for rows and action cells not under the pointer; highlightColor is used while
     * a still pointer is over them.
     */
    int normalColor;
    int highlightColor;
    int columns;
    int[] columnWidths;
    /**
     * Per-column alignment anchors: 1 centres, 4 left-aligns, 8 right-aligns.
     */
    int[] columnAlign;
    /**
     * Per-column state returned by drawClippedText and passed back next frame; replaced with zeros
     * when a release selects a row.
     */
    int[] columnOffsets;
    /**
     * Header titles, drawn only when bit 4 of styleFlags is set.
     */
    String[] columnTexts;
    /**
     * 0 when nothing was released over a cell this frame, else columns * row + column + 1.
     */
    int hoverIndex;
    /**
     * Parity bit for alternating row shades, flipped by insertItem.
     */
    byte flipState;
    /**
     * Bit 1 turns off alternating shades; bit 2 boxes each row.
     */
    byte cellStyle;
    boolean showNames;
    boolean showSkills;
    boolean alignTop;
    boolean showMarks;
    /**
     * When set, paint draws the icon grid of drawContents instead of rows.
     */
    boolean hidden;
    /**
     * Chooses how checked cells are marked in the grid: below 3 an animation, 3 an image, higher
     * nothing.
     */
    byte checkStyle;
    /**
     * Offsets the selection animation; it is only drawn while this is below 3.
     */
    byte selectLevel;
    boolean showTags;
    boolean showCount;
    /**
     * Row entries, each a ListItem; paint removes entries that no longer match source.
     */
    SkyVector items;
    boolean hasBuy;
    /**
     * Makes every row a fixed 55-pixel shop row drawn by drawShopItem.
     */
    boolean itemMode;
    boolean showBuyButton;
    /**
     * In drawContents, the number of cells per row; 0 or less fits as many as viewWidth allows.
     */
    byte rowsPerPage;
    /**
     * Passed to drawNumber for shop prices unless altLayout is set.
     */
    byte rowAlign;

    /**
     * Compared with this by the markMode 3 and 5 highlights, so only the list stored here shows
     * them.
     */
    public static ListView instance;
}
