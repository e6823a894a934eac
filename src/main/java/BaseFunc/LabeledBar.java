/*
 * Draws one text label with an optional progress bar, either beside or beneath it, at a place and
 * width picked by layout. It returns the pixel height it used, counted from the offset row down to
 * one line below the last item drawn.
 */
package BaseFunc;

import javax.microedition.lcdui.Graphics;

final class LabeledBar
{
    String label;
    int barHeight;
    int colorFill;
    int colorBack;
    byte value;
    byte maxValue;
    byte group;
    /**
     * A negative index, which is the default, means no group/index suffix is added to the label
     * text.
     */
    int index;
    byte edgeStyle;
    byte layout;
    boolean visible;
    
    LabeledBar() {
        this.index = -1;
    }
    
    /**
     * Layouts 0 to 5 set x, y and width from the screen size, and layout 0 moves when the screen
     * is wider than 500. Any other layout leaves x, y and width at 0.
     */
    public final int draw(final Graphics g, final int yOffset) {
        int y = 0;
        int w = 0;
        int dx = 0;
        switch (this.layout) {
            case 0: {
                if (GameSystem.screenWidth > 500) {
                    dx = 225;
                    y = 8;
                    w = GameSystem.screenWidth - 345;
                    break;
                }
                dx = 50;
                y = 50;
                w = GameSystem.screenWidth - 170;
                break;
            }
            case 1: {
                dx = 8;
                y = 105;
                w = 70;
                break;
            }
            case 2: {
                dx = GameSystem.screenWidth - 75;
                y = 130;
                w = 70;
                break;
            }
            case 3: {
                dx = 128;
                y = GameSystem.screenHeight - 120;
                w = GameSystem.screenWidth - 320;
                break;
            }
            case 4:
            case 5: {
                dx = 120;
                y = GameSystem.footerY - 20;
                w = GameSystem.screenWidth - 240;
                break;
            }
        }
        // A null label is replaced in the field itself, so later draws see the empty string.
        if (this.label == null) {
            this.label = "";
        }
        y += yOffset;
        final int top = y;
        g.setColor(16777215);
        String s = this.label;
        if (this.index >= 0) {
            s = String.valueOf(s) + "%N(" + this.group + "," + this.index + ")";
        }
        final int tw = Basic.measureWidth(s);
        // Label and bar share one row only when the text leaves more than 50 pixels and takes
        // under half the width. For example, w 200 and tw 60 pass, and the bar then starts 63
        // pixels in with width 137; y does not advance.
        if (w - tw > 50 && w > tw << 1) {
            Basic.drawText(g, s, dx, y, w);
            dx += tw + 3;
            w -= tw + 3;
        }
        else if (this.index < 0) {
            // With no index, the text takes its own row, centred on dx + w/2 in style 1, and the
            // bar goes below it.
            y += Basic.drawTextWithStyle(g, s, dx + (w >> 1), y, w, (byte)1);
        }
        else if (this.label.length() == 0 && this.maxValue > 0) {
            // The text is centred over the fill point and kept inside dx..dx+w. For example, value
            // 5 of 10 with w 100, dx 8 and tw 20 gives 48. If tw exceeds w, the left edge wins
            // because that clamp runs last.
            int xOff = this.value * w / this.maxValue + dx - (tw >> 1);
            if (xOff + tw > dx + w) {
                xOff = dx + w - tw;
            }
            if (xOff < dx) {
                xOff = dx;
            }
            y += Basic.drawText(g, s, xOff, y, w);
        }
        else {
            // Otherwise the text takes its own row at the left edge, and the bar goes below it.
            y += Basic.drawText(g, s, dx, y, w);
        }
        // With maxValue 0 or less, no bar is drawn and only the text height is counted.
        if (this.maxValue > 0) {
            y += GameSystem.lineHeight - 10;
            Basic.drawProgressBar(g, dx, y, w, this.barHeight, this.colorFill, this.colorBack, this.edgeStyle, this.value, this.maxValue);
        }
        return y - top + GameSystem.lineHeight;
    }
}
