/*
 * A canvas that downloads a text page over HTTP, lays its text out around rectangles reserved for
 * images, and lets the user scroll it with keys or taps. showLog gathers a log from a stored
 * record and GameSystem.errorInfo, then calls open. open starts a worker thread that fetches the
 * page, or falls back to the log text when the fetch fails. The worker runs parseContent and
 * layoutText to fill the parallel vectors lines and lineInfos, then downloads each image. paint
 * shows a dialog while loading is true, and afterwards draws the lines, the images and a
 * scrollbar. The worker and closed fields are shared between that thread and the UI callbacks:
 * closing the view or pressing '0' changes them, so a load still in flight drops its result.
 */
package BaseFunc;

import IxviLix.SwordMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class DebugInfo extends Canvas {
    /**
     * Four ints per image, starting at index i*4: left x, top y, width and height. All are content
     * coordinates, before margins and scrolling are applied.
     */
    int[] imageRects;
    String[] imageSrcs;
    /**
     * open sets this to 1 for a fetched page, and '0' sets it to 0 for the log. At 1, scrolling
     * may go 15 pixels above the top and 15 past the end, and paint picks the first of its two
     * loading messages.
     */
    short unlimitedScroll;
    /**
     * Decoded images, filled one at a time by the worker; a slot that is still null is drawn as an
     * outline box.
     */
    Image[] images;
    byte[][] imageData;
    String content;
    short leftMargin;
    /**
     * Pixels of content scrolled above the view; paintLines and paintImages subtract it from each
     * content y.
     */
    int scrollOffset;
    short topMargin;
    Displayable previous;
    /**
     * 1 when layout produced at least one piece, and always after '0'; paint then draws with the
     * offset lowered by 10, which moves everything 10 pixels down.
     */
    short lineState;
    /**
     * Total content height from computeContentHeight. Scrolling down and the scrollbar only act
     * when it exceeds the visible height.
     */
    int contentHeight;
    int backgroundColor = 16777215;
    short width;
    short height;
    short lineSpacing = 6;
    int textColor = 0;
    /**
     * Parallel to lineInfos: element i here is the text of one placed piece, and element i there
     * is its int[] {x, y, color}. parseContent replaces both, and a closing key empties them.
     */
    Vector lines = new Vector();
    Vector lineInfos = new Vector();
    /**
     * The thread currently loading the page. It checks that it is still the value here before
     * using its result, so setting this to null or starting a new load drops a pending one.
     */
    private Thread worker = null;
    /**
     * True from open until the worker finishes; meanwhile paint shows only the dialog box.
     */
    boolean loading = false;
    /**
     * Set by a closing key. parseContent and layoutText return as soon as they see it, and the
     * image loop stops.
     */
    boolean closed = false;
    boolean dirty = false;
    /**
     * Error text gathered by showLog. '0' shows it after logHeader, and the upload sends it with
     * logHeader.
     */
    public StringBuffer logBody = new StringBuffer();
    StringBuffer logHeader = new StringBuffer();
    /**
     * Field initializers run in textual order, so this copies textColor's 0.
     */
    int textWidth = this.textColor;
    int counter = 0;
    private final boolean ready = true;
    /**
     * System face, plain style and small size in MIDP's Font constants; layoutText measures with
     * it and paint draws with it.
     */
    static Font font = Font.getFont(0, 0, 8);
    MIDlet midlet;

    public DebugInfo(MIDlet midlet) {
        this.midlet = midlet;
        // The canvas size is read once here; layout, clipping and scroll limits all use these
        // copies.
        this.width = (short) getWidth();
        this.height = (short) getHeight();
    }

    // Moves x past any image that overlaps the given line.
    private int avoidImageX(int x, int y, int lineHeight) {
        // A line band from y to y+lineHeight hits an image when it meets the image's vertical
        // range and x lies within its horizontal range, ends included; x then moves one pixel past
        // the image's right edge. Example: for an image at x 0, width 40, spanning y 0 to 50, a
        // line at y 10 with height 12 and x 1 gets 41.
        if (this.images != null) {
            for (int i = 0; i < this.images.length; i++) {
                int i2 = i << 2;
                if (y + lineHeight >= this.imageRects[i2 + 1] && y <= this.imageRects[i2 + 1] + this.imageRects[i2 + 3] && x >= this.imageRects[i2] && x <= this.imageRects[i2] + this.imageRects[i2 + 2]) {
                    x = this.imageRects[i2] + this.imageRects[i2 + 2] + 1;
                }
            }
        }
        return x;
    }

    // Limits the right edge of a line to the nearest image that starts after min.
    private int clampToImageEdge(int min, int y, int lineHeight, int max) {
        // Among the images that overlap the line band and whose left edge lies strictly between
        // min and max, the smallest left edge wins; with none, max comes back unchanged. Example:
        // lineX 41, width 176 and an image starting at x 100 on that row give 100, so the span is
        // 41 to 100.
        if (this.images != null) {
            for (int i = 0; i < this.images.length; i++) {
                int i2 = i << 2;
                if (y + lineHeight >= this.imageRects[i2 + 1] && y <= this.imageRects[i2 + 1] + this.imageRects[i2 + 3] && this.imageRects[i2] < max && this.imageRects[i2] > min) {
                    max = this.imageRects[i2];
                }
            }
        }
        return max;
    }

    /**
     * Returns the trimmed text between the first pair of single quotes after an accepted
     * occurrence of key. It returns null when no occurrence is accepted or the quotes are missing.
     * Example: key top in <OIMG src='a.png' top='5'> gives "5".
     */
    private static String extractAttribute(String tag, String key) {
        int start;
        String res = null;
        int i = -1;
        while (true) {
            i = tag.indexOf(key, i + 1);
            if (i != -1) {
                // An occurrence counts when a space comes before it, or a space or '=' comes after
                // it; otherwise the search resumes one character later.
                if (tag.charAt(i - 1) == ' ' || tag.charAt(key.length() + i) == ' ' || tag.charAt(key.length() + i) == '=') {
                    start = tag.indexOf("\'", i);
                    break;
                }
            } else {
                return res;
            }
        }
        if (start != -1) {
            int end = tag.indexOf("\'", start + 1);
            if (end != -1) {
                res = tag.substring(start + 1, end).trim();
                return res;
            }
            return res;
        }
        return res;
    }

    /**
     * Expects zero or more lines, each holding one <OIMG ...> tag, followed by the text body. It
     * fills the image arrays from the tags' inserted, left, width, top, height and src attributes,
     * then hands the body to layoutText.
     */
    private void parseContent(String data) {
        short imgIdx = 0;
        this.content = data;
        // The array size counts every "<OIMG" in data, including any inside the body, so slots can
        // outnumber parsed tags; an unused slot keeps a zero rectangle and no src.
        int index = data.indexOf("<OIMG");
        short totalImg = 0;
        while (true) {
            index = data.indexOf("<OIMG", index);
            if (index == -1) {
                break;
            }
            // Stepping past the match keeps the next indexOf from finding the same one again.
            index += 4;
            totalImg = (short) (totalImg + 1);
        }
        this.images = new Image[totalImg];
        this.imageRects = new int[totalImg * 4];
        this.imageSrcs = new String[totalImg];
        this.imageData = new byte[totalImg][];
        // With no tags the arrays become null, so the image helpers and painters skip them;
        // imageData stays an empty array.
        if (totalImg == 0) {
            this.images = null;
            this.imageRects = null;
            this.imageSrcs = null;
        } else {
            for (int i = 0; i < totalImg; i++) {
                this.images[i] = null;
                this.imageSrcs[i] = null;
                this.imageData[i] = null;
            }
        }
        this.lines = new Vector();
        this.lineInfos = new Vector();
        java.lang.System.gc();
        int start = 0;
        // Reads one line per pass. The first line that doesn't start with <OIMG ends the header,
        // and start still points at it, so that line begins the body. Data without any newline is
        // laid out whole.
        for (int end = data.indexOf("\n"); end != -1; end = data.indexOf("\n", start)) {
            if (this.closed) {
                return;
            }
            String tag = data.substring(start, end).trim();
            if (!tag.startsWith("<OIMG")) {
                break;
            }
            try {
                try {
                    // Only inserted='true' takes left and width from the tag. Otherwise the image
                    // spans the whole text width from x 0, including when inserted is absent and
                    // equals throws on the null.
                    if (extractAttribute(tag, "inserted").equals("true")) {
                        this.imageRects[imgIdx * 4] = parseIntAttribute(tag, "left");
                        this.imageRects[(imgIdx * 4) + 2] = parseIntAttribute(tag, "width");
                    } else {
                        this.imageRects[imgIdx * 4] = 0;
                        this.imageRects[(imgIdx * 4) + 2] = this.width - this.leftMargin;
                    }
                } catch (Exception e) {
                    this.imageRects[imgIdx * 4] = 0;
                    this.imageRects[(imgIdx * 4) + 2] = this.width - this.leftMargin;
                }
                // A missing or bad top or height throws into the outer catch before imgIdx
                // advances. The next tag then overwrites this slot, and this image gets no src.
                this.imageRects[(imgIdx * 4) + 1] = parseIntAttribute(tag, "top");
                this.imageRects[(imgIdx * 4) + 3] = parseIntAttribute(tag, "height");
                this.imageSrcs[imgIdx] = extractAttribute(tag, "src");
                imgIdx = (short) (imgIdx + 1);
            } catch (Exception e2) {
            }
            start = end + 1;
        }
        java.lang.System.gc();
        // The image rectangles must be filled before layout, because every free-span search checks
        // them.
        layoutText(data.substring(start), this.width - this.leftMargin);
    }

    /**
     * Breaks data into pieces that fit free horizontal spans, going round the image rectangles,
     * and appends each piece with its {x, y, color}. y starts at 0 and grows by font height plus
     * lineSpacing per row; <SC ...> tags switch the colour and newlines start a new row.
     */
    private void layoutText(String data, int lineWidth) {
        int lh = font.getHeight();
        int y = 0;
        int lineX = 0;
        int lineEnd = 0;
        int color = this.textColor;
        // Find a free span wider than 6 pixels, moving down a line when none is left.
        while (lineEnd - lineX <= 6) {
            // Example with width 176 and no images: lineX becomes avoidImageX(1) = 1, 1 + 6 < 176,
            // and lineEnd becomes 176. The 175-pixel span ends the loop, so the first row starts
            // at x 1.
            lineX = avoidImageX(lineEnd + 1, y, lh);
            if (lineX + 6 >= lineWidth) {
                y += this.lineSpacing + lh;
                lineX = 0;
                lineEnd = 0;
                continue;
            }
            lineEnd = clampToImageEdge(lineX, y, lh, lineWidth);
        }
        int charIndex = 0;
        int textStart = 0;
        int avail = lineEnd - lineX;
        int len = data.length();
        short lineAdvance = 0;
        for (; charIndex < len; charIndex++) {
            if (this.closed) {
                return;
            }
            // Requests a repaint once every 256 characters, when the index's low eight bits equal
            // 80.
            if ((charIndex & 255) == 80) {
                repaint();
            }
            // A <SC tag ends the current piece. The next piece continues on the same row, right of
            // that text's measured width, in the tag's color attribute, or in the previous colour
            // when that can't be parsed.
            if (data.substring(charIndex).startsWith("<SC")) {
                this.lines.addElement(data.substring(textStart, charIndex));
                int[] lineInfo = {lineX, y, color};
                this.lineInfos.addElement(lineInfo);
                lineAdvance = 0;
                // lineEnd is set to the end of the written text, so the span search below starts
                // one pixel to its right.
                lineEnd = lineX + font.substringWidth(data, textStart, charIndex - textStart);
                lineX = lineEnd;
                while (lineEnd - lineX <= 6) {
                    lineX = avoidImageX(lineEnd + 1, y, lh);
                    if (lineX + 6 >= lineWidth) {
                        y += this.lineSpacing + lh;
                        lineX = 0;
                        lineEnd = 0;
                        continue;
                    }
                    lineEnd = clampToImageEdge(lineX, y, lh, lineWidth);
                }
                avail = lineEnd - lineX;
                // Text resumes after the closing '>'. charIndex points at that character and is
                // handled in this same pass, so the loop's increment doesn't skip it.
                int end = data.indexOf(">", charIndex);
                try {
                    color = parseIntAttribute(data.substring(charIndex, end), "color");
                } catch (Exception e) {
                }
                if (end != -1) {
                    textStart = end + 1;
                    charIndex = textStart;
                    // When the tag ends the data there is no character left to read, and charAt
                    // would throw.
                    if (charIndex >= len) {
                        break;
                    }
                }
            }
            // A newline ends the piece without itself, drops a '\r' just before it, and moves down
            // one row to x 0.
            if (data.charAt(charIndex) == '\n') {
                if (charIndex > 0 && data.charAt(charIndex - 1) == '\r') {
                    this.lines.addElement(data.substring(textStart, charIndex - 1));
                } else {
                    this.lines.addElement(data.substring(textStart, charIndex));
                }
                int[] lineInfo2 = {lineX, y, color};
                this.lineInfos.addElement(lineInfo2);
                lineAdvance = 0;
                textStart = charIndex + 1;
                y += this.lineSpacing + lh;
                lineX = 0;
                lineEnd = 0;
                while (lineEnd - lineX <= 6) {
                    lineX = avoidImageX(lineEnd + 1, y, lh);
                    if (lineX + 6 >= lineWidth) {
                        y += this.lineSpacing + lh;
                        lineX = 0;
                        lineEnd = 0;
                        continue;
                    }
                    lineEnd = clampToImageEdge(lineX, y, lh, lineWidth);
                }
                avail = lineEnd - lineX;
            } else {
                // lineAdvance is the width of the piece since textStart; once it exceeds the free
                // span, the piece is cut before the current character.
                lineAdvance += font.charWidth(data.charAt(charIndex));
                if (lineAdvance > avail) {
                    // When only one character precedes the current one, nothing is emitted: the
                    // span is given up, and the current character is retried in the next free
                    // span.
                    if (charIndex - textStart == 1) {
                        lineAdvance -= font.charWidth(data.charAt(charIndex));
                        charIndex--;
                        lineX = lineEnd;
                    } else {
                        // Emits the text before the current character, which then opens the next
                        // piece; charIndex-- makes the loop's increment visit it again.
                        this.lines.addElement(data.substring(textStart, charIndex));
                        int[] lineInfo3 = {lineX, y, color};
                        this.lineInfos.addElement(lineInfo3);
                        textStart = charIndex;
                        lineX = lineEnd;
                        charIndex--;
                        lineAdvance = 0;
                    }
                    while (lineEnd - lineX <= 6) {
                        lineX = avoidImageX(lineEnd + 1, y, lh);
                        if (lineX + 6 >= lineWidth) {
                            y += this.lineSpacing + lh;
                            lineX = 0;
                            lineEnd = 0;
                        } else {
                            lineEnd = clampToImageEdge(lineX, y, lh, lineWidth);
                        }
                        // Only a provisional value; computeContentHeight replaces it when layout
                        // ends.
                        this.contentHeight = lineEnd + 10;
                    }
                    avail = lineEnd - lineX;
                }
            }
        }
        if (!this.closed) {
            // Emits whatever text remains after the last break.
            if (textStart != charIndex) {
                this.lines.addElement(data.substring(textStart));
                int[] lineInfo4 = {lineX, y, color};
                this.lineInfos.addElement(lineInfo4);
            }
            java.lang.System.gc();
            // lineState 1 makes paint shift the content 10 pixels down.
            if (this.lineInfos.isEmpty()) {
                this.lineState = (short) 0;
            } else {
                this.lineState = (short) 1;
            }
            this.contentHeight = computeContentHeight();
        }
    }

    /**
     * Turns each piece's content y into screen y as y - offset + topMargin, and clips to the area
     * right of leftMargin and below topMargin. A piece whose y plus 10 is still at or above
     * topMargin is skipped. Layout never lowers y, so drawing stops at the first piece below the
     * screen. Anchor 20 is Graphics.TOP | Graphics.LEFT; any exception ends the pass silently.
     */
    private void paintLines(Graphics g, int offset) {
        try {
            g.setClip(this.leftMargin, this.topMargin, this.width - this.leftMargin, this.height - this.topMargin);
            for (int i = 0; i < this.lines.size(); i++) {
                int[] lineInfo = (int[]) this.lineInfos.elementAt(i);
                int lineY = lineInfo[1] - (offset - this.topMargin);
                if (lineY + 10 > this.topMargin) {
                    g.setColor(lineInfo[2]);
                    g.drawString((String) this.lines.elementAt(i), lineInfo[0] + this.leftMargin, lineY, 20);
                }
                if (lineY > this.height) {
                    return;
                }
            }
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Draws a box centred on the canvas, holding msg above a fixed second line, in a monospace,
     * bold, large font. The box is as wide as the wider text plus 6, and two rows plus 8 high. The
     * top and left edges take one colour and the bottom and right edges another; the shared font
     * is restored afterwards.
     */
    private void paintLoadingDialog(Graphics g, String msg) {
        Font dialogFont = Font.getFont(32, 1, 16);
        int msgWidth = dialogFont.stringWidth(msg);
        if (msgWidth < dialogFont.stringWidth("\u8bf7\u7a0d\u5019...")) {
            msgWidth = dialogFont.stringWidth("\u8bf7\u7a0d\u5019...");
        }
        int w = msgWidth + 6;
        int h = dialogFont.getHeight() * 2 + 8;
        int x = (getWidth() - w) / 2;
        int y = (getHeight() - h) / 2;
        g.setColor(16730352);
        g.drawLine(x, y, x + w, y);
        g.drawLine(x, y, x, y + h);
        g.setColor(8265840);
        g.drawLine(x + w, y + h, x + w, y);
        g.drawLine(x + w, y + h, x, y + h);
        g.setFont(dialogFont);
        g.setColor(0);
        g.drawString(msg, x + 3, y + 3, 0);
        g.drawString("\u8bf7\u7a0d\u5019...", x + 3, dialogFont.getHeight() + (y + 5), 0);
        g.setFont(font);
    }

    private static byte[] httpRequest(String url, String method, byte[] body, boolean expectBinary) {
        InputStream in = null;
        FilterOutputStream out = null;
        HttpConnection conn = null;
        java.lang.System.gc();
        int code = 0;
        String target = url;
        // Up to three attempts; redirects are followed on the next attempt.
        for (int attempts = 3; attempts > 0 && code != 200; attempts--) {
            try {
                conn = (HttpConnection) Connector.open(target);
                conn.setRequestMethod(method);
                if (target.startsWith("http://10.0.0.172")) {
                    conn.setRequestProperty("X-Online-Host", "");
                }
                if (body != null) {
                    conn.setRequestProperty("content-type", "application/octet-stream");
                    conn.setRequestProperty("Content-Length", String.valueOf(body.length));
                    out = conn.openDataOutputStream();
                    out.write(body);
                }
                code = conn.getResponseCode();
                if (code != 200) {
                    switch (code) {
                        case 301:
                        case 302:
                        case 303:
                        case 307:
                            // If Location is absent, getHeaderField gives null and startsWith
                            // throws, so the attempt counts as failed and the catch closes the
                            // connection.
                            if (conn.getHeaderField("Location").startsWith("http://")) {
                                target = conn.getHeaderField("Location");
                            } else {
                                target = "http://" + conn.getHost() + ":" + conn.getPort() + conn.getHeaderField("Location");
                            }
                            if (out != null) {
                                out.close();
                                out = null;
                            }
                            conn.close();
                            conn = null;
                            java.lang.System.gc();
                            conn = null;
                            break;
                        default:
                            throw new Exception("code = " + code);
                    }
                }
            } catch (Exception e) {
                // Closes what this attempt opened; the next attempt opens a fresh connection.
                if (out != null) {
                    try {
                        out.close();
                        out = null;
                    } catch (Exception e2) {
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    } catch (Exception e2) {
                    }
                }
            }
        }
        byte[] result;
        // On success, conn is still open from the last attempt and the body is read from it here.
        if (code == 200) {
            try {
                in = conn.openInputStream();
                int remaining = conn.getLength();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                if (remaining <= 0) {
                    // Unknown length: read until the end of the stream.
                    while (true) {
                        int b = in.read();
                        if (b == -1) {
                            break;
                        }
                        buffer.write(b);
                    }
                } else {
                    // Known length: read up to that many bytes, stopping at the end of the stream.
                    byte[] chunk = new byte[remaining < 1024 ? remaining : 1024];
                    // Example: a length of 2500 reads through a 1024-byte chunk, asking for 1024,
                    // 1024 and then 452 bytes; a read returning -1 stops early with what has
                    // arrived.
                    while (remaining > 0) {
                        int read = in.read(chunk, 0, remaining < chunk.length ? remaining : chunk.length);
                        if (read == -1) {
                            break;
                        }
                        buffer.write(chunk, 0, read);
                        remaining -= read;
                    }
                }
                result = buffer.toByteArray();
                buffer.close();
            } catch (Exception e) {
                result = null;
            }
        } else {
            result = null;
        }
        // Each stream and the connection are closed here whatever the outcome, and close errors
        // are ignored.
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * The payload is a separator line, the current date, then logHeader and logBody; the result is
     * passed on from uploadDebugData.
     */
    private boolean sendDebugLog() {
        return uploadDebugData("\n$$$$$$$$$$$$$$$$$$$$$$\n" + new Date().toString() + "\n" + this.logHeader.toString() + this.logBody.toString());
    }

    /** Uploads the log on a thread of its own, so that the key and touch callbacks don't wait on the network. */
    private void sendDebugLogInBackground() {
        new Thread() {
            public void run() {
                sendDebugLog();
            }
        }.start();
    }

    /**
     * Starts from the last piece's y plus 30, or from 0 when there are no pieces and lastElement
     * throws. It then rises to the first image's bottom and to each later image's bottom plus 30,
     * and 2 is added. Example: last y 200 gives 230, an image at index 1 with top 180 and height
     * 100 raises it to 310, and the result is 312.
     */
    private int computeContentHeight() {
        int h = 0;
        try {
            h = ((int[]) this.lineInfos.lastElement())[1] + 30;
        } catch (Exception e) {
        }
        if (this.imageRects != null && this.images != null) {
            if (h < this.imageRects[1] + this.imageRects[3]) {
                h = this.imageRects[1] + this.imageRects[3];
            }
            for (int i = this.images.length - 1; i > 0; i--) {
                if (h < this.imageRects[(i << 2) + 1] + this.imageRects[(i << 2) + 3] + 30) {
                    h = this.imageRects[(i << 2) + 1] + this.imageRects[(i << 2) + 3] + 30;
                }
            }
        }
        return h + 2;
    }

    /**
     * Returns true for keys 1, 3, 7 and 9 and the UP and DOWN game actions; the caller repaints.
     * With visible height = height - topMargin, keys 3 and 9 page by that minus 15, keeping 15
     * pixels of overlap. Key 1 jumps to the top and key 7 to the end.
     */
    private boolean handleScrollKey(int keyCode) {
        boolean result = false;
        int act = Canvas.getGameAction(keyCode);
        // Scrolling up never goes below -15, and below 0 only when unlimitedScroll is 1.
        if (keyCode == 51) {
            result = true;
            this.scrollOffset -= (this.height - this.topMargin) - 15;
            if (this.scrollOffset <= -15) {
                this.scrollOffset = -15;
            }
            if (this.unlimitedScroll != 1 && this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        }
        if (keyCode == 57) {
            result = true;
            // Example with height 208, topMargin 0 and contentHeight 500: from 0 the offset goes
            // to 193, then 386. 500 - 386 is under 223, so it becomes 307; without
            // unlimitedScroll, 500 - 307 is under 208, so it settles at 292. Content that fits
            // doesn't move, but the key is still consumed.
            if (this.contentHeight > this.height - this.topMargin) {
                this.scrollOffset += (this.height - this.topMargin) - 15;
                if (this.contentHeight - this.scrollOffset < (this.height - this.topMargin) + 15) {
                    this.scrollOffset = (this.contentHeight - this.height) + this.topMargin + 15;
                }
                if (this.unlimitedScroll != 1 && this.contentHeight - this.scrollOffset < this.height - this.topMargin) {
                    this.scrollOffset = (this.contentHeight - this.height) + this.topMargin;
                }
            } else {
                result = true;
            }
        }
        if (keyCode == 55) {
            result = true;
            this.scrollOffset = (this.contentHeight - this.height) + this.topMargin;
        }
        if (keyCode == 49) {
            result = true;
            this.scrollOffset = 0;
        }
        // Game actions 1 and 6 are Canvas.UP and Canvas.DOWN; they use the same limits as the
        // paging keys, with a 10-pixel step.
        if (1 == act) {
            result = true;
            this.scrollOffset -= 10;
            if (this.scrollOffset <= -15) {
                this.scrollOffset = -15;
            }
            if (this.unlimitedScroll != 1 && this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        } else if (6 == act) {
            result = true;
            if (this.contentHeight > this.height - this.topMargin) {
                this.scrollOffset += 10;
                if (this.contentHeight - this.scrollOffset < (this.height - this.topMargin) + 15) {
                    this.scrollOffset = (this.contentHeight - this.height) + this.topMargin + 15;
                }
                if (this.unlimitedScroll != 1 && this.contentHeight - this.scrollOffset < this.height - this.topMargin) {
                    this.scrollOffset = (this.contentHeight - this.height) + this.topMargin;
                }
            }
        }
        return result;
    }

    /**
     * Accepts decimal or 0x-prefixed hexadecimal, so '0x1F' gives 31. A missing attribute makes
     * startsWith throw on null, and a bad number throws NumberFormatException; every caller
     * catches both.
     */
    private int parseIntAttribute(String s, String key) {
        String v = extractAttribute(s, key);
        return v.startsWith("0x") ? Integer.parseInt(v.substring(2), 16) : Integer.parseInt(v);
    }

    /**
     * For each image whose screen range reaches below topMargin and starts above height, the clip
     * becomes its rectangle cut to the view. The rectangle is first widened and heightened by one
     * pixel, so drawRect's outline, which covers width + 1 by height + 1, fits. Loaded images are
     * drawn at their top-left corner, and slots still null show that outline instead.
     */
    private void paintImages(Graphics g, int offset) {
        try {
            if (this.images != null && this.imageRects != null) {
                for (int i = 0; i < this.images.length; i++) {
                    int top = this.imageRects[i * 4 + 1] - offset + this.topMargin;
                    int bottom = this.imageRects[i * 4 + 3] + top;
                    if (bottom > this.topMargin && top < this.height) {
                        bottom++;
                        int clipTop;
                        if (top < this.topMargin) {
                            clipTop = this.topMargin;
                        } else {
                            clipTop = top;
                        }
                        if (bottom > this.height) {
                            bottom = this.height;
                        }
                        int imgX = this.imageRects[i * 4];
                        int left = this.leftMargin + imgX;
                        int right = this.imageRects[i * 4 + 2] + left + 1;
                        if (right > this.width) {
                            right = this.width;
                        }
                        // An empty clip isn't set, so the clip from before stays in force.
                        if (bottom - clipTop > 0 && right - left > 0) {
                            g.setClip(left, clipTop, right - left, bottom - clipTop);
                        }
                        if (this.images[i] != null) {
                            g.drawImage(this.images[i], this.imageRects[i * 4] + this.leftMargin, top, 20);
                        }
                        if (this.images[i] == null) {
                            g.drawRect(this.imageRects[i * 4] + this.leftMargin, top, this.imageRects[i * 4 + 2], this.imageRects[i * 4 + 3]);
                        }
                    }
                }
                return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * POSTs the UTF-8 bytes to a fixed path on host(), and returns true exactly when httpRequest
     * gave back null.
     */
    private static boolean uploadDebugData(String data) {
        byte[] ret = null;
        try {
            ret = httpRequest("http://" + host() + "/out/uploadData/up_2", "POST", data.getBytes("UTF-8"), true);
        } catch (Exception e) {
        }
        return ret == null;
    }

    /** The debug host: the setting "Debug-Host" (host:port), else the address the game names. */
    static String host() {
        String host = Basic.getProperty("Debug-Host");
        return host != null ? host : "203.0.113.10:9000";
    }

    /**
     * Opens the debug view over previous: the error log kept in record store "err" and the last
     * error are its log ('0' shows it, '*' uploads it), and the debug host's page is shown first.
     */
    public static DebugInfo showLog(MIDlet midlet, Displayable previous) {
        DebugInfo view = new DebugInfo(midlet);
        view.logHeader.append(Basic.getProperty("MIDlet-Version")).append('\n');
        byte[] err = Basic.loadRecord((byte) 3);
        if (err != null) {
            view.logBody.append(Basic.decodeUtf8(err, 0, -1)).append('\n');
        }
        if (GameSystem.errorInfo != null) {
            view.logBody.append(GameSystem.errorInfo).append('\n');
        }
        view.open("http://" + host() + "/", previous);
        return view;
    }

    /**
     * Shows the page at url: its text with the <OIMG> images read from their src, or the log when
     * the page can't be read. The worker thread reads it while the connecting box is shown.
     */
    public final void open(final String url, Displayable previous) {
        this.previous = previous;
        this.closed = false;
        this.loading = true;
        // unlimitedScroll 1 picks paint's connecting message and allows 15 pixels of overscroll.
        this.unlimitedScroll = (short) 1;
        this.scrollOffset = 0;
        // The view is shown before the thread starts, so the dialog appears at once.
        SwordMIDlet.display.setCurrent(this);
        this.worker = new Thread() {
            public void run() {
                byte[] page = httpRequest(url, "GET", null, false);
                // A close or a '0' press during the request has replaced worker, so this thread
                // leaves the view alone.
                if (worker != this) {
                    return;
                }
                try {
                    parseContent(page != null ? new String(page, "UTF-8") : logHeader.toString() + logBody.toString());
                    // Images load one at a time after layout. The loop stops on close or when this
                    // thread is superseded, and an image that fails to decode throws into the
                    // catch, which ends the loop.
                    for (int i = 0; imageSrcs != null && i < imageSrcs.length && !closed && worker == this; i++) {
                        if (imageSrcs[i] != null && (imageData[i] = httpRequest(imageSrcs[i], "GET", null, true)) != null) {
                            images[i] = Image.createImage(imageData[i], 0, imageData[i].length);
                        }
                    }
                } catch (Exception e) {
                }
                // loading is cleared even after a failure, so paint then shows whatever was laid
                // out.
                loading = false;
                DebugInfo.this.repaint();
            }
        };
        this.worker.start();
    }

    @Override // javax.microedition.lcdui.Canvas
    protected final void keyRepeated(int keyCode) {
        // Holding a scroll key keeps scrolling; other keys, closing ones included, do nothing on
        // repeat.
        if (handleScrollKey(keyCode)) {
            repaint();
            repaint();
        }
    }

    @Override // javax.microedition.lcdui.Canvas
    protected final void pointerPressed(int x, int y) {
        // A tap above GameSystem.halfHeight pages up, and any other tap pages down, with the same
        // limits as keys 3 and 9. Taps right of halfWidth and above halfHeight >> 1 also start an
        // upload of the log.
        if (y < GameSystem.halfHeight) {
            if (x > GameSystem.halfWidth && y < GameSystem.halfHeight >> 1) {
                sendDebugLogInBackground();
            }
            if (this.scrollOffset == 0) {
                keyPressed(-6);
            }
            this.scrollOffset -= (this.height - this.topMargin) - 15;
            if (this.scrollOffset <= -15) {
                this.scrollOffset = -15;
            }
            if (this.unlimitedScroll != 1 && this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        } else if (this.contentHeight > this.height - this.topMargin) {
            this.scrollOffset += (this.height - this.topMargin) - 15;
            if (this.contentHeight - this.scrollOffset < (this.height - this.topMargin) + 15) {
                this.scrollOffset = (this.contentHeight - this.height) + this.topMargin + 15;
                keyPressed(-7);
            }
            if (this.unlimitedScroll != 1 && this.contentHeight - this.scrollOffset < this.height - this.topMargin) {
                this.scrollOffset = (this.contentHeight - this.height) + this.topMargin;
                keyPressed(-6);
            }
        } else {
            keyPressed(-7);
        }
        repaint();
    }

    @Override // javax.microedition.lcdui.Canvas
    public final void paint(Graphics g) {
        int scrollEnd = 100;
        int pos = 0;
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(this.textColor);
        if (this.loading) {
            // unlimitedScroll chooses between the two loading messages.
            if (this.unlimitedScroll == 1) {
                paintLoadingDialog(g, "\u6b63\u5728\u8fde\u63a5");
            } else {
                paintLoadingDialog(g, "\u6b63\u5728\u52a0\u8f7d");
            }
            java.lang.System.gc();
            g.setClip(0, 0, getWidth(), getHeight());
            return;
        }
        g.setFont(font);
        // lineState 1 draws with the offset lowered by 10, moving the content 10 pixels down.
        if (this.lineState == 1) {
            paintLines(g, this.scrollOffset - 10);
            paintImages(g, this.scrollOffset - 10);
        } else {
            paintLines(g, this.scrollOffset);
            paintImages(g, this.scrollOffset);
        }
        // Frees memory while a worker exists and fewer than 20000 bytes are free.
        if (this.worker != null && Runtime.getRuntime().freeMemory() < 20000L) {
            java.lang.System.gc();
        }
        g.setClip(0, 0, getWidth(), getHeight());
        // There is no scrollbar when the content fits the canvas height.
        if (this.contentHeight <= getHeight()) {
            return;
        }
        int sbX = this.width - 5;
        short sbY = this.topMargin;
        int sbH = this.height - this.topMargin;
        // The track is 3 pixels wide at the right edge, below topMargin. The thumb's length is the
        // visible share of the content, and its top moves over the rest of the track in proportion
        // to scrollOffset. Example: height 208, topMargin 0, contentHeight 416 and offset 104 give
        // 50% visible and 50% position, so the thumb runs from 52 to 156.
        int visiblePercent = ((this.height - this.topMargin) * 100) / this.contentHeight;
        int posPercent = (this.scrollOffset * 100) / (this.contentHeight - this.height + this.topMargin);
        if (posPercent > 100) {
            posPercent = 100;
        }
        // A negative offset leaves the position at 0, and a position over 100% is capped.
        if (posPercent >= 0) {
            pos = posPercent;
        }
        if (visiblePercent <= 100) {
            scrollEnd = visiblePercent;
        }
        g.setColor(16777215);
        int sbRight = sbX + 3;
        g.fillRect(sbX, sbY, sbRight - sbX, sbY + sbH - sbY);
        int thumbTop = pos * ((100 - scrollEnd) * sbH) / 10000 + sbY;
        int thumbBottom = scrollEnd * sbH / 100 + thumbTop;
        // The thumb is always at least 2 pixels high.
        int thumbRight = sbRight - sbX <= 0 ? sbX + 2 : sbRight;
        int thumbEnd = thumbBottom - thumbTop <= 0 ? thumbTop + 2 : thumbBottom;
        g.setColor(8421504);
        g.fillRect(sbX, thumbTop, thumbRight - sbX, thumbEnd - thumbTop);
    }

    @Override // javax.microedition.lcdui.Canvas
    protected final void keyPressed(int keyCode) {
        // Scroll keys are tried first, then the closing codes, then '0' and '*'.
        if (handleScrollKey(keyCode)) {
            repaint();
            repaint();
        } else if (keyCode == 22 || keyCode == -18 || keyCode == -22 || keyCode == -7 || keyCode == -203 || keyCode == 35) {
            // Closing: a null worker and closed = true stop the loader and any layout at their
            // next check. Image and text data are dropped, and previous is shown again.
            this.worker = null;
            this.closed = true;
            this.images = null;
            this.imageData = null;
            this.imageSrcs = null;
            this.imageRects = null;
            this.content = null;
            this.lines.removeAllElements();
            this.lineInfos.removeAllElements();
            java.lang.System.gc();
            SwordMIDlet.display.setCurrent(this.previous);
            repaint();
        } else {
            if (keyCode == 48) {
                // '0' lays out logHeader and logBody on the event thread in place of the page.
                // unlimitedScroll 0 makes scrolling clamp to the content, and clearing worker
                // drops any load still running.
                String tmpContent = this.logHeader.toString() + this.logBody.toString();
                this.unlimitedScroll = (short) 0;
                this.scrollOffset = 0;
                this.loading = false;
                this.worker = null;
                this.lineState = (short) 1;
                SwordMIDlet.display.setCurrent(this);
                repaint();
                // closed must be false before parseContent, which returns at once while it is
                // still set from an earlier close.
                this.closed = false;
                try {
                    parseContent(tmpContent);
                } catch (Exception e) {
                }
                repaint();
                repaint();
            }
            if (keyCode == 42) {
                sendDebugLogInBackground();
            }
            if (!this.loading) {
                java.lang.System.gc();
                repaint();
                repaint();
            }
        }
    }
}
