package BaseFunc;

import IxviLix.SwordMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Basic {
    /**
     * benchmark resets this to 0, both settings methods persist it, and loadSettings reports
     * success only when the value it reads back is 0.
     */
    static byte storedFlag;
    /**
     * Byte index of the inflater's bit reader in the input array. gunzip sets it, and readBits and
     * decodeSymbol advance it past each byte they load.
     */
    private static int m_srcPos;
    /**
     * Milliseconds benchmark measured for 101 draws of a translucent image. applySettings lowers
     * the object limit when this is large, and deviceInfo reports it when loadTime is under 5.
     */
    static short fillTime;
    /**
     * Current text colour used by drawCachedString. The draw wrappers load it from the Graphics
     * before layout, and colour tags inside the text change it. layoutText puts the value it
     * started with back on the Graphics when it finishes.
     */
    public static int textColor;
    /**
     * Milliseconds for 51 string draws in benchmark. It decides there whether text images are
     * cached.
     */
    static short drawTime;
    static byte ioFlag;
    static byte indexFlag;
    static byte objectFlag;
    static byte medQuality;
    static byte cureHpSlot;
    static byte catchFlag;
    static byte mpSpinnerIndex;
    /**
     * Milliseconds taken by benchmark's 50000-step countdown. deviceInfo and applySettings read it
     * as a speed measure.
     */
    static short loadTime;
    /**
     * benchmark sets classFlag, intFlag, indexFlag and lengthFlag to 1, and the settings methods
     * persist all four. applySettings copies indexFlag into MIP.pixelFormat.
     */
    static byte classFlag;
    /**
     * Heap cost per pixel measured by benchmark, in sixteenths of a byte (16, or 17 to 32).
     * applySettings copies it into MIP.unitScale, and benchmark divides memory by it to decide
     * paintFlag.
     */
    static byte unitCount;
    static byte intFlag;
    static byte lengthFlag;
    static long totalPlayTime;
    /**
     * Outline style passed to drawStyledString: 0 plain, 1 shadow, 2 outline, 3 shaded outline.
     * The wrappers reset it, a bd attribute in a tag sets it, and the closing tag restores the
     * value saved before.
     */
    public static byte outlineStyle;
    /**
     * Enables the text image cache. applySettings creates GameSystem.textCache only when this is
     * nonzero, and drawCachedString also tests it before using the cache.
     */
    static byte cacheFlag;
    static byte newFlag;
    /**
     * When nonzero, drawNumber maps styles below 70 to 99 or 122 instead of using the requested
     * frames.
     */
    static byte paintFlag;
    /**
     * Public counter that benchmark counts down from 50000 to time the CPU.
     */
    public static int spinCount;
    static byte readFlag;
    /**
     * Outline colour paired with outlineStyle. The wrappers reset it to 0 and a bd attribute sets
     * it from hexadecimal text.
     */
    public static int outlineColor;
    /**
     * Byte currently being consumed by the bit reader. m_srcBit (0 to 7) counts how many of its
     * low bits are already used, and a value of 0 there means the next read loads a fresh byte.
     */
    private static int m_srcByte;
    private static int m_srcBit;
    static long lastLoginTime;
    static byte mpPercent;
    static int counter = 0;
    static boolean initialized = false;
    public static long scrollTime = 0L;
    public static int scrollDelay = 2000;
    public static int[] pageMarks = null;
    static long indexTimestamp;
    /**
     * Deflate length tables, indexed by the length symbol minus 257: the number of extra bits read
     * after the symbol, and the smallest length it encodes. Entries not set stay 0, which means no
     * extra bits.
     */
    private static final int[] l_extraBits;
    /**
     * Example: symbol 265 is index 8, base 11 with 1 extra bit, so it encodes length 11 or 12.
     */
    private static final int[] l_lengthBase;
    /**
     * Deflate distance tables, indexed by the decoded distance symbol: extra bit counts here and
     * base distances below. Example: symbol 4 has base 5 and 1 extra bit, so it means distance 5
     * or 6.
     */
    private static final int[] l_distExtraBits;
    private static final int[] l_distBase;
    /**
     * Order in which a dynamic block lists the 3-bit lengths of the 19 code-length symbols. Index
     * 3 is left unset and therefore holds 0.
     */
    private static final int[] l_orders;
    public static final Random random;
    /**
     * Kilobytes benchmark managed to allocate. applySettings chooses its memory tier from it, and
     * paintFlag and text caching also depend on it.
     */
    static short memoryKb;
    /**
     * Glyph edge measure from benchmark, which leaves it a multiple of 4 from 0 to 100.
     * drawCachedString uses 0 for exact colour keying and positive values to clear a band of blue
     * values around the background. A negative value turns caching off per string.
     */
    static byte brightness;
    /**
     * Bit flags. benchmark sets 2 when a vendor canvas class is present and 4 when an emulator
     * class is present; bit 4 makes systemTime read a Date. Bit 1 makes ie attributes replace the
     * tagged text with their value.
     */
    public static byte platformFlags;
    static byte networkFlags;
    static byte optionFlags;
    static short interval;
    /**
     * Login texts filled by loadSettings. saveSettings writes lastLoginName, lastLoginServer,
     * countText and closeText, but never canvasText or thisText.
     */
    static String canvasText;
    static String thisText;
    static String lastLoginName;
    static String lastLoginServer;
    static String countText;
    static String closeText;

    static {
        int[] extraBits = new int[31];
        extraBits[8] = 1;
        extraBits[9] = 1;
        extraBits[10] = 1;
        extraBits[11] = 1;
        extraBits[12] = 2;
        extraBits[13] = 2;
        extraBits[14] = 2;
        extraBits[15] = 2;
        extraBits[16] = 3;
        extraBits[17] = 3;
        extraBits[18] = 3;
        extraBits[19] = 3;
        extraBits[20] = 4;
        extraBits[21] = 4;
        extraBits[22] = 4;
        extraBits[23] = 4;
        extraBits[24] = 5;
        extraBits[25] = 5;
        extraBits[26] = 5;
        extraBits[27] = 5;
        extraBits[29] = 99;
        extraBits[30] = 99;
        l_extraBits = extraBits;
        int[] lengthBase = new int[31];
        lengthBase[0] = 3;
        lengthBase[1] = 4;
        lengthBase[2] = 5;
        lengthBase[3] = 6;
        lengthBase[4] = 7;
        lengthBase[5] = 8;
        lengthBase[6] = 9;
        lengthBase[7] = 10;
        lengthBase[8] = 11;
        lengthBase[9] = 13;
        lengthBase[10] = 15;
        lengthBase[11] = 17;
        lengthBase[12] = 19;
        lengthBase[13] = 23;
        lengthBase[14] = 27;
        lengthBase[15] = 31;
        lengthBase[16] = 35;
        lengthBase[17] = 43;
        lengthBase[18] = 51;
        lengthBase[19] = 59;
        lengthBase[20] = 67;
        lengthBase[21] = 83;
        lengthBase[22] = 99;
        lengthBase[23] = 115;
        lengthBase[24] = 131;
        lengthBase[25] = 163;
        lengthBase[26] = 195;
        lengthBase[27] = 227;
        lengthBase[28] = 258;
        l_lengthBase = lengthBase;
        int[] distExtraBits = new int[30];
        distExtraBits[4] = 1;
        distExtraBits[5] = 1;
        distExtraBits[6] = 2;
        distExtraBits[7] = 2;
        distExtraBits[8] = 3;
        distExtraBits[9] = 3;
        distExtraBits[10] = 4;
        distExtraBits[11] = 4;
        distExtraBits[12] = 5;
        distExtraBits[13] = 5;
        distExtraBits[14] = 6;
        distExtraBits[15] = 6;
        distExtraBits[16] = 7;
        distExtraBits[17] = 7;
        distExtraBits[18] = 8;
        distExtraBits[19] = 8;
        distExtraBits[20] = 9;
        distExtraBits[21] = 9;
        distExtraBits[22] = 10;
        distExtraBits[23] = 10;
        distExtraBits[24] = 11;
        distExtraBits[25] = 11;
        distExtraBits[26] = 12;
        distExtraBits[27] = 12;
        distExtraBits[28] = 13;
        distExtraBits[29] = 13;
        l_distExtraBits = distExtraBits;
        // Base distance for each of the 30 distance symbols. Each base plus its extra bits covers
        // the range up to the next base.
        l_distBase = new int[]{1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537,
                2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
        int[] orders = new int[19];
        orders[0] = 16;
        orders[1] = 17;
        orders[2] = 18;
        orders[4] = 8;
        orders[5] = 7;
        orders[6] = 9;
        orders[7] = 6;
        orders[8] = 10;
        orders[9] = 5;
        orders[10] = 11;
        orders[11] = 4;
        orders[12] = 12;
        orders[13] = 3;
        orders[14] = 13;
        orders[15] = 2;
        orders[16] = 14;
        orders[17] = 1;
        orders[18] = 15;
        l_orders = orders;
        // One generator shared by randomInt.
        random = new Random();
        // Defaults that stay in force until loadSettings or benchmark supplies measured values.
        memoryKb = 0;
        brightness = 50;
        platformFlags = 0;
        networkFlags = 1;
        optionFlags = 1;
        interval = 2000;
        canvasText = "";
        thisText = "";
        lastLoginName = "";
        lastLoginServer = "";
        countText = "";
        closeText = "";
    }

    /**
     * Maps a character to its frame offset from a style's base frame in a number image set. Digits
     * give 0 to 9, and the rest of the lookup string gives 10 upward in order, so '+' is 16, '-'
     * 17 and ',' 20. '%' reuses frame 10 and one further character reuses frame 11. Anything else
     * yields -1, which drawNumber measures as a space and draws as font text.
     */
    private static int symbolIndex(char c) {
        int index = "0123456789#*/\u5206\u65f6\u5929+-(),.C".indexOf(c);
        if (index < 0) {
            if (c == '%') {
                index = 10;
            } else if (c == '\u4e07') {
                index = 11;
            } else {
                index = -1;
            }
        }
        return index;
    }

    /**
     * Returns the floor of log base 2 by counting right shifts: 10 → 5 → 2 → 1 gives 3. Any input
     * of 1 or less, including 0 and negatives, gives 0.
     */
    public static int log2(int n) {
        int bits = 0;
        while (n > 1) {
            n >>= 1;
            ++bits;
        }
        return bits;
    }

    /**
     * Approximates sqrt(dx² + dy²) without a square root. From the larger and smaller absolute
     * values it returns max + min − min/2 − min/4 + min/8, which is max + 3/8·min with truncating
     * shifts. Example: dx 3, dy 4 gives 4 + 3 − 1 − 0 + 0 = 6, against the exact 5; dx 10, dy 0
     * gives exactly 10.
     */
    public static int approxDistance(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        int min;
        if (dx > dy) {
            min = dy;
        } else {
            min = dx;
        }
        return (min >> 3) + (dy + dx - (min >> 1) - (min >> 2));
    }

    /**
     * Fast path for plain text. When the string has no newline, no "<w" tag and no '%' token, the
     * result is the font's string width plus one pixel per character. Otherwise it is measured
     * through layoutText. Null gives 0. Example: a 5-character plain string 40 px wide in the font
     * reports 45.
     */
    public static int textWidth(String s) {
        return s != null
                ? s.indexOf(10) < 0 && s.indexOf("<w") < 0 && s.indexOf(37) < 0
                ? GameSystem.defaultFont.stringWidth(s) + s.length()
                : textWidthWrapped(s, 0) : 0;
    }

    /**
     * Measures with layoutText and keeps the high 16 bits, the widest line. A top of 65535 puts
     * every ordinary line outside the drawing window, so nothing is drawn with the null Graphics.
     * A width of 0 or less means no wrapping.
     */
    public static int textWidthWrapped(String s, int width) {
        return layoutText(null, s, 0, 0, width, 65535, 0, 0) >> 16;
    }

    /**
     * Breaks the text into lines no wider than maxWidth and adds them to the vector;
     * returns the total height.
     */
    public static int splitLines(String s, int maxWidth, SkyVector vector) {
        if (s != null) {
            // A missing vector is replaced by a new local one, so the lines then reach only that
            // vector and the caller gets just the height.
            if (vector == null) {
                vector = new SkyVector();
            }
            // height starts at one line and grows by lineHeight for every break. lineWidth is the
            // pixel width gathered since lineStart, the text index where the current output line
            // begins.
            int lineHeight = GameSystem.lineHeight;
            char[] chars = s.toCharArray();
            Font defaultFont = GameSystem.defaultFont;
            String openTag = null;
            Font font = defaultFont;
            int lineStart = 0;
            int lineWidth = 0;
            char[] text = chars;
            int charWidth = 0;
            int height = lineHeight;
            // inTag is 1 inside an open <w> span, and tagPending is 1 when the next output line
            // must start with openTag, the opening tag text. Together they close a span broken
            // across lines with </w> at the end of one line and reopen it at the start of the
            // next, so every stored line is self-contained for layoutText.
            int inTag = 0;
            int tagPending = 0;
            int pos = 0;
            // Each pass handles the character at pos and writes every piece of state into a
            // next... variable. The shared code after the switch either commits them directly or,
            // when nextWidth exceeds maxWidth, first emits a line. A tag may swap in new text in
            // the middle of the loop, so the loop always tests against the current text array.
            while (pos != text.length) {
                int next = pos + 1;
                char c = text[pos];
                int nextTagPending;
                int nextInTag;
                Font nextFont;
                int nextLineStart;
                int nextWidth;
                int nextCharWidth;
                char[] nextText;
                int nextPos;
                int nextHeight;
                switch (c) {
                    // A newline ends the current line. The text since lineStart, without the
                    // newline and trimmed, is emitted with the span prefix and suffix, and the
                    // width restarts at 0. A newline that is the last character only adds height;
                    // its text is emitted by the code after the loop.
                    case '\n':
                        {
                            int newHeight = height + lineHeight;
                            if (next != text.length) {
                                String line = new String(text, lineStart, next - lineStart - 1).trim();
                                if (tagPending != 0) {
                                    line = new StringBuffer(String.valueOf(openTag)).append(line).toString();
                                    nextTagPending = 0;
                                } else {
                                    nextTagPending = tagPending;
                                }
                                if (inTag != 0) {
                                    line = new StringBuffer(String.valueOf(line)).append("</w>").toString();
                                    nextTagPending = 1;
                                }
                                vector.add(line);
                                nextInTag = inTag;
                                nextFont = font;
                                nextLineStart = next;
                                nextWidth = 0;
                                nextPos = next;
                                nextCharWidth = charWidth;
                                nextText = text;
                                nextHeight = newHeight;
                                break;
                            }
                            nextTagPending = tagPending;
                            nextInTag = inTag;
                            nextFont = font;
                            nextLineStart = lineStart;
                            nextWidth = lineWidth;
                            nextCharWidth = charWidth;
                            nextText = text;
                            nextPos = next;
                            nextHeight = newHeight;
                            break;
                        }
                    // A '%' followed by a letter and '(' starts an inline token such as %I(…);
                    // anything else counts as a plain character. An inline token's width goes into
                    // extraWidth, and lineStart does not move, so the token text stays inside the
                    // line it belongs to and layoutText sees it there.
                    case '%':
                        {
                            int extraWidth = 0;
                            int tokenStart = next - 1;
                            int afterToken;
                            // The letter is at next and '(' at next + 1. A token with no ')'
                            // anywhere after it is measured as a single '%'.
                            if (next + 1 < text.length && text[next + 1] == '(') {
                                int closeIndex = s.indexOf(41, tokenStart);
                                if (closeIndex == -1) {
                                    int width = GameSystem.defaultFont.charWidth(c);
                                    nextTagPending = tagPending;
                                    nextInTag = inTag;
                                    nextFont = font;
                                    nextLineStart = lineStart;
                                    nextWidth = lineWidth + width;
                                    nextCharWidth = width;
                                    nextText = text;
                                    nextPos = next;
                                    nextHeight = height;
                                    break;
                                }
                                int tokenEnd;
                                // The labelled blocks route the outcomes. parsed is a normal
                                // finish, lineBreak is a block image that becomes its own entry,
                                // and failedEarly or failedLate catch exceptions, which are logged
                                // with code 104 together with the text and position.
                                parsed: {
                                    Throwable error;
                                    failedEarly: {
                                        failedLate: {
                                            lineBreak: {
                                                try {
                                                    long[] values = new long[6];
                                                    String[] args = new String[6];
                                                    int argStart = 0;
                                                    // Arguments are the comma-separated text between the
                                                    // parentheses, with a comma appended so the last one
                                                    // is terminated too. At most six are taken. Any
                                                    // argument that is not a number keeps the value 0,
                                                    // while its text stays in args. Example: %G(2,500)
                                                    // gives values {2, 500}.
                                                    String argText = new StringBuffer(String.valueOf(s.substring(next
                                                            + 2, closeIndex))).append(',').toString();
                                                    int comma;
                                                    for (int argIndex = 0; argStart < argText.length() && argIndex < 6; argIndex++, argStart = comma
                                                            + 1) {
                                                        comma = argText.indexOf(44, argStart);
                                                        args[argIndex] = argText.substring(argStart, comma);
                                                        try {
                                                            values[argIndex] = Long.parseLong(args[argIndex]);
                                                        } catch (Exception e) {}
                                                    }
                                                    // The letter after '%' picks the token kind. Each
                                                    // case either sets extraWidth for inline content or,
                                                    // for block images, emits the text before the token
                                                    // as its own line.
                                                    switch (text[next]) {
                                                        // Animation frame. values[0] is a resource id looked
                                                        // up among animations (type 0), values[1] the frame
                                                        // id and values[2] the placement. Placement 2 puts
                                                        // the frame on its own lines; placement 1 places it
                                                        // inline with a width of bound 3 minus bound 1.
                                                        // Other placements add no width.
                                                        case 'A':
                                                            {
                                                                int resId = (int) values[0];
                                                                byte indexMode = MIP.pixelFormat;
                                                                int found = ResourceManager.find(resId, (byte) 0);
                                                                if (found != -1) {
                                                                    int index = found & 0xffff;
                                                                    int frame = GameSystem.resources.asds[index].indexOf((int) values[1]);
                                                                    if (frame < GameSystem.resources.asds[index].frameCount) {
                                                                        if (values[2] == 2L) {
                                                                            lineWidth = 0;
                                                                            // A block image costs two lines of height and resets
                                                                            // the width. The text before the token, if there is
                                                                            // any, is emitted first with the span prefix and
                                                                            // suffix.
                                                                            height += lineHeight << 1;
                                                                            String part = new String(text, lineStart, tokenStart - lineStart);
                                                                            if (!part.equals("")) {
                                                                                if (tagPending != 0) {
                                                                                    part = new StringBuffer(String.valueOf(openTag))
                                                                                            .append(part).toString();
                                                                                    tagPending = 0;
                                                                                }
                                                                                if (inTag != 0) {
                                                                                    part = new StringBuffer(String.valueOf(part))
                                                                                            .append("</w>").toString();
                                                                                    tagPending = 1;
                                                                                }
                                                                                vector.add(part);
                                                                            }
                                                                            tokenEnd = closeIndex + 1;
                                                                            break lineBreak;
                                                                        }
                                                                        if (values[2] != 3L && values[2] != 4L && values[2] == 1L) {
                                                                            extraWidth = GameSystem.resources.asds[index].bound(frame, 3)
                                                                                    - GameSystem.resources.asds[index].bound(frame, 1);
                                                                            tokenEnd = tokenStart;
                                                                            break parsed;
                                                                        }
                                                                    }
                                                                }
                                                                tokenEnd = tokenStart;
                                                                break parsed;
                                                            }
                                                        // Money amount. values[0] is passed as the style
                                                        // byte and values[1] as the amount, and the width
                                                        // comes from GameSystem.moneyWidth.
                                                        case 'G':
                                                            extraWidth = GameSystem.moneyWidth(values[1], (byte) (int) values[0]);
                                                            tokenEnd = tokenStart;
                                                            break parsed;
                                                        // Icon token. It always takes GameSystem.iconSize as
                                                        // its width, whatever its arguments.
                                                        case 'I':
                                                            extraWidth = GameSystem.iconSize();
                                                            tokenEnd = tokenStart;
                                                            break parsed;
                                                        // Image frame from a MIP resource. values[0] is the
                                                        // id, values[2] the resource type, values[1] the
                                                        // frame index (checked against the frame array and
                                                        // for null) and values[3] the placement, as in the A
                                                        // token. Inline frames add the image width.
                                                        case 'M':
                                                            {
                                                                int resId = (int) values[0];
                                                                byte resType = (byte) (int) values[2];
                                                                byte indexMode = MIP.pixelFormat;
                                                                int found = ResourceManager.find(resId, resType);
                                                                if (found != -1) {
                                                                    int index = found & 0xffff;
                                                                    if (values[1] < GameSystem.resources.mips[index].frames.length
                                                                            && GameSystem.resources.mips[index].frames[(int) values[1]]
                                                                            != null) {
                                                                        if (values[3] == 2L) {
                                                                            lineWidth = 0;
                                                                            height += lineHeight << 1;
                                                                            String part = new String(text, lineStart, tokenStart - lineStart);
                                                                            if (!part.equals("")) {
                                                                                if (tagPending != 0) {
                                                                                    part = new StringBuffer(String.valueOf(openTag))
                                                                                            .append(part).toString();
                                                                                    tagPending = 0;
                                                                                }
                                                                                if (inTag != 0) {
                                                                                    part = new StringBuffer(String.valueOf(part))
                                                                                            .append("</w>").toString();
                                                                                    tagPending = 1;
                                                                                }
                                                                                vector.add(part);
                                                                            }
                                                                            tokenEnd = closeIndex + 1;
                                                                            break;
                                                                        }
                                                                        if (values[3] != 3L && values[3] != 4L && values[3] == 1L) {
                                                                            extraWidth = GameSystem.resources.mips[index].frames[(int) values[1]]
                                                                                    .getWidth();
                                                                            tokenEnd = tokenStart;
                                                                            break parsed;
                                                                        }
                                                                    }
                                                                }
                                                                tokenEnd = tokenStart;
                                                                break parsed;
                                                            }
                                                        // Bitmap number. values[0] of 0, 1 or 2 selects
                                                        // number style 99, 76 or 122 (anything else gives
                                                        // 0), and args[1] is the text. In that text '[' and
                                                        // ']' stand for parentheses, because a real ')'
                                                        // would end the token. The width comes from
                                                        // drawNumber with a null Graphics, which only
                                                        // measures.
                                                        case 'N':
                                                            {
                                                                int numberStyle = 0;
                                                                if (values[0] == 0L) {
                                                                    numberStyle = 99;
                                                                } else if (values[0] == 1L) {
                                                                    numberStyle = 76;
                                                                } else if (values[0] == 2L) {
                                                                    numberStyle = 122;
                                                                }
                                                                args[1] = args[1].replace('[', '(');
                                                                args[1] = args[1].replace(']', ')');
                                                                extraWidth = drawNumber(null, args[1], (short) numberStyle, 0, 0, 0);
                                                                tokenEnd = tokenStart;
                                                                break parsed;
                                                            }
                                                        // P and S tokens, like unknown letters, add no
                                                        // width.
                                                        case 'P':
                                                            tokenEnd = tokenStart;
                                                            break parsed;
                                                        case 'S':
                                                            tokenEnd = tokenStart;
                                                            break parsed;
                                                        default:
                                                            extraWidth = 0;
                                                            tokenEnd = tokenStart;
                                                            break parsed;
                                                    }
                                                } catch (Exception e) {
                                                    error = e;
                                                    tokenEnd = tokenStart;
                                                    break failedEarly;
                                                }
                                                try {
                                                    vector.add(new String(text, tokenStart, tokenEnd - tokenStart));
                                                    lineStart = tokenStart;
                                                    break parsed;
                                                } catch (Exception e) {
                                                    error = e;
                                                    break failedLate;
                                                }
                                            }
                                            try {
                                                vector.add(new String(text, tokenStart, tokenEnd - tokenStart));
                                                lineStart = tokenStart;
                                                break parsed;
                                            } catch (Exception e) {
                                                error = e;
                                            }
                                        }
                                        lineStart = tokenStart;
                                    }
                                    logError(104, new StringBuffer(String.valueOf(s)).append(":").append(next)
                                            .append(":").append(error.toString()).toString());
                                }
                                // For inline tokens tokenEnd equals tokenStart. The scan resumes
                                // after ')' while the token text stays in the current line.
                                tokenStart = tokenEnd;
                                afterToken = closeIndex + 1;
                                nextTagPending = tagPending;
                            } else {
                                charWidth = GameSystem.defaultFont.charWidth(c);
                                lineWidth += charWidth;
                                nextTagPending = tagPending;
                                afterToken = next;
                            }
                            // Token overflow cuts the line just before the token, which starts the
                            // next line carrying only its own width. Example: maxWidth 120,
                            // lineWidth 100 and a 24 px icon give 124, so the text before '%' is
                            // emitted and the new line starts at 24.
                            int newWidth = lineWidth + extraWidth;
                            if (newWidth > maxWidth) {
                                int newHeight = height + lineHeight;
                                String line = new String(text, lineStart, tokenStart - lineStart);
                                if (nextTagPending != 0) {
                                    line = new StringBuffer(String.valueOf(openTag)).append(line).toString();
                                    nextTagPending = 0;
                                }
                                if (inTag != 0) {
                                    line = new StringBuffer(String.valueOf(line)).append("</w>").toString();
                                    nextTagPending = 1;
                                }
                                vector.add(line);
                                nextFont = font;
                                nextLineStart = tokenStart;
                                nextWidth = extraWidth;
                                nextPos = afterToken;
                                nextCharWidth = charWidth;
                                nextInTag = inTag;
                                nextHeight = newHeight;
                                nextText = text;
                                break;
                            }
                            nextFont = font;
                            nextLineStart = lineStart;
                            nextWidth = newWidth;
                            nextPos = afterToken;
                            nextCharWidth = charWidth;
                            nextInTag = inTag;
                            nextHeight = height;
                            nextText = text;
                            break;
                        }
                    // Only <w …> and </w> are tags; any other '<' is measured as a normal
                    // character. Attributes are scanned between the tag name and '>', and the tag
                    // text is kept in openTag so it can be reopened on later lines. inTag becomes
                    // 1 after an opening tag and 0 after </w>.
                    case '<':
                        {
                            int tagStart = next - 1;
                            // At least two characters must follow '<', so a '<' near the very end
                            // is treated as text.
                            if (next < text.length - 2 && (text[next] == 'w' || text[next] == '/' && text[next + 1] == 'w')) {
                                int scan = next + 1;
                                int tagEnd = s.indexOf(">", scan);
                                if (tagEnd != -1) {
                                    int closes = 1;
                                    // A tag whose '>' is the last character is only skipped, and
                                    // the span is marked open.
                                    if (tagEnd == text.length - 1) {
                                        nextTagPending = tagPending;
                                        nextInTag = 1;
                                        nextFont = font;
                                        nextWidth = lineWidth;
                                        nextText = text;
                                        nextCharWidth = charWidth;
                                        nextLineStart = lineStart;
                                        nextPos = tagEnd + 1;
                                        nextHeight = height;
                                        break;
                                    }
                                    int style = font.getStyle();
                                    int size = font.getSize();
                                    // Walks the attributes up to '>'. Spaces are skipped, ie and
                                    // ro rewrite the text, w marks a closing tag, and any other
                                    // attribute is skipped past its quoted value.
                                    while (scan < tagEnd) {
                                        int skipTo;
                                        int nextCloses;
                                        switch (text[scan]) {
                                            case ' ':
                                                scan++;
                                                continue;
                                            // An ie attribute is marked by overwriting its 'e'
                                            // with 'z'. The length stays the same, so indexes stay
                                            // valid, and layoutText, which substitutes only after
                                            // 'e', does not do it again. When platform flag 1 is
                                            // set, the span content up to </w> is replaced here by
                                            // the quoted value and text is rebuilt, so widths are
                                            // measured on the replacement.
                                            case 'i':
                                                scan++;
                                                if (text[scan] == 'e') {
                                                    s = new StringBuffer(String.valueOf(s.substring(0, scan)))
                                                            .append('z').append(s.substring(scan + 1)).toString();
                                                    int valueStart = scan + 3;
                                                    int quote = s.indexOf("\"", valueStart);
                                                    String value = s.substring(valueStart, quote);
                                                    scan = quote + 1;
                                                    if ((platformFlags & 1) != 0) {
                                                        int contentStart = s.indexOf(">", scan);
                                                        int contentEnd = s.indexOf("</w>", contentStart);
                                                        s = new StringBuffer(String.valueOf(s.substring(0,
                                                                contentStart + 1))).append(value).append(s.substring(contentEnd))
                                                                .toString();
                                                        text = s.toCharArray();
                                                    }
                                                }
                                                continue;
                                            // An ro attribute inserts the hero's role name right
                                            // after the tag's '>' and rebuilds text, so the name
                                            // is measured and wrapped like typed text.
                                            case 'r':
                                                scan++;
                                                if (text[scan] == 'o') {
                                                    scan = s.indexOf("\"", scan + 3) + 1;
                                                    String roleName = GameSystem.hero.roleName;
                                                    int contentStart = s.indexOf(">", scan);
                                                    s = new StringBuffer(String.valueOf(s.substring(0,
                                                            contentStart + 1))).append(roleName).append(s.substring(contentStart + 1))
                                                            .toString();
                                                    text = s.toCharArray();
                                                }
                                                continue;
                                            // The w right after the '/' of a closing tag clears
                                            // closes, so inTag drops to 0.
                                            case 'w':
                                                nextCloses = 0;
                                                skipTo = scan;
                                                break;
                                            // Any other attribute is skipped to the quote found
                                            // from four characters past its first letter, and the
                                            // next pass resumes after that quote.
                                            default:
                                                {
                                                    int quote = s.indexOf("\"", scan + 4);
                                                    if (quote >= 0) {
                                                        skipTo = quote;
                                                        nextCloses = closes;
                                                        break;
                                                    }
                                                    nextCloses = closes;
                                                    skipTo = scan;
                                                    break;
                                                }
                                        }
                                        scan = skipTo + 1;
                                        closes = nextCloses;
                                    }
                                    int afterTag = scan + 1;
                                    // While a span is waiting to be reopened, openTag keeps the
                                    // tag that opened it rather than this one.
                                    String tag = tagPending == 0 ? s.substring(tagStart, afterTag) : openTag;
                                    Font tagFont = Font.getFont(0, style, size);
                                    openTag = tag;
                                    nextInTag = closes;
                                    nextFont = tagFont;
                                    nextWidth = lineWidth;
                                    nextText = text;
                                    nextCharWidth = charWidth;
                                    nextLineStart = lineStart;
                                    nextTagPending = tagPending;
                                    nextHeight = height;
                                    nextPos = afterTag;
                                    break;
                                }
                                // Without a '>' the '<' counts as a character, and scanning
                                // resumes right after it.
                                int width = font.charWidth(c);
                                nextTagPending = tagPending;
                                nextInTag = inTag;
                                nextFont = font;
                                nextLineStart = lineStart;
                                nextWidth = lineWidth + width;
                                nextCharWidth = width;
                                nextText = text;
                                nextPos = scan - 1;
                                nextHeight = height;
                                break;
                            }
                            int width = font.charWidth(c);
                            nextTagPending = tagPending;
                            nextInTag = inTag;
                            nextFont = font;
                            nextLineStart = lineStart;
                            nextWidth = lineWidth + width;
                            nextCharWidth = width;
                            nextText = text;
                            nextPos = next;
                            nextHeight = height;
                            break;
                        }
                    // Ordinary characters are always measured with the default font, whatever font
                    // the current span has.
                    default:
                        {
                            int width = GameSystem.defaultFont.charWidth(c);
                            nextTagPending = tagPending;
                            nextInTag = inTag;
                            nextFont = font;
                            nextLineStart = lineStart;
                            nextWidth = lineWidth + width;
                            nextCharWidth = width;
                            nextText = text;
                            nextPos = next;
                            nextHeight = height;
                            break;
                        }
                }
                // Overflow ends the line before the character that crossed maxWidth, and the new
                // line starts with that character, carrying its width. Example: 12 px characters
                // and maxWidth 100 fit eight (96); the ninth makes 108, so eight are emitted and
                // the new line starts at 12.
                if (nextWidth > maxWidth) {
                    int newHeight = nextHeight + lineHeight;
                    String part = new String(nextText, nextLineStart, nextPos - nextLineStart - 1);
                    String line;
                    if (nextTagPending != 0) {
                        line = new StringBuffer(String.valueOf(openTag)).append(part).toString();
                        nextTagPending = 0;
                    } else {
                        line = part;
                    }
                    if (nextInTag != 0) {
                        line = new StringBuffer(String.valueOf(line)).append("</w>").toString();
                        nextTagPending = 1;
                    }
                    vector.add(line);
                    font = nextFont;
                    lineStart = nextPos - 1;
                    lineWidth = nextCharWidth;
                    text = nextText;
                    charWidth = nextCharWidth;
                    height = newHeight;
                    inTag = nextInTag;
                    pos = nextPos;
                    tagPending = nextTagPending;
                    continue;
                }
                lineStart = nextLineStart;
                lineWidth = nextWidth;
                text = nextText;
                charWidth = nextCharWidth;
                height = nextHeight;
                font = nextFont;
                inTag = nextInTag;
                pos = nextPos;
                tagPending = nextTagPending;
            }
            // The remaining text is always emitted, even when it is empty, so the vector ends with
            // a final entry and the returned height counts it.
            String part = new String(text, lineStart, pos - lineStart);
            String line;
            if (tagPending != 0) {
                line = new StringBuffer(String.valueOf(openTag)).append(part).toString();
            } else {
                line = part;
            }
            vector.add(inTag != 0 ? new StringBuffer(String.valueOf(line)).append("</w>").toString() : line);
            return height;
        }
        if (vector != null) {
            vector.clear();
        }
        return 0;
    }

    /**
     * Draws count entries from start, or all remaining entries when count is negative, and stops
     * at the vector's end. Each entry goes below the previous one by the height drawTextAnchored
     * returns. The result is the total height drawn, or 0 for a null vector. Example: start 3 and
     * count 5 on a 6-entry vector draw entries 3 to 5.
     */
    public static int drawLines(Graphics graphics, SkyVector vector, int x, int y, int start, int count, int anchor) {
        int result = 0;
        if (vector != null) {
            int end = (count < 0 ? vector.size : count) + start;
            int last = end > vector.size ? vector.size : end;
            int lineY = y;
            for (; start < last; start++) {
                lineY += drawTextAnchored(graphics, (String) vector.items[start], x, lineY, 0, anchor);
            }
            return lineY - y;
        }
        return result;
    }

    /**
     * Draws in the Graphics' current colour, with no outline, top-left anchoring and wrapping at
     * width. Only the height (low 16 bits) is returned.
     */
    public static int drawText(Graphics graphics, String s, int x, int y, int width) {
        textColor = graphics.getColor();
        outlineStyle = 0;
        outlineColor = 0;
        return layoutText(graphics, s, x, y, width, 0, 65535, 0) & 0xffff;
    }

    /**
     * Like drawText, but with no wrap width and with an outline style and an anchor. The outline
     * colour is reset to 0, so style 1 to 3 edges are drawn in black.
     */
    public static int drawTextOutlined(Graphics graphics, String s, int x, int y, int anchor, byte style) {
        textColor = graphics.getColor();
        Basic.outlineStyle = style;
        outlineColor = 0;
        return layoutText(graphics, s, x, y, 0, 0, 65535, anchor) & 0xffff;
    }

    /**
     * Like drawText, but honours the anchor flags. It resets any outline left by an earlier styled
     * call.
     */
    public static int drawTextAnchored(Graphics graphics, String s, int x, int y, int width, int anchor) {
        textColor = graphics.getColor();
        outlineStyle = 0;
        outlineColor = 0;
        return layoutText(graphics, s, x, y, width, 0, 65535, anchor) & 0xffff;
    }

    /**
     * Lays out and, when graphics is not null, draws rich text. Lines whose offset lies in
     * [top, top + visibleHeight) are drawn. Returns the height in the low 16 bits and the
     * widest line in the high 16 bits.
     */
    public static int layoutText(Graphics graphics, String s, int x, int y, int width, int top, int visibleHeight, int anchor) {
        if (s != null) {
            int lineHeight = GameSystem.lineHeight;
            // 0x22 tests the BOTTOM (32) and VCENTER (2) anchor bits, and shifting y needs the
            // text height. Wrapped or multi-line text is measured first, and a null Graphics
            // returns that measurement directly. A single unwrapped line is taken as lineHeight +
            // 2.
            if ((anchor & 0x22) != 0) {
                int textHeight;
                if ((width <= 0 && s.indexOf(10) < 0 ? 0 : 1) != 0) {
                    int measured = layoutText(null, s, 0, 0, width <= 0 ? 65535 : width, 65535, 0, 0);
                    if (graphics == null) {
                        return measured;
                    }
                    width = measured >> 16;
                    textHeight = 0xffff & measured;
                } else {
                    textHeight = lineHeight + 2;
                }
                // The shift uses at most the visible window, so clipped text is aligned by what is
                // shown. Example: 80 px of text, visibleHeight 48 and BOTTOM at y 200 draw from
                // 152.
                if (visibleHeight != 0 && visibleHeight < textHeight) {
                    textHeight = visibleHeight;
                }
                y = (anchor & 0x20) != 0 ? y - textHeight : (anchor & 2) != 0 ? y - (textHeight >> 1) : y;
            }
            // 9 tests RIGHT (8) and HCENTER (1). width is narrowed to the text width when it is
            // unset or larger, then x moves left by all of it or half of it. With neither bit set,
            // a width of 0 or less means no wrapping.
            if ((anchor & 9) != 0) {
                int textWidth = textWidth(s);
                if (width <= 0 || width > textWidth) {
                    width = textWidth;
                }
                if ((anchor & 8) != 0) {
                    x -= width;
                } else if ((anchor & 1) != 0) {
                    x -= width >> 1;
                }
            } else if (width <= 0) {
                width = 65535;
            }
            // Lines whose offset lies in [top, bottom) are drawn, with bottom defaulting to top
            // plus the screen height. y only advances for drawn lines, so the first visible line
            // lands at the given y. Example: top 32 with lineHeight 16 skips the lines at offsets
            // 0 and 16 and draws the one at 32 at y.
            int bottom = top + (visibleHeight <= 0 ? (int) GameSystem.screenHeight : visibleHeight);
            char[] chars = s.toCharArray();
            // originalColor goes back onto the Graphics at the end. savedColor, savedStyle and
            // savedOutline hold the values a <w> tag replaced, so that </w> can restore them.
            int originalColor = textColor;
            int savedColor = textColor;
            byte style = Basic.outlineStyle;
            int savedOutline = Basic.outlineColor;
            int maxWidth = 0;
            int lineWidth = 0;
            int lastWidth = 0;
            int savedStyle = style;
            // offsetY is the vertical offset of the current line from the top of the text,
            // lineWidth its width and maxWidth the widest finished line. segStart, segX and
            // segWidth are the index, x and width of the run of plain characters not yet drawn,
            // and lastWidth is the width of the last character.
            int offsetY = 0;
            int colorSet = 0;
            int pos = 0;
            int segX = x;
            int segStart = 0;
            int segWidth = 0;
            // Each case leaves its results in shifted variables. savedColor holds the new line
            // width, savedStyle the widest width, savedOutline the line offset, lastWidth the y,
            // offsetY the next position and maxWidth the run's x. keepColor, keepStyle,
            // keepOutline and keepLastWidth carry the real saved values and the last character
            // width. The code after the switch reads them in that sense and moves every value back
            // to its own variable.
            while (pos != chars.length) {
                int next = pos + 1;
                char c = chars[pos];
                int keepOutline;
                int keepStyle;
                int keepLastWidth;
                int keepColor;
                parse: switch (c) {
                    // A newline draws the pending run, dropping a '\r' just before it, and moves
                    // to the next line offset. It empties the run, carries the widest width
                    // forward and restores the default line height, which images may have raised.
                    case '\n':
                        {
                            if (top <= offsetY && offsetY < bottom) {
                                drawCachedString(graphics,
                                        next - 2 > 0 && next - 2 < chars.length && chars[next - 2] == '\r'
                                        ? s.substring(segStart, next - 2) : s.substring(segStart, next - 1), segX, y);
                                y += lineHeight;
                            }
                            int newOffset = offsetY + lineHeight;
                            if (lineWidth <= maxWidth) {
                                lineWidth = maxWidth;
                            }
                            segWidth = 0;
                            lineHeight = GameSystem.lineHeight;
                            keepOutline = savedOutline;
                            keepStyle = savedStyle;
                            keepColor = savedColor;
                            segStart = next;
                            keepLastWidth = lastWidth;
                            maxWidth = x;
                            savedOutline = newOffset;
                            savedStyle = lineWidth;
                            savedColor = 0;
                            lastWidth = y;
                            offsetY = next;
                            break;
                        }
                    // A '%' not followed by a letter and '(' falls through into default as a plain
                    // character. Otherwise the pending run is drawn first, so the token lands
                    // after it at tokenX. Letters other than I, A, M, G and N, or a token with no
                    // ')', restart the run at the '%' itself.
                    case '%':
                        if (next + 1 < chars.length && chars[next + 1] == '(') {
                            if (top <= offsetY && offsetY < bottom) {
                                drawCachedString(graphics, new String(chars, segStart, next - segStart - 1), segX, y);
                            }
                            int tokenX = segX + segWidth;
                            int closeIndex = s.indexOf(41, next + 1);
                            if (closeIndex != -1 && (chars[next] == 'I' || chars[next] == 'A' || chars[next] == 'M' || chars[next] == 'G'
                                    || chars[next] == 'N')) {
                                // Each token kind ends in its own labelled block (icon, animation,
                                // image, money, and the N path after the switch), where it wraps,
                                // draws and advances tokenX. Exceptions are logged with code 105,
                                // and the token is still skipped past ')'.
                                token: {
                                    Throwable error;
                                    wrapFailed: {
                                        failed: {
                                            int iconWidth;
                                            iconWrapFailed: {
                                                long[] values;
                                                icon: {
                                                    ASD asd;
                                                    int frame;
                                                    int frameBottom;
                                                    int frameTop;
                                                    animation: {
                                                        MIP mip;
                                                        int tokenWidth;
                                                        int tokenHeight;
                                                        image: {
                                                            int moneyWidth;
                                                            money: {
                                                                String[] args;
                                                                int numberStyle;
                                                                // Arguments are parsed as in splitLines: up to six
                                                                // comma-separated values, with non-numbers left at
                                                                // 0.
                                                                try {
                                                                    values = new long[6];
                                                                    args = new String[6];
                                                                    int argStart = 0;
                                                                    String argText = new StringBuffer(String.valueOf(s.substring(next
                                                                            + 2, closeIndex))).append(',').toString();
                                                                    int comma;
                                                                    for (int argIndex = 0; argStart < argText.length() && argIndex < 6; argIndex++, argStart = comma
                                                                            + 1) {
                                                                        comma = argText.indexOf(44, argStart);
                                                                        args[argIndex] = argText.substring(argStart, comma);
                                                                        try {
                                                                            values[argIndex] = Long.parseLong(args[argIndex]);
                                                                        } catch (Exception e) {}
                                                                    }
                                                                    switch (chars[next]) {
                                                                        // values[2] is the placement. Placement 2 draws the
                                                                        // frame centred on width on lines of its own,
                                                                        // starting a new line first when text precedes it.
                                                                        // Placement 1 places it inline. Placements 3 and 4
                                                                        // draw it at the absolute point values[3], values[4]
                                                                        // without touching the layout. The animation time is
                                                                        // currentTime masked to 28 bits and divided by 100.
                                                                        case 'A':
                                                                            {
                                                                                int resId = (int) values[0];
                                                                                byte indexMode = MIP.pixelFormat;
                                                                                int found = ResourceManager.find(resId, (byte) 0);
                                                                                if (found != -1) {
                                                                                    asd = GameSystem.resources.asds[found & 0xffff];
                                                                                    frame = asd.indexOf((int) values[1]);
                                                                                    if (frame < asd.frameCount) {
                                                                                        if (values[2] == 2L) {
                                                                                            int frameHeight = asd.bound(frame, 2) - asd.bound(frame, 0);
                                                                                            if (top <= offsetY && offsetY < bottom) {
                                                                                                if (tokenX != x) {
                                                                                                y += lineHeight;
                                                                                                }
                                                                                                asd.draw(graphics, (int) values[1],
                                                                                                        (int) (GameSystem.currentTime & 0xfffffffL) / 100,
                                                                                                        x + (width >> 1), y + frameHeight, null);
                                                                                                y += frameHeight;
                                                                                            }
                                                                                            lineWidth = 0;
                                                                                            // The offset grows by the frame height plus one line
                                                                                            // even when the image lies outside the window, so
                                                                                            // measuring and drawing agree on later offsets.
                                                                                            offsetY += lineHeight + frameHeight;
                                                                                            tokenX = x;
                                                                                        } else if (values[2] != 3L && values[2] != 4L) {
                                                                                            if (values[2] == 1L) {
                                                                                                iconWidth = asd.bound(frame, 3) - asd.bound(frame, 1);
                                                                                                frameBottom = asd.bound(frame, 2);
                                                                                                frameTop = asd.bound(frame, 0);
                                                                                                break animation;
                                                                                            }
                                                                                        } else {
                                                                                            asd.draw(graphics, (int) values[1],
                                                                                                    (int) (GameSystem.currentTime & 0xfffffffL) / 100,
                                                                                                    (int) values[3], (int) values[4], null);
                                                                                        }
                                                                                    }
                                                                                }
                                                                                break token;
                                                                            }
                                                                        // Money width is measured first so the amount can
                                                                        // wrap as a whole before GameSystem.drawMoney draws
                                                                        // it at tokenX.
                                                                        case 'G':
                                                                            moneyWidth = GameSystem.moneyWidth(values[1], (byte) (int) values[0]);
                                                                            break money;
                                                                        case 'I':
                                                                            iconWidth = GameSystem.iconSize();
                                                                            break icon;
                                                                        // Same placement scheme, driven by values[3]. Block
                                                                        // images are drawn centred with anchor TOP|HCENTER
                                                                        // (17), and absolute ones at values[4], values[5].
                                                                        case 'M':
                                                                            {
                                                                                int resId = (int) values[0];
                                                                                byte resType = (byte) (int) values[2];
                                                                                byte indexMode = MIP.pixelFormat;
                                                                                int found = ResourceManager.find(resId, resType);
                                                                                if (found != -1) {
                                                                                    mip = GameSystem.resources.mips[found & 0xffff];
                                                                                    if (values[1] < mip.frames.length
                                                                                            && mip.frames[(int) values[1]] != null) {
                                                                                        if (values[3] == 2L) {
                                                                                            int frameHeight = mip.frames[(int) values[1]].getHeight();
                                                                                            if (top <= offsetY && offsetY < bottom) {
                                                                                                if (tokenX != x) {
                                                                                                y += lineHeight;
                                                                                                }
                                                                                                mip.drawFrameTransformed(graphics, (int) values[1], x + (width >> 1), y,
                                                                                                        17, 0);
                                                                                                y += frameHeight;
                                                                                            }
                                                                                            lineWidth = 0;
                                                                                            offsetY += frameHeight + lineHeight;
                                                                                            tokenX = x;
                                                                                        } else if (values[3] != 3L && values[3] != 4L) {
                                                                                            if (values[3] == 1L) {
                                                                                                tokenWidth = mip.frames[(int) values[1]].getWidth();
                                                                                                tokenHeight = mip.frames[(int) values[1]].getHeight();
                                                                                                break image;
                                                                                            }
                                                                                        } else {
                                                                                            mip.drawFrame(graphics, (int) values[1], (int) values[4],
                                                                                                    (int) values[5], 0);
                                                                                        }
                                                                                    }
                                                                                }
                                                                                break token;
                                                                            }
                                                                        // N leaves the switch into the code below it, which
                                                                        // measures the number, wraps if needed, draws it
                                                                        // centred on the line with anchor VCENTER|LEFT (6)
                                                                        // and advances tokenX.
                                                                        case 'N':
                                                                            numberStyle = 0;
                                                                            if (values[0] == 0L) {
                                                                                numberStyle = 99;
                                                                            } else if (values[0] == 1L) {
                                                                                numberStyle = 76;
                                                                            } else if (values[0] == 2L) {
                                                                                numberStyle = 122;
                                                                            }
                                                                            args[1] = args[1].replace('[', '(');
                                                                            args[1] = args[1].replace(']', ')');
                                                                            tokenWidth = drawNumber(null, args[1], (short) numberStyle, 0, 0, 0);
                                                                            break;
                                                                        default:
                                                                            break token;
                                                                    }
                                                                } catch (Exception e) {
                                                                    error = e;
                                                                    break failed;
                                                                }
                                                                // Wrap rule shared by every inline token. If the
                                                                // token pushes lineWidth past width, the widest
                                                                // width becomes width, the offset (and y, when
                                                                // visible) moves down one line, and the token starts
                                                                // the new line at x with only its own width.
                                                                // Example: width 100, lineWidth 90 and a 20 px token
                                                                // give a new line of 20.
                                                                lineWidth += tokenWidth;
                                                                if (lineWidth > width) {
                                                                    if (width > maxWidth) {
                                                                        maxWidth = width;
                                                                    }
                                                                    if (top <= offsetY && offsetY < bottom) {
                                                                        y += lineHeight;
                                                                    }
                                                                    offsetY += lineHeight;
                                                                    try {
                                                                        lineHeight = GameSystem.lineHeight;
                                                                        lineWidth = tokenWidth;
                                                                        tokenX = x;
                                                                    } catch (Exception e) {
                                                                        error = e;
                                                                        lineWidth = tokenWidth;
                                                                        tokenX = x;
                                                                        break wrapFailed;
                                                                    }
                                                                }
                                                                if (top <= offsetY && offsetY < bottom) {
                                                                    try {
                                                                        drawNumber(graphics, args[1], (short) numberStyle, tokenX,
                                                                                y + (lineHeight >> 1), 6);
                                                                    } catch (Exception e) {
                                                                        error = e;
                                                                        break failed;
                                                                    }
                                                                }
                                                                try {
                                                                    tokenX += tokenWidth;
                                                                    break token;
                                                                } catch (Exception e) {
                                                                    error = e;
                                                                    break failed;
                                                                }
                                                            }
                                                            lineWidth += moneyWidth;
                                                            if (lineWidth > width) {
                                                                if (width > maxWidth) {
                                                                    maxWidth = width;
                                                                }
                                                                if (top <= offsetY && offsetY < bottom) {
                                                                    y += lineHeight;
                                                                }
                                                                offsetY += lineHeight;
                                                                try {
                                                                    lineHeight = GameSystem.lineHeight;
                                                                    tokenX = x;
                                                                    lineWidth = moneyWidth;
                                                                } catch (Exception e) {
                                                                    error = e;
                                                                    lineWidth = moneyWidth;
                                                                    tokenX = x;
                                                                    break wrapFailed;
                                                                }
                                                            }
                                                            if (top <= offsetY && offsetY < bottom) {
                                                                try {
                                                                    GameSystem.drawMoney(graphics, tokenX, y, values[1],
                                                                            (byte) (int) values[0], 4, false);
                                                                } catch (Exception e) {
                                                                    error = e;
                                                                    break failed;
                                                                }
                                                            }
                                                            tokenX += moneyWidth;
                                                            break token;
                                                        }
                                                        lineWidth += tokenWidth;
                                                        if (lineWidth > width) {
                                                            if (width > maxWidth) {
                                                                maxWidth = width;
                                                            }
                                                            if (top <= offsetY && offsetY < bottom) {
                                                                y += lineHeight;
                                                            }
                                                            offsetY += lineHeight;
                                                            try {
                                                                lineHeight = GameSystem.lineHeight;
                                                                lineWidth = tokenWidth;
                                                                tokenX = x;
                                                            } catch (Exception e) {
                                                                error = e;
                                                                lineWidth = tokenWidth;
                                                                tokenX = x;
                                                                break wrapFailed;
                                                            }
                                                        }
                                                        // An inline image taller than the line raises
                                                        // lineHeight, so the next line moves down by the
                                                        // image height. The newline case and the next wrap
                                                        // reset it.
                                                        if (lineHeight < tokenHeight) {
                                                            lineHeight = tokenHeight;
                                                        }
                                                        if (top <= offsetY && offsetY < bottom) {
                                                            try {
                                                                mip.drawFrame(graphics, (int) values[1], tokenX, y, 0);
                                                            } catch (Exception e) {
                                                                error = e;
                                                                break failed;
                                                            }
                                                        }
                                                        tokenX += tokenWidth;
                                                        break token;
                                                    }
                                                    // The frame is placed by its bounds. tokenX moves
                                                    // left by bound 1 before drawing and right by bound
                                                    // 3 after, adding the width in total, and the frame
                                                    // is drawn at y + lineHeight.
                                                    int animHeight = frameBottom - frameTop;
                                                    lineWidth += iconWidth;
                                                    if (lineWidth > width) {
                                                        if (width > maxWidth) {
                                                            maxWidth = width;
                                                        }
                                                        if (top <= offsetY && offsetY < bottom) {
                                                            y += lineHeight;
                                                        }
                                                        offsetY += lineHeight;
                                                        try {
                                                            lineHeight = GameSystem.lineHeight;
                                                            lineWidth = iconWidth;
                                                            tokenX = x;
                                                        } catch (Exception e) {
                                                            error = e;
                                                            break iconWrapFailed;
                                                        }
                                                    }
                                                    if (lineHeight < animHeight) {
                                                        lineHeight = animHeight;
                                                    }
                                                    try {
                                                        tokenX -= asd.bound(frame, 1);
                                                        if (top <= offsetY && offsetY < bottom) {
                                                            asd.draw(graphics, (int) values[1],
                                                                    (int) (GameSystem.currentTime & 0xfffffffL) / 100, tokenX,
                                                                    y + lineHeight, null);
                                                        }
                                                        tokenX += asd.bound(frame, 3);
                                                        break token;
                                                    } catch (Exception e) {
                                                        error = e;
                                                        break failed;
                                                    }
                                                }
                                                lineWidth += iconWidth;
                                                if (lineWidth > width) {
                                                    if (width > maxWidth) {
                                                        maxWidth = width;
                                                    }
                                                    if (top <= offsetY && offsetY < bottom) {
                                                        y += lineHeight;
                                                    }
                                                    offsetY += lineHeight;
                                                    try {
                                                        lineHeight = GameSystem.lineHeight;
                                                        lineWidth = iconWidth;
                                                        tokenX = x;
                                                    } catch (Exception e) {
                                                        error = e;
                                                        break iconWrapFailed;
                                                    }
                                                }
                                                // iconSize serves as both width and height. It
                                                // raises lineHeight when larger, and the icon is
                                                // drawn 2 px below the line top.
                                                if (lineHeight < iconWidth) {
                                                    lineHeight = iconWidth;
                                                }
                                                try {
                                                    if (top <= offsetY && offsetY < bottom) {
                                                        GameSystem.drawIcon(graphics, (int) values[0], tokenX, y + 2, 0);
                                                    }
                                                    tokenX += iconWidth;
                                                    break token;
                                                } catch (Exception e) {
                                                    error = e;
                                                    break failed;
                                                }
                                            }
                                            // After a failed wrap the token still starts a new
                                            // line at x.
                                            lineWidth = iconWidth;
                                            tokenX = x;
                                        }
                                    }
                                    logError(105, new StringBuffer(String.valueOf(s)).append(":").append(next)
                                            .append(":").append(error.toString()).toString());
                                }
                                // Whatever happened, the scan resumes after ')' with an empty run
                                // whose x is tokenX.
                                segStart = closeIndex + 1;
                                keepOutline = savedOutline;
                                keepStyle = savedStyle;
                                keepColor = savedColor;
                                segWidth = 0;
                                keepLastWidth = lastWidth;
                                savedOutline = offsetY;
                                savedStyle = maxWidth;
                                savedColor = lineWidth;
                                lastWidth = y;
                                offsetY = segStart;
                                maxWidth = tokenX;
                                break;
                            }
                            segStart = next - 1;
                            keepLastWidth = GameSystem.defaultFont.charWidth(c);
                            segWidth = keepLastWidth + 0;
                            keepOutline = savedOutline;
                            keepStyle = savedStyle;
                            keepColor = savedColor;
                            savedOutline = offsetY;
                            savedStyle = maxWidth;
                            savedColor = lineWidth + keepLastWidth;
                            lastWidth = y;
                            offsetY = next;
                            maxWidth = tokenX;
                            break;
                        }
                    // A plain character extends the run. Only its width is added here, and the
                    // whole run is drawn in one call when something ends it.
                    default:
                        keepLastWidth = GameSystem.defaultFont.charWidth(c);
                        segWidth += keepLastWidth;
                        keepOutline = savedOutline;
                        keepStyle = savedStyle;
                        savedOutline = offsetY;
                        savedStyle = maxWidth;
                        lastWidth = y;
                        offsetY = next;
                        maxWidth = segX;
                        keepColor = savedColor;
                        savedColor = lineWidth + keepLastWidth;
                        break;
                    // A '<' first draws the run. Inside <w> or </w> each attribute changes the
                    // text state: colour attributes save textColor in savedColor first, bd saves
                    // the outline style and colour, s switches the font, and the w of </w>
                    // restores the saved colour and outline and returns to the system font. After
                    // '>' a new run starts, with the line height raised back to at least the
                    // default.
                    case '<':
                        {
                            if (top <= offsetY && offsetY < bottom) {
                                drawCachedString(graphics, new String(chars, segStart, next - segStart - 1), segX, y);
                            }
                            int tokenX = segX + segWidth;
                            segWidth = 0;
                            segStart = next - 1;
                            if (next < chars.length - 2 && (chars[next] == 'w' || chars[next] == '/' && chars[next + 1] == 'w')) {
                                int closeIndex = s.indexOf(">", next);
                                if (closeIndex != -1) {
                                    // Each outer pass restarts the attribute scan one character
                                    // past next, which a skipped quoted value has moved onto the
                                    // value's closing quote.
                                    while (true) {
                                        int scan = next + 1;
                                        while (true) {
                                            if (scan >= closeIndex) {
                                                segStart = scan + 1;
                                                if (lineHeight < GameSystem.lineHeight) {
                                                    lineHeight = GameSystem.lineHeight;
                                                    keepOutline = savedOutline;
                                                    keepStyle = savedStyle;
                                                    keepColor = savedColor;
                                                    keepLastWidth = lastWidth;
                                                    savedOutline = offsetY;
                                                    savedStyle = maxWidth;
                                                    savedColor = lineWidth;
                                                    lastWidth = y;
                                                    offsetY = segStart;
                                                    maxWidth = tokenX;
                                                    break parse;
                                                }
                                                keepOutline = savedOutline;
                                                keepStyle = savedStyle;
                                                keepColor = savedColor;
                                                keepLastWidth = lastWidth;
                                                savedOutline = offsetY;
                                                savedStyle = maxWidth;
                                                savedColor = lineWidth;
                                                lastWidth = y;
                                                offsetY = segStart;
                                                maxWidth = tokenX;
                                                break parse;
                                            }
                                            switch (chars[scan]) {
                                                case ' ':
                                                    scan++;
                                                    continue;
                                                // a, n and t swap in a fixed colour after saving the
                                                // previous one. Their values are then skipped like
                                                // unknown attributes.
                                                case 'a':
                                                case 'n':
                                                case 't':
                                                    savedColor = textColor;
                                                    textColor = 3852014;
                                                    break;
                                                // bd reads one style digit, skips one separator,
                                                // then reads a hexadecimal outline colour up to the
                                                // quote. For example bd="2,ff0000" sets style 2 and
                                                // colour 0xff0000.
                                                case 'b':
                                                    scan++;
                                                    if (chars[scan] == 'd') {
                                                        int valueStart = scan + 3;
                                                        String styleText = s.substring(valueStart, valueStart + 1);
                                                        savedStyle = Basic.outlineStyle;
                                                        Basic.outlineStyle = (byte) Integer.parseInt(styleText);
                                                        int colorStart = valueStart + 2;
                                                        int quote = s.indexOf("\"", colorStart);
                                                        String colorText = s.substring(colorStart, quote);
                                                        savedOutline = Basic.outlineColor;
                                                        Basic.outlineColor = Integer.parseInt(colorText, 16);
                                                        scan = quote + 1;
                                                    }
                                                    continue;
                                                // c reads hexadecimal text from six characters past
                                                // its first letter up to the next quote into
                                                // textColor. It sets colorSet, so </w> also puts the
                                                // restored colour on the Graphics.
                                                case 'c':
                                                    {
                                                        int valueStart = scan + 6;
                                                        int quote = s.indexOf("\"", valueStart);
                                                        String colorText = s.substring(valueStart, quote);
                                                        savedColor = textColor;
                                                        textColor = Integer.parseInt(colorText, 16);
                                                        scan = quote + 1;
                                                        colorSet = 1;
                                                        continue;
                                                    }
                                                // ie does the same substitution as splitLines when
                                                // platform flag 1 is set. It reads the value even
                                                // when it does not substitute, so the scan skips it.
                                                // Values of it are skipped.
                                                case 'i':
                                                    scan++;
                                                    if (chars[scan] == 'e') {
                                                        int valueStart = scan + 3;
                                                        int quote = s.indexOf("\"", valueStart);
                                                        String value = s.substring(valueStart, quote);
                                                        scan = quote + 1;
                                                        if ((platformFlags & 1) != 0) {
                                                            int contentStart = s.indexOf(">", scan);
                                                            int contentEnd = s.indexOf("</w>", contentStart);
                                                            s = new StringBuffer(String.valueOf(s.substring(0,
                                                                    contentStart + 1))).append(value)
                                                                    .append(s.substring(contentEnd)).toString();
                                                            chars = s.toCharArray();
                                                        }
                                                        continue;
                                                    }
                                                    if (chars[scan] == 't') {
                                                        int quote = s.indexOf("\"", scan + 3);
                                                        if (quote < 0) {
                                                            quote = scan;
                                                        }
                                                        scan = quote + 1;
                                                    }
                                                    continue;
                                                // ro inserts the hero's role name after the tag's
                                                // '>' and rebuilds chars.
                                                case 'r':
                                                    scan++;
                                                    if (chars[scan] == 'o') {
                                                        scan = s.indexOf("\"", scan + 3) + 1;
                                                        String roleName = GameSystem.hero.roleName;
                                                        int contentStart = s.indexOf(">", scan);
                                                        s = new StringBuffer(String.valueOf(s.substring(0,
                                                                contentStart + 1))).append(roleName)
                                                                .append(s.substring(contentStart + 1)).toString();
                                                        chars = s.toCharArray();
                                                    }
                                                    continue;
                                                // sz sets the font size and st the style, each
                                                // parsed from its quoted number, on top of the
                                                // default font's other attribute. The font goes to
                                                // GameSystem.setFont together with the Graphics,
                                                // which is null when only measuring.
                                                case 's':
                                                    {
                                                        scan++;
                                                        Font font = GameSystem.defaultFont;
                                                        int fontStyle = GameSystem.defaultFont.getStyle();
                                                        int fontSize = GameSystem.defaultFont.getSize();
                                                        if (chars[scan] == 'z') {
                                                            int valueStart = scan + 3;
                                                            int quote = s.indexOf("\"", valueStart);
                                                            fontSize = Integer.parseInt(s.substring(valueStart, quote));
                                                            scan = quote + 1;
                                                        } else if (chars[scan] == 't') {
                                                            int valueStart = scan + 3;
                                                            int quote = s.indexOf("\"", valueStart);
                                                            fontStyle = Integer.parseInt(s.substring(valueStart, quote));
                                                            scan = quote + 1;
                                                        }
                                                        colorSet = 1;
                                                        GameSystem.setFont(graphics, Font.getFont(0, fontStyle, fontSize));
                                                        continue;
                                                    }
                                                // The w of </w> puts back the colour, style and
                                                // outline saved by the opening tag.
                                                case 'w':
                                                    scan++;
                                                    textColor = savedColor;
                                                    Basic.outlineStyle = (byte) savedStyle;
                                                    Basic.outlineColor = savedOutline;
                                                    if (colorSet != 0 && graphics != null) {
                                                        graphics.setColor(textColor);
                                                    }
                                                    GameSystem.setFont(graphics, GameSystem.systemFont);
                                                    continue;
                                                default:
                                                    break;
                                            }
                                            // Unhandled letters, as well as a, n and t, skip to
                                            // the quote found four characters on. With no quote
                                            // the scan just moves on by one.
                                            next = s.indexOf("\"", scan + 4);
                                            if (next < 0) {
                                                next = scan;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            // A '<' that does not open a tag is a plain character and starts a new
                            // run at tokenX.
                            keepLastWidth = GameSystem.defaultFont.charWidth(c);
                            segWidth = keepLastWidth + 0;
                            keepOutline = savedOutline;
                            keepStyle = savedStyle;
                            keepColor = savedColor;
                            savedOutline = offsetY;
                            savedStyle = maxWidth;
                            savedColor = lineWidth + keepLastWidth;
                            lastWidth = y;
                            offsetY = next;
                            maxWidth = tokenX;
                            break;
                        }
                }
                // Character overflow. The run up to the overflowing character is drawn, the widest
                // width becomes width and y moves down when the line was visible. The overflowing
                // character then starts the new line at x with its own width, as in the splitLines
                // example.
                if (savedColor > width) {
                    if (width > savedStyle) {
                        savedStyle = width;
                    }
                    if (offsetY > segStart) {
                        if (top <= savedOutline && savedOutline < bottom) {
                            drawCachedString(graphics, s.substring(segStart, offsetY - 1), maxWidth, lastWidth);
                        }
                        segStart = offsetY - 1;
                    }
                    y = top <= savedOutline && savedOutline < bottom ? lastWidth + lineHeight : lastWidth;
                    int newOffset = savedOutline + lineHeight;
                    lineHeight = GameSystem.lineHeight;
                    lastWidth = keepLastWidth;
                    maxWidth = savedStyle;
                    lineWidth = keepLastWidth;
                    savedOutline = keepOutline;
                    savedStyle = keepStyle;
                    savedColor = keepColor;
                    pos = offsetY;
                    segWidth = keepLastWidth;
                    segX = x;
                    offsetY = newOffset;
                    continue;
                }
                // No overflow: the shifted values go back to their own variables and the scan
                // moves to the next position.
                lineWidth = savedColor;
                y = lastWidth;
                savedColor = keepColor;
                lastWidth = keepLastWidth;
                segX = maxWidth;
                maxWidth = savedStyle;
                savedStyle = keepStyle;
                pos = offsetY;
                offsetY = savedOutline;
                savedOutline = keepOutline;
            }
            int result;
            // The last run is drawn if it is visible. The height is the last line's offset plus
            // its line height, which an image may have raised.
            if (pos != segStart) {
                if (pos - segStart > 0 && top <= offsetY && offsetY < bottom) {
                    drawCachedString(graphics, new String(chars, segStart, pos - segStart), segX, y);
                }
                result = offsetY + lineHeight;
            } else {
                result = offsetY + lineHeight;
            }
            // The widest line is the larger of the finished lines and the last one, and it goes
            // into the high 16 bits. Example: height 48 and widest 130 pack as (130 << 16) | 48 =
            // 8519728. Widths and heights must stay below 65536 to survive the packing.
            if (lineWidth <= maxWidth) {
                lineWidth = maxWidth;
            }
            if (graphics != null) {
                graphics.setColor(originalColor);
            }
            return result & 0xffff | lineWidth << 16;
        }
        return 0;
    }

    /**
     * Draws text in a box of the given height in a fixed colour. Text that fits is drawn once.
     * Otherwise only visibleLines lines starting at line are drawn. With autoScroll, line advances
     * after each scrollDelay, waits one more delay at the last page and then returns to 0. Arrow
     * frame 57 marks more text above (TOP|RIGHT) and below (BOTTOM|RIGHT). The caller must store
     * the returned line and pass it back.
     */
    public static int drawScrollingText(Graphics graphics, String s, int line, int x, int y, int width, int height, boolean autoScroll, int anchor, int color,
            byte style, int outline) {
        int textHeight = textHeight(s, width);
        // visibleLines rounds down, so a partial line at the bottom is never drawn. Example:
        // height 50 with lineHeight 16 gives 3 lines (48 px).
        int visibleLines = height / GameSystem.lineHeight;
        textColor = 16773793;
        outlineStyle = 0;
        outlineColor = 0;
        if (textHeight <= height) {
            layoutText(graphics, s, x, y, width, 0, 0, anchor);
        } else {
            layoutText(graphics, s, x, y, width, line * GameSystem.lineHeight, visibleLines * GameSystem.lineHeight, anchor);
            if ((anchor & 8) != 0) {
                x -= width;
            } else if ((anchor & 1) != 0) {
                x -= width >> 1;
            }
            if ((anchor & 0x20) != 0) {
                y -= height;
            } else if ((anchor & 2) != 0) {
                y -= height >> 1;
            }
            int totalLines = textHeight / GameSystem.lineHeight;
            if (autoScroll) {
                if (line == 0 && scrollTime == 0L) {
                    scrollTime = GameSystem.currentTime + scrollDelay;
                } else if (GameSystem.currentTime >= scrollTime) {
                    if (line != totalLines - visibleLines) {
                        line++;
                        scrollTime = GameSystem.currentTime + scrollDelay;
                    } else if (GameSystem.currentTime - scrollTime >= scrollDelay) {
                        line = 0;
                        scrollTime = GameSystem.currentTime + scrollDelay;
                    }
                }
                if (line > 0) {
                    GameSystem.uiImages.drawFrameTransformed(graphics, 57, x + width, y, 24, 0);
                }
                // At the last page only the up arrow is drawn.
                if (line >= totalLines - visibleLines) {
                    return line;
                }
            }
            // The down arrow is frame 57 with transform 2 and anchor BOTTOM|RIGHT (40), 5 px above
            // the box's lower edge. Without autoScroll it is always drawn.
            GameSystem.uiImages.drawFrameTransformed(graphics, 57, x + width, y + height - 5, 40, 2);
        }
        return line;
    }

    /**
     * Uses the Graphics' current colour, TOP|LEFT anchoring (20) and no outline.
     */
    public static int drawMarquee(Graphics graphics, String s, int x, int y, int state, int width, boolean scroll) {
        return drawMarqueeStyled(graphics, s, x, y, state, width, scroll, 20, graphics.getColor(), (byte) 0, 0);
    }

    /**
     * Draws a single line clipped to width. The returned state carries the scroll offset
     * and, in the sign bit, the scroll direction.
     */
    public static int drawMarqueeStyled(Graphics graphics, String s, int x, int y, int state, int width, boolean scroll, int anchor, int color, byte style,
            int outline) {
        // Text that fits is drawn normally, and state comes back unchanged.
        int textWidth = textWidth(s);
        textColor = color;
        Basic.outlineStyle = style;
        outlineColor = 0;
        if (textWidth > width) {
            int backward = 0;
            // state packs the scroll offset in bits 0 to 30 and the backward direction in bit 31.
            // Bit 30 marks a negative offset, and setting bit 31 again restores the
            // two's-complement value. Example: offset −3 is stored moving forward as 0x7ffffffd
            // and read back as −3.
            if (state < 0) {
                backward = 1;
            }
            int offset;
            if ((0x40000000 & state) != 0) {
                offset = 0x80000000 | state;
            } else {
                offset = 0x7fffffff & state;
            }
            // The clip is narrowed to the overlap of the current clip and the one-line box, and
            // restored right after the text is drawn.
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            int clipRight = clipX + clipWidth;
            int clipBottom = clipY + clipHeight;
            if ((anchor & 8) != 0) {
                x -= width;
            } else if ((anchor & 1) != 0) {
                x -= width >> 1;
            }
            if ((anchor & 0x20) != 0) {
                y -= GameSystem.lineHeight;
            } else if ((anchor & 2) != 0) {
                y -= GameSystem.lineHeight >> 1;
            }
            int right = x + width;
            int bottom = GameSystem.lineHeight + y;
            int left;
            if (clipX > x) {
                left = clipX;
            } else {
                left = x;
            }
            int top;
            if (clipY > y) {
                top = clipY;
            } else {
                top = y;
            }
            graphics.setClip(left, top, (clipRight >= right ? right : clipRight) - left, (clipBottom >= bottom ? bottom : clipBottom) - top);
            // Scrolling moves 3 px every fourth frame and turns round 10 px beyond either end.
            // Example: 200 px of text in a 150 px box scrolls forward until the offset reaches 60,
            // then back until it reaches −10.
            if (scroll) {
                layoutText(graphics, s, x - offset, y, textWidth, 0, 0, 20);
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                if ((GameSystem.frameCount & 3) == 0) {
                    if (backward != 0) {
                        offset -= 3;
                    } else {
                        offset += 3;
                    }
                }
                if (offset >= textWidth - width + 10) {
                    backward = 1;
                } else if (offset <= -10) {
                    backward = 0;
                }
            } else {
                // Without scrolling, the text is cut to leave room for "..." plus 3 px and limited
                // to one visible line. The dots are drawn at the right edge after the clip has
                // been restored.
                int ellipsisWidth = textWidth("...") + 3;
                layoutText(graphics, s, x, y, width - ellipsisWidth, 0, GameSystem.lineHeight, 20);
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                layoutText(graphics, "...", x + width - ellipsisWidth, y, 0, 0, 0, 20);
            }
            if (backward != 0) {
                state = offset | 0x80000000;
            } else {
                state = offset & 0x7fffffff;
            }
        } else {
            layoutText(graphics, s, x, y, width, 0, 0, anchor);
        }
        return state;
    }

    /**
     * Draws a number with image digits; returns its width. A null graphics only measures.
     */
    public static int drawNumber(Graphics graphics, String s, short style, int x, int y, int anchor) {
        MIP images;
        // style is the base frame index of a symbol set in the number images. Style 21 selects the
        // UI image set at base 102 instead. When paintFlag is set or the number images are not
        // loaded, styles below 70 fall back to 122 (below 50) or 99.
        if (style != 21) {
            images = GameSystem.numberImages;
            if ((paintFlag != 0 || images.frames[0] == null) && style < 70) {
                if (style < 50) {
                    style = 122;
                } else {
                    style = 99;
                }
            }
        } else {
            images = GameSystem.uiImages;
            style = 102;
        }
        // If the base frame is absent, nothing is drawn and 0 is returned.
        if (images.frames[style] != null) {
            // All digits use the base frame's width less 1 px, so neighbouring digits overlap by a
            // pixel; other symbols use their own frame widths. Example: 10 px digit frames make
            // "123" 27 px wide.
            int digitWidth = images.frames[style].getWidth() - 1;
            int digitHeight = images.frames[style].getHeight();
            int total = 0;
            int index = s.length();
            while (--index >= 0) {
                int symbol = symbolIndex(s.charAt(index));
                // Characters without a symbol are measured as GameSystem.spaceWidth, but drawn as
                // font text and advanced by the font's character width.
                if (symbol < 0) {
                    total += GameSystem.spaceWidth;
                    continue;
                }
                if (symbol < 10) {
                    total += digitWidth;
                    continue;
                }
                total += images.frames[symbol + style].getWidth();
            }
            if (graphics == null) {
                return total;
            }
            // Horizontal anchors use the measured total. Vertical ones use the base frame height,
            // with VCENTER tested before BOTTOM.
            if ((anchor & 8) != 0) {
                x -= total;
            } else if ((anchor & 1) != 0) {
                x -= total >> 1;
            }
            int drawY;
            if ((anchor & 2) != 0) {
                drawY = y - (digitHeight >> 1);
            } else if ((anchor & 0x20) != 0) {
                drawY = y - digitHeight;
            } else {
                drawY = y;
            }
            for (int k = 0; k < s.length(); k++) {
                int symbol = symbolIndex(s.charAt(k));
                if (symbol >= 0) {
                    // '-' (17) and ',' (20) are drawn 3 px lower, and '+' (16) 1 px lower, than
                    // the other symbols.
                    if (symbol != 17 && symbol != 20) {
                        if (symbol == 16) {
                            images.drawFrame(graphics, style + symbol, x, drawY + 1, 0);
                        } else {
                            images.drawFrame(graphics, style + symbol, x, drawY, 0);
                        }
                    } else {
                        images.drawFrame(graphics, style + symbol, x, drawY + 3, 0);
                    }
                    if (symbol < 10) {
                        x += digitWidth;
                    } else {
                        x += images.frames[style + symbol].getWidth();
                    }
                } else {
                    drawTextAnchored(graphics, new StringBuffer().append(s.charAt(k)).toString(), x, y, 0, anchor);
                    x += GameSystem.defaultFont.charWidth(s.charAt(k));
                }
            }
            return total;
        }
        return 0;
    }

    /**
     * Reads n2 bytes big-endian starting at index n. Example: {0x01, 0x02} with n2 2 gives 258.
     * With four bytes all 32 bits are filled, so a first byte of 0x80 or more gives a negative
     * result.
     */
    public static int readInt(byte[] array, int n, int n2) {
        int n5 = 0;
        for (int i = n2 - 1 << 3; i >= 0; i -= 8) {
            n5 |= (array[n] & 0xFF) << i;
            ++n;
        }
        return n5;
    }

    /**
     * Walks the tree built by buildHuffmanTable one input bit at a time, taking the least
     * significant bit of each byte first as deflate packs them. A 0 bit follows the child index in
     * the node's high 16 bits and a 1 bit the one in its low 16 bits, until a node with the sign
     * bit set gives the symbol in its low 16 bits. It shares m_srcBit and m_srcByte with readBits,
     * so the two can be interleaved.
     */
    private static int decodeSymbol(byte[] bs, int[] huffmanTable) {
        int node = huffmanTable[0];
        while (node >= 0) {
            if (m_srcBit == 0) {
                m_srcByte = bs[m_srcPos++] & 0xff;
            }
            if ((m_srcByte & 1 << m_srcBit) == 0) {
                node = huffmanTable[node >> 16];
            } else {
                node = huffmanTable[node & 0xffff];
            }
            m_srcBit = m_srcBit + 1 & 7;
        }
        return node & 0xffff;
    }

    /**
     * Passes the time through GameSystem.clock when one is set; otherwise the value is returned as
     * given.
     */
    public static long adjustTime(long n) {
        if (GameSystem.clock != null) {
            return GameSystem.clock.adjust(n);
        }
        return n;
    }

    /**
     * Formats a number of seconds. Formats 0 and 2 list days, hours, minutes and seconds with unit
     * labels, starting at the first nonzero unit and using at most parts units; format 0 has
     * shorter hour and minute labels and none for seconds. Example: 3725 with format 2 and parts 3
     * gives 1 hour, 2 minutes, 5 seconds, and with parts 2 only hours and minutes. Formats 1, 3
     * and 4 start from a zero-padded H:M:S with hours not wrapped at 24. Any other format gives an
     * empty string.
     */
    public static String formatDuration(int time, byte format, int parts) {
        String s = "";
        if (format == 0 || format == 2) {
            int seconds = time % 60;
            int minutes = time / 60 % 60;
            int hours = time / 60 / 60 % 24;
            int days = time / 60 / 60 / 24;
            if (days != 0 && parts > 0) {
                s = new StringBuffer(String.valueOf(s)).append(days).append("天").toString();
                --parts;
            }
            if (format == 0) {
                if ((days != 0 || hours != 0) && parts > 0) {
                    s = new StringBuffer(String.valueOf(s)).append(hours).append("时").toString();
                    --parts;
                }
                if ((days != 0 || hours != 0 || minutes != 0) && parts > 0) {
                    s = new StringBuffer(String.valueOf(s)).append(minutes).append("分").toString();
                    --parts;
                }
                if (parts > 0) {
                    s = new StringBuffer(String.valueOf(s)).append(seconds).toString();
                }
            } else {
                if ((days != 0 || hours != 0) && parts > 0) {
                    s = new StringBuffer(String.valueOf(s)).append(hours).append("小时").toString();
                    --parts;
                }
                if ((days != 0 || hours != 0 || minutes != 0) && parts > 0) {
                    s = new StringBuffer(String.valueOf(s)).append(minutes).append("分钟").toString();
                    --parts;
                }
                if (parts > 0) {
                    s = new StringBuffer(String.valueOf(s)).append(seconds).append("秒").toString();
                }
            }
        } else if (format == 1 || format == 3 || format == 4) {
            int seconds = time % 60;
            int totalMinutes = time / 60;
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;
            if (hours < 10) {
                s = new StringBuffer(String.valueOf(s)).append("0").append(hours).append(":").toString();
            } else {
                s = new StringBuffer(String.valueOf(s)).append(hours).append(":").toString();
            }
            if (minutes < 10) {
                s = new StringBuffer(String.valueOf(s)).append("0").append(minutes).append(":").toString();
            } else {
                s = new StringBuffer(String.valueOf(s)).append(minutes).append(":").toString();
            }
            if (seconds < 10) {
                s = new StringBuffer(String.valueOf(s)).append("0").append(seconds).toString();
            } else {
                s = new StringBuffer(String.valueOf(s)).append(seconds).toString();
            }
            // 3725 stays "01:02:05" in format 4, becomes "1:2" in format 1 and becomes labelled
            // hours and minutes in format 3.
            if (format == 1) {
                s = new StringBuffer().append(hours).append(":").append(minutes).toString();
            } else if (format != 4) {
                s = new StringBuffer().append(hours).append("时").append(minutes).append("分").toString();
            }
        }
        return s;
    }

    /**
     * Replaces every occurrence. The search resumes after the inserted replacement, so a
     * replacement that contains the target is not scanned again. Example: "aXbX" with "X" and "YY"
     * gives "aYYbYY". Null text gives null.
     */
    public static String replace(String text, String target, String replacement) {
        String result;
        if (text == null) {
            result = null;
        } else {
            result = text;
            for (int i = result.indexOf(target); i >= 0; i = result.indexOf(target, i + replacement.length())) {
                result = new StringBuffer(String.valueOf(result.substring(0, i))).append(replacement).append(result.substring(i + target.length())).toString();
            }
        }
        return result;
    }

    /**
     * date counts days with 31-day months and 12-month years: year × 372 + (month − 1) × 31 + day.
     * A remainder of 0 means the 31st of the previous month, wrapping to December of the year
     * before. Example: 372 decodes as year 1, month 1, day 0, which becomes "0/12/31" in format 0;
     * 31 becomes "0/1/31". Format 1 adds unit labels, and any other format gives "month.day".
     */
    public static String formatDate(short date, byte format) {
        int year = date / 31 / 12;
        int month = date / 31 % 12 + 1;
        int day = date % 31;
        if (day == 0) {
            day = 31;
            month += 10;
            if ((month = month % 12 + 1) == 12) {
                --year;
            }
        }
        if (format == 0) {
            return new StringBuffer().append(year).append("/").append(month).append("/").append(day).toString();
        }
        if (format == 1) {
            return new StringBuffer().append(year).append("年").append(month).append("月").append(day).append("日").toString();
        }
        return new StringBuffer().append(month).append(".").append(day).toString();
    }

    /**
     * Lists up to maxLength bytes as signed decimals, each preceded by a comma, followed by "..."
     * when more bytes remain. Example: {1, -2, 3} with maxLength 2 gives ",1,-2...".
     */
    public static String bytesToString(byte[] data, int maxLength) {
        int len = -1;
        if (data != null) {
            len = data.length;
            if (len > maxLength) {
                len = maxLength;
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; ++i) {
            sb.append(new StringBuffer(",").append(data[i]).toString());
        }
        if (len == maxLength && data.length > maxLength) {
            sb.append("...");
        }
        return sb.toString();
    }

    /**
     * Each call updates GameSystem.errorInfo. The error is also stored as UTF-8 "code|text" in
     * record store 3, unless the code is 108 or the code equals the previous call's and the text
     * equals the last stored text. Type 3 overwrites record 1, so only the latest stored error
     * survives.
     */
    public static synchronized void logError(int error, String data) {
        if (error != 108 && (error != GameSystem.lastErrorCode || !data.equals(GameSystem.lastErrorText))) {
            GameSystem.lastErrorText = data;

            byte[] bString = toUtf8(new StringBuffer(String.valueOf(error)).append("|")
                    .append(data).toString());

            saveRecord(bString, 0, (byte) 3);
        }

        // The text kept in errorInfo is cut to 450 characters and prefixed with ",heroId:ms since
        // start:", using hero id 0 before a hero exists. When a map is loaded, ';' and
        // MAP.mapSeven go in front.
        GameSystem.lastErrorCode = error;
        if (data.length() > 450) {
            data = data.substring(0, 450);
        }

        GameSystem.errorInfo = new StringBuffer().append(',').append(GameSystem.hero == null ? 0 : GameSystem.hero.id).append(':')
                .append(System.currentTimeMillis() - SwordMIDlet.startTime).append(':')
                .append(data).toString();

        if (GameSystem.currentMap != null) {
            GameSystem.errorInfo = new StringBuffer().append(';').append(MAP.mapSeven)
                    .append(GameSystem.errorInfo).toString();
        }
    }

    /**
     * Writes the low n2 bytes of n big-endian into array starting at val; higher bytes are
     * dropped. Example: 258 with n2 2 at index 0 writes {0x01, 0x02}.
     */
    public static void writeNumber(long n, int n2, byte[] array, int val) {
        int i = val + n2;
        while (--n2 >= 0) {
            --i;
            array[i] = (byte) n;
            n >>>= 8;
        }
    }

    /**
     * Blocks until exactly n bytes have been read into b from off, looping because read may return
     * fewer. End of stream or any I/O failure is rethrown unchecked through sneakyThrow.
     */
    public static void readFully(InputStream inputStream, byte[] b, int off, int n) {
        try {
            while (n > 0) {
                int read = inputStream.read(b, off, n);
                if (read < 0) {
                    throw new Exception("end of Stream");
                }
                n -= read;
                off += read;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Draws a 6 px bar: the background, a fill scaled by value/max, then the border, which
     * drawRect makes width + 1 px wide. An optional cursor animation is drawn at the end of the
     * fill. Nothing is drawn when max is 0 or less, which avoids dividing by zero. Example: width
     * 100, value 30 and max 120 fill 25 px.
     */
    public static void drawProgressBar(Graphics graphics, int x, int y, int width, int backColor, int borderColor, int fillColor, int icon, int value, int max) {
        if (max > 0) {
            graphics.setColor(backColor);
            graphics.fillRect(x, y, width, 6);
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, width * value / max, 6);
            graphics.setColor(borderColor);
            graphics.drawRect(x, y, width, 6);
            if (icon >= 0) {
                GameSystem.cursorAnimation.drawAnimation(graphics, icon, GameSystem.frameCount, x + width * value / max, y, null);
            }
        }
    }

    /**
     * Draws a string; when caching is on, the rendered text is kept as an image with
     * the background made transparent.
     */
    private static void drawCachedString(Graphics graphics, String s, int x, int y) {
        // Empty strings draw nothing. Without caching (cacheFlag 0 or no cache) the text is drawn
        // directly in the current style.
        if (!"".equals(s)) {
            // Cached images are keyed by text, outline style, RGB color and outline color.
            if (cacheFlag != 0 && GameSystem.textCache != null) {
                int color = textColor & 0xffffff;
                int outline = Basic.outlineColor;
                Image image = (Image) GameSystem.textCache.get(new StringBuffer(String.valueOf(s))
                        .append(outlineStyle).append(",").append(color).append(",").append(outline).toString());
                if (image == null) {
                    // The image is enlarged by outlineStyle pixels in each direction, for example
                    // 2 for an outline, leaving room for the offset drawing of drawStyledString.
                    int width = GameSystem.defaultFont.stringWidth(s) + outlineStyle;
                    int height = GameSystem.defaultFont.getHeight() + outlineStyle;
                    // Cost is width × height × unitScale / 16, since unitScale holds sixteenths
                    // of a byte per pixel. Example: 60 × 14 px at unitScale 32 reserves 1680. If
                    // the cache refuses, the text is drawn directly.
                    if (width <= 0 || !GameSystem.textCache.hasRoom(width * height * MIP.unitScale >> 4)) {
                        drawStyledString(graphics, s, x, y, color, outlineStyle, outline);
                        return;
                    }
                    int upper;
                    int lower;
                    int middle;
                    int background;
                    // The background is chosen from brightness so that text and outline pixels can
                    // be told from it by the blue channel alone. With brightness 0 the match is
                    // exact on the top five blue bits. With a positive brightness a band of blue
                    // values around the background is cleared, which also removes faint edge
                    // pixels. A negative brightness leaves image null, and the text is drawn
                    // directly.
                    if (brightness == 0) {
                        if (outlineStyle != 0 && color != outline) {
                            if ((color & 0xf8) != 0 && (outline & 0xf8) != 0) {
                                upper = 0;
                                lower = 0;
                                middle = 0;
                                background = 0;
                            } else if (255 != (color & 0xff) && 255 != (outline & 0xff)) {
                                upper = 0;
                                lower = 0;
                                middle = 0;
                                background = 16777215;
                            } else {
                                upper = 0;
                                lower = 0;
                                middle = 0;
                                background = 16777088;
                            }
                        } else if ((color & 0xff) < 128) {
                            upper = 0;
                            lower = 0;
                            middle = 0;
                            background = 16777215;
                        } else {
                            upper = 0;
                            lower = 0;
                            middle = 0;
                            background = 0;
                        }
                    } else if (brightness > 0) {
                        // With an outline, the band lies around the midpoint of the two blues and
                        // widens toward each in proportion to brightness/128. Example: text blue
                        // 200, outline blue 0 and brightness 64 give middle 100, upper 150 and
                        // lower 50, so blues 50 to 150 are cleared, including the background's
                        // 100.
                        if (outlineStyle != 0 && (color & 0xff) != (outline & 0xff)) {
                            middle = (color & 0xff) + (outline & 0xff) >> 1;
                            background = middle | 0xffff00 & outline;
                            if ((color & 0xff) > (outline & 0xff)) {
                                upper = (((color & 0xff) - middle) * brightness >> 7) + middle;
                                lower = middle - ((middle - (outline & 0xff)) * brightness >> 7);
                            } else {
                                upper = (((outline & 0xff) - middle) * brightness >> 7) + middle;
                                lower = middle - ((middle - (color & 0xff)) * brightness >> 7);
                            }
                        } else {
                            // Without an outline the background is 50 blue steps below the text,
                            // or above it when the text's blue is 50 or less. Example: blue 200
                            // with brightness 64 puts the background at 150 and clears every blue
                            // up to 175, keeping the text's 200.
                            middle = color & 0xff;
                            if (middle > 50) {
                                upper = (brightness * 50 >> 7) + middle - 50;
                                lower = 0;
                                background = middle - 50 | 0xffff00 & color;
                            } else {
                                lower = middle + 50 - (brightness * 50 >> 7);
                                upper = 255;
                                background = middle + 50 | 0xffff00 & color;
                            }
                        }
                    } else {
                        upper = 0;
                        lower = 0;
                        middle = 0;
                        background = 0;
                    }
                    if (brightness >= 0) {
                        // The string is drawn on an opaque canvas filled with the background and
                        // then read back as ARGB pixels.
                        Image canvas = Image.createImage(width, height);
                        Graphics canvasGraphics = canvas.getGraphics();
                        canvasGraphics.setFont(GameSystem.defaultFont);
                        canvasGraphics.setColor(background);
                        canvasGraphics.fillRect(0, 0, width, height);
                        if (outlineStyle == 0) {
                            drawStyledString(canvasGraphics, s, 0, 0, color, outlineStyle, outline);
                        }
                        drawStyledString(canvasGraphics, s, 0, 0, color, outlineStyle, outline);
                        int[] pixels = new int[canvas.getHeight() * canvas.getWidth()];
                        canvas.getRGB(pixels, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
                        if (brightness == 0) {
                            int key = background & 0xf8;
                            for (int k = pixels.length - 1; k >= 0; k--) {
                                if ((pixels[k] & 0xf8) == key) {
                                    // 16777215 is 0x00ffffff. Its zero alpha byte makes the pixel
                                    // fully transparent once the array becomes an image with
                                    // processAlpha true.
                                    pixels[k] = 16777215;
                                }
                            }
                        } else if (outlineStyle == 0) {
                            if (middle > 50) {
                                for (int k = pixels.length - 1; k >= 0; k--) {
                                    if ((pixels[k] & 0xff) <= upper) {
                                        pixels[k] = 16777215;
                                    }
                                }
                            } else {
                                for (int k = pixels.length - 1; k >= 0; k--) {
                                    if ((pixels[k] & 0xff) >= lower) {
                                        pixels[k] = 16777215;
                                    }
                                }
                            }
                        } else {
                            for (int k = pixels.length - 1; k >= 0; k--) {
                                int blue = pixels[k] & 0xff;
                                if (blue >= lower && blue <= upper) {
                                    pixels[k] = 16777215;
                                }
                            }
                        }
                        image = Image.createRGBImage(pixels, canvas.getWidth(), canvas.getHeight(), true);
                    }
                    int keyColor = color & 0xffffff;
                    if (image == null) {
                        drawStyledString(graphics, s, x, y, keyColor, outlineStyle, outline);
                        return;
                    }
                    // The key built here equals the lookup key above, because keyColor is the same
                    // masked colour.
                    GameSystem.textCache.put(new StringBuffer(String.valueOf(s)).append(outlineStyle).append(",").append(keyColor).append(",").append(outline)
                            .toString(), image, (byte) ((outlineStyle << 1) - 10));
                }
                // Anchor 0 places the cached image's top-left corner at x, y, the same point the
                // direct draws use.
                graphics.drawImage(image, x, y, 0);
            } else {
                drawStyledString(graphics, s, x, y, textColor, outlineStyle, Basic.outlineColor);
            }
        }
    }

    /**
     * Style 1 draws a shadow, 2 an outline and 3 an outline with a shaded gradient.
     */
    public static void drawStyledString(Graphics graphics, String s, int x, int y, int color, int style, int outline) {
        int previousColor = graphics.getColor();
        // Style 2 draws the outline colour at the four neighbours of the point one pixel right and
        // down, then the text at that point, so an outlined string sits 1 px lower-right than a
        // plain one.
        if (style == 2) {
            graphics.setColor(outline);
            x++;
            y++;
            graphics.drawString(s, x - 1, y, 20);
            graphics.drawString(s, x + 1, y, 20);
            graphics.drawString(s, x, y - 1, 20);
            graphics.drawString(s, x, y + 1, 20);
            graphics.setColor(color);
            graphics.drawString(s, x, y, 20);
        } else if (style == 3) {
            graphics.setColor(outline);
            int drawX = x + 1;
            int drawY = y + 1;
            graphics.drawString(s, drawX - 1, drawY, 20);
            graphics.drawString(s, drawX + 1, drawY, 20);
            graphics.drawString(s, drawX, drawY - 1, 20);
            graphics.drawString(s, drawX, drawY + 1, 20);
            graphics.setColor(color);
            graphics.drawString(s, drawX, drawY, 20);
            // Style 3 then redraws the top third in the colour halved per channel; masking with
            // 0xfefefe first stops bits crossing between channels. The bottom third is redrawn
            // with the top bit of each halved channel set, and the middle keeps the full colour.
            // Example: 0xff8040 gives 0x7f4020 and 0xffc0a0. The clip ends set to the whole
            // screen, not the caller's clip.
            int band = GameSystem.defaultFont.getHeight() / 3;
            int darker = (0xfefefe & color) >> 1;
            graphics.setClip(drawX, drawY, GameSystem.screenWidth, band);
            graphics.setColor(darker);
            graphics.drawString(s, drawX, drawY, 20);
            graphics.setClip(drawX, (band << 1) + drawY, GameSystem.screenWidth, GameSystem.screenHeight);
            graphics.setColor(0x808080 | darker);
            graphics.drawString(s, drawX, drawY, 20);
            graphics.setClip(0, 0, GameSystem.screenWidth, GameSystem.screenHeight);
        } else {
            // Style 1 adds a shadow 1 px right and down in the outline colour; any other style
            // draws plain text. The Graphics colour is restored at the end.
            if (style == 1) {
                graphics.setColor(outline);
                graphics.drawString(s, x + 1, y + 1, 20);
            }
            graphics.setColor(color);
            graphics.drawString(s, x, y, 20);
        }
        graphics.setColor(previousColor);
    }

    /**
     * getProperty and openUrl rely on GameSystem.midlet, so this must run before either of them.
     */
    public static void setMidlet(MIDlet gameMIDlet) {
        GameSystem.midlet = gameMIDlet;
        GameSystem.appInfo = gameMIDlet.getHost();
    }

    /**
     * Writes data into the record store of the given type. Type 1 appends the entries
     * to the stored record and adds up the entry counts.
     */
    public static void saveRecord(byte[] data, int offset, byte type) {
        try {
            // Each store is named by Const.screenKeys[type] and created on demand, and only record
            // 1 is used. Every exception is caught here, so a failed save is not reported to the
            // caller.
            RecordStore store = RecordStore.openRecordStore(Const.screenKeys[type], true);
            int length = data.length - offset;
            saved: {
                retry: {
                    byte[] merged;
                    try {
                        if (store.getNumRecords() == 0) {
                            store.addRecord(data, offset, length);
                            break saved;
                        }
                        if (type != 1) {
                            store.setRecord(1, data, offset, length);
                            break saved;
                        }
                        // Merge for type 1. A record is an 8-byte header, a 2-byte big-endian
                        // entry count at offset 8 and entries from offset 10. The new header
                        // replaces the old one, the counts are added and the new entries are
                        // appended after the old. Example: 3 stored entries plus 2 new ones give a
                        // count of 5. An existing record of 10 bytes or less is simply
                        // overwritten.
                        byte[] existing = store.getRecord(1);
                        if (existing == null || existing.length <= 10) {
                            store.setRecord(1, data, offset, length);
                            break saved;
                        }
                        int oldCount = readInt(existing, 8, 2);
                        int newCount = readInt(data, offset + 8, 2);
                        System.arraycopy(data, offset, existing, 0, 8);
                        writeNumber(oldCount + newCount, 2, existing, 8);
                        length = length + existing.length - 10;
                        merged = new byte[length];
                        System.arraycopy(existing, 0, merged, 0, existing.length);
                        System.arraycopy(data, offset + 10, merged, existing.length, data.length - offset - 10);
                    } catch (Exception e) {
                        break retry;
                    }
                    try {
                        length = merged.length;
                    } catch (Exception e) {
                        data = merged;
                        break retry;
                    }
                    try {
                        store.setRecord(1, merged, 0, length);
                        break saved;
                    } catch (Exception e) {
                        offset = 0;
                        data = merged;
                    }
                }
                // After a failure the resource manager is asked to free the record size plus 100
                // bytes, and the write is tried once more, using the merged bytes when they were
                // built.
                if (GameSystem.resources != null) {
                    ResourceManager.release(length + 100, false);
                }
                try {
                    if (store.getNumRecords() == 0) {
                        store.addRecord(data, offset, length);
                    } else {
                        store.setRecord(1, data, offset, length);
                    }
                } catch (Exception e) {}
            }
            store.closeRecordStore();
        } catch (Exception e) {}
    }

    /**
     * The comparisons are strict, so rectangles that only share an edge do not intersect; for
     * example (0,0,10,10) and (10,0,20,10) give false.
     */
    public static boolean intersects(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
        return left1 < right2 && right1 > left2 && top1 < bottom2 && bottom1 > top2;
    }

    /**
     * Builds an 8-byte block. It holds the low 31 bits of the current time as 4 big-endian bytes,
     * then one timing byte (loadTime, 0xff when above 255, or fillTime when loadTime is below 5),
     * brightness, a fixed 17 and Const.byteTable[1].
     */
    public static byte[] deviceInfo() {
        byte[] bs = new byte[8];
        writeNumber(System.currentTimeMillis() & 0x7fffffffL, 4, bs, 0);
        if (loadTime > 255) {
            bs[4] = -1;
        } else if (loadTime < 5) {
            bs[4] = (byte) fillTime;
        } else {
            bs[4] = (byte) loadTime;
        }
        bs[5] = brightness;
        bs[6] = 17;
        bs[7] = Const.byteTable[1];
        return bs;
    }

    /**
     * Returns record 1 of the store for type. The result is null when the store does not exist (it
     * is not created here) or cannot be read, and the store is closed either way.
     */
    public static byte[] loadRecord(byte type) {
        RecordStore store = null;
        byte[] bs;
        try {
            store = RecordStore.openRecordStore(Const.screenKeys[type], false);
            bs = store.getRecord(1);
            store.closeRecordStore();
        } catch (Exception e) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e2) {}
            }
            bs = null;
        }
        return bs;
    }

    /**
     * Allocates count bytes and fills them big-endian through writeNumber, so higher bytes of
     * value are dropped.
     */
    public static byte[] toBytes(long value, int count) {
        byte[] bs = new byte[count];
        writeNumber(value, count, bs, 0);
        return bs;
    }

    /**
     * Reads count code lengths through the code-length tree. Symbols 0 to 15 are lengths, 16
     * repeats the previous length 3 to 6 times (2 extra bits), 17 writes 3 to 10 zeros (3 bits)
     * and 18 writes 11 to 138 zeros (7 bits). After 17 or 18 the previous length becomes 0.
     * Example: 8 followed by 16 with extra bits 1 gives five 8s.
     */
    private static byte[] readCodeLengths(byte[] bs, int[] huffmanTable, int count) {
        byte[] lengths = new byte[count];
        int previous = 0;
        int filled = 0;
        while (filled < count) {
            int code = decodeSymbol(bs, huffmanTable);
            int end;
            if (code >= 16) {
                int repeat;
                if (code == 16) {
                    repeat = readBits(bs, 2) + 3;
                    code = previous;
                    end = filled;
                } else {
                    repeat = code == 17 ? readBits(bs, 3) + 3 : readBits(bs, 7) + 11;
                    end = filled;
                    code = 0;
                }
                // repeat counts down to 0, writing one entry per pass.
                while (true) {
                    int remaining = repeat - 1;
                    if (repeat <= 0) {
                        break;
                    }
                    lengths[end] = (byte) code;
                    end++;
                    repeat = remaining;
                }
            } else {
                end = filled + 1;
                lengths[filled] = (byte) code;
            }
            filled = end;
            previous = code;
        }
        return lengths;
    }

    /**
     * Tunes cache sizes and limits to the measured device memory and speed.
     */
    public static void applySettings() {
        // unitScale takes the measured sixteenths of a byte per pixel used by the text cache
        // cost.
        MIP.unitScale = Basic.unitCount;
        short memory = memoryKb;
        byte units = Basic.unitCount;
        // Four memory tiers; the middle two scale with the kilobytes above their lower bound.
        // Example: 1536 KB gives extra 512, a resource limit of (512 + 25000) << 3 = 204096, image
        // memory 666560, map memory 22024, map cache 7048 and 10 objects.
        if (memoryKb < 1024) {
            ResourceManager.setMemoryLimit(25000);
            GameSystem.maxSprites = 128;
            GameSystem.maxEffects = 64;
            GameSystem.imageMemory = 600000;
            GameSystem.soundMemory = 4000;
            GameSystem.mapMemory = 21000;
            MAP.cacheSize = 5000;
            ObjectList.maxObjects = 5;
        } else if (memoryKb < 2048) {
            int extra = memoryKb - 1024;
            ResourceManager.setMemoryLimit(extra + 25000 << 3);
            GameSystem.maxSprites = 150;
            GameSystem.maxEffects = 70;
            GameSystem.imageMemory = 600000 + extra * 130;
            GameSystem.soundMemory = 4000;
            GameSystem.mapMemory = extra * 2 + 21000;
            MAP.cacheSize = extra * 4 + 5000;
            ObjectList.maxObjects = 10;
        } else if (memoryKb < 4096) {
            int extra = memoryKb - 2048;
            ResourceManager.setMemoryLimit(extra * 100 + 32000);
            GameSystem.maxSprites = 256;
            GameSystem.maxEffects = 128;
            GameSystem.imageMemory = 760000 + extra * 160;
            GameSystem.soundMemory = 6000;
            GameSystem.mapMemory = extra * 10 + 22000;
            MAP.cacheSize = 100000;
            // One more object is allowed per 128 KB above 2048, so 3072 KB allows 18.
            ObjectList.maxObjects = (extra >> 7) + 10;
        } else {
            ResourceManager.setMemoryLimit(512000);
            GameSystem.maxSprites = 384;
            GameSystem.maxEffects = 256;
            GameSystem.imageMemory = memoryKb * 300;
            GameSystem.soundMemory = 10000;
            GameSystem.mapMemory = 50000;
            MAP.cacheSize = 500000;
            ObjectList.maxObjects = 200;
        }
        // Slow image draws cap the object count: 5 when fillTime is above 110, 10 when it is above
        // 75.
        if (fillTime > 110 && ObjectList.maxObjects > 5) {
            ObjectList.maxObjects = 5;
        } else if (fillTime > 75 && ObjectList.maxObjects > 10) {
            ObjectList.maxObjects = 10;
        }
        NPC.updateInterval = 1;
        // The text cache is created only when caching is enabled. It gets (memoryKb + 1500) × 10
        // as its second argument, for example 35480 for 2048 KB.
        if (cacheFlag == 0) {
            GameSystem.textCache = null;
        } else {
            (GameSystem.textCache = new Cache(40, (memoryKb + 1500) * 10, (byte) 2)).setMode((byte) 1);
        }
        MIP.pixelFormat = indexFlag;
        // A fast device gets Hero.moveDelay of 600. Example: loadTime 5 and fillTime 10 give 50 +
        // 5 + 10 = 65, which is under 90.
        if (loadTime * fillTime + loadTime + fillTime < 90) {
            Hero.moveDelay = 600;
        }
        // A MIDlet-Version such as "2.1.7" is split into the bytes {2, 1, 7} in
        // GameSystem.versionNumbers. A missing property leaves the numbers untouched and only sets
        // a default string. Parse failures are ignored.
        try {
            if ((GameSystem.version = getProperty("MIDlet-Version")) != null) {
                int dot = GameSystem.version.indexOf(".", 0);
                if (dot > 0) {
                    GameSystem.versionNumbers[0] = (byte) Integer.parseInt(GameSystem.version.substring(0, dot));
                    dot++;
                    int secondDot = GameSystem.version.indexOf(".", dot);
                    if (secondDot > 0) {
                        GameSystem.versionNumbers[1] = (byte) Integer.parseInt(GameSystem.version.substring(dot, secondDot));
                        GameSystem.versionNumbers[2] = (byte) Integer.parseInt(GameSystem.version.substring(secondDot + 1));
                    }
                }
            } else {
                GameSystem.version = "1.4.0";
            }
        } catch (Exception e) {}
    }

    /**
     * Probes for a class by name. Only ClassNotFoundException counts as absent; other errors from
     * loading the class propagate to the caller.
     */
    private static boolean classExists(String s) {
        boolean forName = false;
        try {
            Class.forName(s);
            forName = true;
        } catch (ClassNotFoundException e) {
        }
        return forName;
    }

    /**
     * Inflates gzip data; returns null when the header is not gzip/deflate.
     */
    public static byte[] gunzip(byte[] bs, int offset, int length) {
        // Resets the shared bit reader. Every read in this method goes through m_srcPos, so the
        // input must start with the gzip header at offset.
        m_srcPos = offset;
        m_srcBit = 0;
        m_srcByte = 0;
        byte[] out;
        // readBits returns the first two bytes low byte first, so 35615 (0x8b1f) stands for the
        // gzip magic bytes 1f 8b. The next byte must be 8, the deflate method.
        if (readBits(bs, 16) == 35615 && readBits(bs, 8) == 8) {
            int flags = readBits(bs, 8);
            // Skips the 4-byte modification time and the extra-flags and OS bytes, then each
            // optional header field the flag bits announce. Flag 4 is an extra field with a 2-byte
            // length, 8 a zero-terminated file name, 0x10 a zero-terminated comment and 2 a 2-byte
            // header CRC.
            m_srcPos += 6;
            if ((flags & 4) != 0) {
                m_srcPos += readBits(bs, 16);
            }
            if ((flags & 8) != 0) {
                while (bs[m_srcPos++] != 0) {}
            }
            if ((flags & 0x10) != 0) {
                while (bs[m_srcPos++] != 0) {}
            }
            if ((flags & 2) != 0) {
                m_srcPos += 2;
            }
            int dataStart = m_srcPos;
            // The output size comes from the last 4 bytes of the input, little endian, and is read
            // before decoding starts. It is rejected when negative or above 1032 times the input
            // length. Example: 1000 input bytes allow at most 1032000 output bytes.
            m_srcPos = offset + length - 4;
            int outSize = readBits(bs, 16) | readBits(bs, 16) << 16;
            if (outSize < 0 || outSize > (long) length * 1032L) {
                return null;
            }
            out = new byte[outSize];
            int outPos = 0;
            m_srcPos = dataStart;
            int lastBlock;
            // Blocks follow until one has its final bit set. Type 0 is stored, type 2 dynamic, and
            // any other nonzero type takes the fixed tables.
            do {
                lastBlock = readBits(bs, 1);
                int blockType = readBits(bs, 2);
                if (blockType != 0) {
                    int[] literalTable;
                    int[] distanceTable;
                    if (blockType == 2) {
                        // The dynamic header gives 5 bits for literal codes beyond 257, 5 for
                        // distance codes beyond 1 and 4 for code-length codes beyond 4. Then come
                        // 3 bits per code-length code, in l_orders order.
                        int literalCount = readBits(bs, 5) + 257;
                        int distanceCount = readBits(bs, 5) + 1;
                        int codeCount = readBits(bs, 4) + 4;
                        byte[] codeLengths = new byte[19];
                        for (int k = 0; k < codeCount; k++) {
                            codeLengths[l_orders[k]] = (byte) readBits(bs, 3);
                        }
                        int[] codeTable = buildHuffmanTable(codeLengths, 18);
                        byte[] literalLengths = readCodeLengths(bs, codeTable, literalCount);
                        // Trees are built only over the symbols present: each count, reduced by
                        // one, is the highest symbol index passed to buildHuffmanTable.
                        literalCount--;
                        literalTable = buildHuffmanTable(literalLengths, literalCount);
                        byte[] distanceLengths = readCodeLengths(bs, codeTable, distanceCount);
                        distanceCount--;
                        distanceTable = buildHuffmanTable(distanceLengths, distanceCount);
                    } else {
                        byte[] fixedLengths = new byte[288];
                        for (int k = 0; k < 144; k++) {
                            fixedLengths[k] = 8;
                        }
                        for (int k = 144; k < 256; k++) {
                            fixedLengths[k] = 9;
                        }
                        for (int k = 256; k < 280; k++) {
                            fixedLengths[k] = 7;
                        }
                        for (int k = 280; k < 288; k++) {
                            fixedLengths[k] = 8;
                        }
                        literalTable = buildHuffmanTable(fixedLengths, 287);
                        byte[] fixedDistances = new byte[32];
                        for (int k = 0; k < fixedDistances.length; k++) {
                            fixedDistances[k] = 5;
                        }
                        distanceTable = buildHuffmanTable(fixedDistances, 31);
                    }
                    // Symbols below 256 are literal bytes and 256 ends the block. A symbol above
                    // 256 is a length, followed by a distance code.
                    while (true) {
                        int symbol = decodeSymbol(bs, literalTable);
                        if (symbol == 256) {
                            break;
                        }
                        if (symbol > 256) {
                            symbol -= 257;
                            int copyLength = l_lengthBase[symbol];
                            int lengthBits = l_extraBits[symbol];
                            if (lengthBits > 0) {
                                copyLength += readBits(bs, lengthBits);
                            }
                            int distanceCode = decodeSymbol(bs, distanceTable);
                            int distance = l_distBase[distanceCode];
                            int distanceBits = l_distExtraBits[distanceCode];
                            if (distanceBits > 0) {
                                distance += readBits(bs, distanceBits);
                            }
                            // A back-reference that reaches before the start of the output or past
                            // its declared size makes the whole result null, and so does a literal
                            // beyond the end.
                            if (distance > outPos || copyLength > out.length - outPos) {
                                return null;
                            }
                            // Overlapping copies are done in chunks. Each arraycopy copies
                            // distance bytes that already exist, after which twice as many are
                            // available. Example: distance 1 and length 5 copy 1 byte, then 2,
                            // then the last 2.
                            int from = outPos - distance;
                            for (; distance < copyLength; copyLength -= distance, distance <<= 1) {
                                System.arraycopy(out, from, out, outPos, distance);
                                outPos += distance;
                            }
                            System.arraycopy(out, from, out, outPos, copyLength);
                            outPos += copyLength;
                            continue;
                        }
                        if (outPos >= out.length) {
                            return null;
                        }
                        out[outPos] = (byte) symbol;
                        outPos++;
                    }
                } else {
                    // Stored blocks start on a byte boundary: clearing the bit position drops the
                    // rest of the current byte, which m_srcPos has already passed. LEN is read,
                    // and its complement is skipped.
                    m_srcBit = 0;
                    int storedLength = readBits(bs, 16);
                    readBits(bs, 16);
                    if (storedLength > out.length - outPos || storedLength > bs.length - m_srcPos) {
                        return null;
                    }
                    System.arraycopy(bs, m_srcPos, out, outPos, storedLength);
                    m_srcPos += storedLength;
                    outPos += storedLength;
                }
            } while (lastBlock == 0);
        } else {
            out = null;
        }
        return out;
    }

    /**
     * Uses GameSystem.clock when one is set, otherwise systemTime.
     */
    public static long now() {
        if (GameSystem.clock != null) {
            return GameSystem.clock.now();
        }
        return systemTime();
    }

    /**
     * value is a fixed-point number with scale units per 1, and the fraction is zero-padded to the
     * digit count of scale − 1. Example: 1205 with scale 100 gives "12.05%", 1234 gives "12.34%",
     * and 5 with scale 1000 gives "0.005%".
     */
    public static String formatPercent(int value, int scale) {
        int whole = value / scale;
        int fraction = value - whole * scale;
        StringBuffer sb = new StringBuffer();
        for (int digit = scale / 10; fraction < digit && digit > 1; digit /= 10) {
            sb.append('0');
        }
        return new StringBuffer(String.valueOf(whole)).append(".").append(sb.toString()).append(fraction).append('%').toString();
    }

    /**
     * Converts UTF-16 bytes (big endian after a FE FF mark, little endian otherwise) to a string.
     */
    public static String unicodeToString(byte[] bs, int offset, int length) {
        String s = null;
        if (bs != null) {
            // A length of -1 takes the rest of the array. The output buffer of twice the input
            // length covers the worst case of 3 UTF-8 bytes per 2-byte unit plus the terminator.
            if (length == -1) {
                length = bs.length - offset;
            }
            if (length != 0) {
                byte[] utf8 = new byte[length << 1];
                int charCount = length >> 1;
                int afterFirst = offset + 1;
                int out;
                decoded: {
                    int src;
                    // After FE FF, units are read high byte first. The two leading bytes count as
                    // one unit, so charCount − 1 units follow, and an odd final byte is ignored.
                    if (bs[offset] == -2) {
                        src = afterFirst + 1;
                        if (bs[afterFirst] == -1) {
                            int remaining = charCount - 1;
                            out = 0;
                            while (remaining > 0) {
                                int nextOut;
                                // Each unit becomes 1, 2 or 3 UTF-8 bytes by range: below 0x80,
                                // below 0x800, or otherwise three. Example: 00 E9 becomes C3 A9.
                                if (bs[src] == 0 && (bs[src + 1] & 0x80) == 0) {
                                    nextOut = out + 1;
                                    utf8[out] = bs[src + 1];
                                } else if ((bs[src] & 0xf8) == 0) {
                                    int second = out + 1;
                                    utf8[out] = (byte) (bs[src] << 2 & 0x1c | 0xc0 | bs[src + 1] >> 6 & 3);
                                    nextOut = second + 1;
                                    utf8[second] = (byte) (bs[src + 1] & 0x3f | 0x80);
                                } else {
                                    int second = out + 1;
                                    utf8[out] = (byte) (bs[src] >> 4 & 0xf | 0xe0);
                                    int third = second + 1;
                                    utf8[second] = (byte) (bs[src] << 2 & 0x3c | 0x80 | bs[src + 1] >> 6 & 3);
                                    nextOut = third + 1;
                                    utf8[third] = (byte) (bs[src + 1] & 0x3f | 0x80);
                                }
                                src += 2;
                                remaining--;
                                out = nextOut;
                            }
                            utf8[out] = 0;
                            break decoded;
                        }
                    } else {
                        // When the first byte is not FE, the first two bytes are skipped and each
                        // unit is read low byte first.
                        src = afterFirst;
                    }
                    int remaining = charCount - 1;
                    int index = src + 1;
                    out = 0;
                    while (remaining > 0) {
                        int nextOut;
                        if (bs[index + 1] == 0) {
                            nextOut = out + 1;
                            utf8[out] = bs[index];
                        } else if ((bs[index + 1] & 0xf8) == 0) {
                            int second = out + 1;
                            utf8[out] = (byte) (bs[index + 1] << 2 & 0x1c | 0xc0 | bs[index] >> 6 & 3);
                            nextOut = second + 1;
                            utf8[second] = (byte) (bs[index] & 0x3f | 0x80);
                        } else {
                            int second = out + 1;
                            utf8[out] = (byte) (bs[index + 1] >> 4 & 0xf | 0xe0);
                            int third = second + 1;
                            utf8[second] = (byte) (bs[index + 1] << 2 & 0x3c | 0x80 | bs[index] >> 6 & 3);
                            nextOut = third + 1;
                            utf8[third] = (byte) (bs[index] & 0x3f | 0x80);
                        }
                        index += 2;
                        remaining--;
                        out = nextOut;
                    }
                    // The zero written after the data is not part of the length passed to
                    // utf8String.
                    utf8[out] = 0;
                }
                try {
                    s = utf8String(utf8, 0, out);
                } catch (Exception e) {}
            }
        }
        return s;
    }

    /**
     * Returns false only when platformRequest throws. A null url does nothing and still returns
     * true.
     */
    public static boolean openUrl(String url) {
        if (url != null) {
            boolean opened = false;
            try {
                GameSystem.midlet.platformRequest(url);
            } catch (Exception e) {
                return opened;
            }
        }
        return true;
    }

    /**
     * Builds a deflate canonical Huffman tree from code lengths for symbols 0 to maxSymbol. Codes
     * of each length are numbered in symbol order: nextCode[bits] = (nextCode[bits − 1] + number
     * of codes of length bits − 1) << 1. Example: lengths {2, 1, 3, 3} give symbol 1 code 0,
     * symbol 0 code 10, and symbols 2 and 3 codes 110 and 111.
     */
    private static int[] buildHuffmanTable(byte[] lengths, int maxSymbol) {
        int[] counts = new int[17];
        for (int k = 0; k < lengths.length; k++) {
            counts[lengths[k]]++;
        }
        counts[0] = 0;
        int[] nextCode = new int[17];
        int code = 0;
        for (int bits = 1; bits <= 16; bits++) {
            code = code + counts[bits - 1] << 1;
            nextCode[bits] = code;
        }
        // Nodes are ints. An internal node keeps its 0-child index in the high 16 bits and its
        // 1-child in the low 16, where 0 means no child yet; index 0 is the root and is never a
        // child. A leaf is 0x80000000 | symbol. The array has room for 2 × maxSymbol + 16 nodes.
        int[] tree = new int[(maxSymbol << 1) + 16];
        int nextNode = 1;
        for (int symbol = 0; symbol <= maxSymbol; symbol++) {
            int bit = lengths[symbol];
            if (bit != 0) {
                int value = nextCode[bit]++;
                bit--;
                int node = 0;
                // Each code is inserted from its most significant bit, reusing existing children
                // and taking nextNode for new ones. In the reuse branch nextNode briefly carries
                // the child index into node, while following keeps the free-slot counter.
                while (bit >= 0) {
                    int following;
                    if ((1 << bit & value) == 0) {
                        int child = tree[node] >> 16;
                        if (child == 0) {
                            tree[node] |= nextNode << 16;
                            following = nextNode + 1;
                        } else {
                            following = nextNode;
                            nextNode = child;
                        }
                    } else {
                        int child = tree[node] & 0xffff;
                        if (child == 0) {
                            tree[node] |= nextNode;
                            following = nextNode + 1;
                        } else {
                            following = nextNode;
                            nextNode = child;
                        }
                    }
                    bit--;
                    node = nextNode;
                    nextNode = following;
                }
                tree[node] = 0x80000000 | symbol;
            }
        }
        return tree;
    }

    /**
     * Returns count bits, least significant first, possibly across bytes: the rest of the current
     * byte gives the low bits and further bytes are ORed in above them. Example: a 16-bit read of
     * 1f 8b at a byte boundary gives 0x8b1f. A new byte is loaded only when m_srcBit is 0, so
     * after a read ends on a byte boundary the byte just used is not read again.
     */
    private static int readBits(byte[] bs, int count) {
        int value;
        if (m_srcBit == 0) {
            value = bs[m_srcPos++] & 0xff;
            m_srcByte = value;
        } else {
            value = m_srcByte >> m_srcBit;
        }
        for (int shift = 8 - m_srcBit; shift < count; shift += 8) {
            m_srcByte = bs[m_srcPos++] & 0xff;
            value |= m_srcByte << shift;
        }
        m_srcBit = m_srcBit + count & 7;
        return (1 << count) - 1 & value;
    }

    /**
     * Platform flag 4, set by benchmark when the emulator class exists, makes the time come from a
     * Date; otherwise it is System.currentTimeMillis.
     */
    public static long systemTime() {
        if ((Basic.platformFlags & 0x4) != 0x0) {
            return new Date().getTime();
        }
        return System.currentTimeMillis();
    }

    /**
     * System properties take precedence; otherwise the application property of GameSystem.midlet
     * is used, so that must already be set.
     */
    public static String getProperty(String s) {
        String systemProperty = System.getProperty(s);
        if (systemProperty == null) {
            systemProperty = GameSystem.midlet.getAppProperty(s);
        }
        return systemProperty;
    }

    /**
     * An offset of -1 decodes the whole array and ignores length.
     */
    public static String utf8String(byte[] bytes, int offset, int length) throws UnsupportedEncodingException {
        String s;
        if (offset == -1) {
            s = new String(bytes, "UTF-8");
        } else {
            s = new String(bytes, offset, length, "UTF-8");
        }
        return s;
    }

    /**
     * Stores the screen in landscape order whichever way the sizes are given, with the longer side
     * as the width. Example: 240 and 320 give width 320, height 240, halves 160 and 120, halfView
     * 160, viewRange 200, 6 hero columns ((320 − 40) / 42) and a bottom bar at 169. The existing
     * back buffer is released first.
     */
    public static void setScreenSize(int shorter, int longer) {
        if (GameSystem.backBuffer != null) {
            GameSystem.backBuffer.release();
        }
        if (shorter >= longer) {
            int swap = longer;
            longer = shorter;
            shorter = swap;
        }
        GameSystem.screenWidth = (short) longer;
        GameSystem.screenHeight = (short) shorter;
        GameSystem.halfWidth = (short) (longer >> 1);
        GameSystem.halfHeight = (short) (shorter >> 1);
        // halfView is half the longer side, and viewRange adds a 40 px margin to it.
        ObjectList.viewRange = (ObjectList.halfView = (shorter <= longer ? longer : shorter) >> 1) + 40;
        SpecialEffect.screenWidth = GameSystem.screenWidth;
        SpecialEffect.screenHeight = GameSystem.screenHeight;
        if (GameSystem.hero != null) {
            GameSystem.hero.columns = (GameSystem.screenWidth - 40) / 42;
        }
        MIP.clipWidth = GameSystem.screenWidth;
        // Screens narrower than 450 put the bottom bar 71 px above the bottom edge, wider ones 50
        // px; the clip height is the full screen height either way.
        if (GameSystem.screenWidth < 450) {
            GameSystem.bottomBarY = GameSystem.screenHeight - 71;
            MIP.clipHeight = GameSystem.screenHeight;
        } else {
            GameSystem.bottomBarY = GameSystem.screenHeight - 50;
            MIP.clipHeight = GameSystem.screenHeight;
        }
    }

    /**
     * Indexes up to 5 come from Const.colorPalette; larger ones give 0xffffff.
     */
    public static int colorOf(int index) {
        return index <= 5 ? Const.colorPalette[index] : 16777215;
    }

    /**
     * Returns an integer from min to max inclusive. Random.nextInt() % range can be negative, so
     * the range is added back in that case. Example: min 3 and max 7 give a range of 5, remainders
     * −4 to 4 and results 3 to 7.
     */
    public static int randomInt(int min, int max) {
        int value = random.nextInt() % (max - min + 1);
        if (value < 0) {
            value += max - min + 1;
        }
        return value + min;
    }

    /**
     * Plain single-line text with no wrap width is one line high without being measured; anything
     * else is measured by layoutText (low 16 bits). Null gives 0.
     */
    public static int textHeight(String s, int width) {
        return s != null
                ? width <= 0 && s.indexOf(10) < 0 && s.indexOf("<w") < 0 && s.indexOf(37) < 0 ? GameSystem.lineHeight
                : layoutText(null, s, 0, 0, width, 65535, 0, 0) & 0xffff : 0;
    }

    /**
     * Evaluates an encoded condition. The low 12 bits of the result hold the length read,
     * the bits above hold the failure flags and the sign bit is set when it is not met.
     */
    public static int checkCondition(byte[] bs, int offset) {
        boolean met = true;
        int failMask = 0;
        int result;
        // Null or empty data returns 0, meaning met with length 0. The first byte, read at offset,
        // is the condition type; pos then walks its operands, and end marks the byte after them.
        if (bs != null && bs.length != 0) {
            int pos = offset + 1;
            int end;
            switch (bs[offset]) {
                // Type 1 groups conditions. A mode byte (1 requires all, any other value any one)
                // and a count byte are followed by the sub-conditions. Each child consumes the
                // length its result reports and adds its failure flags, and a count of 0 is met.
                // Example: mode 1 with a type-9 and a type-12 child of 2 bytes each has length 3 +
                // 2 + 2 = 7.
                case 1:
                    {
                        int countPos = pos + 1;
                        byte mode = bs[pos];
                        pos = countPos + 1;
                        int count = bs[countPos] & 0xff;
                        if (count > 0) {
                            met = mode == 1;
                            failMask = 0;
                            while (count > 0) {
                                int sub = checkCondition(bs, pos);
                                pos += 0x7fffffff & sub & 0xfff;
                                count--;
                                met = mode == 1 ? met && sub >= 0 : met || sub >= 0;
                                failMask = (0x7fffffff & sub) >> 12 | failMask;
                            }
                            end = pos;
                            break;
                        }
                        end = pos;
                        break;
                    }
                case 2:
                    {
                        // Type 2 has a 4-byte item id and a 2-byte quantity. The quantities in
                        // every slot of the item's bag that holds the same id are added up and
                        // must reach the quantity. Failure flag 4.
                        int itemId = readInt(bs, pos, 4);
                        pos += 4;
                        Item item = GameSystem.hero.findItem(itemId, -1);
                        int needed = readInt(bs, pos, 2);
                        end = pos + 2;
                        if (item != null) {
                            int total = 0;
                            for (int k = 0; k < GameSystem.hero.itemSlots[item.bagIndex].length; k++) {
                                Item other = GameSystem.hero.itemSlots[item.bagIndex][k];
                                if (other != null && other.itemId == item.itemId) {
                                    total += other.quantity;
                                }
                            }
                            if (total < needed) {
                                met = false;
                            }
                        } else {
                            met = false;
                        }
                        if (!met) {
                            failMask = 4;
                        }
                        break;
                    }
                case 3:
                    {
                        // Types 3, 7 and 13 only skip a count byte plus count × 2 bytes, and are
                        // always met.
                        int count = bs[pos] & 0xff;
                        end = pos + 1;
                        while (count > 0) {
                            count--;
                            end += 2;
                        }
                        break;
                    }
                case 4:
                    {
                        // Type 4 has a count byte, read signed so values above 127 check nothing,
                        // followed by 2-byte skill ids, all of which the hero must have. Failure
                        // flag 16.
                        int count = bs[pos];
                        met = true;
                        end = pos + 1;
                        for (; count > 0; count--) {
                            int id = readInt(bs, end, 2);
                            end += 2;
                            if (GameSystem.hero.indexOfSkill(id) == -1) {
                                met = false;
                            }
                        }
                        if (!met) {
                            failMask = 16;
                        }
                        break;
                    }
                case 5:
                case 6:
                    {
                        // Types 5 and 6 have a compare byte, an attribute byte and a 4-byte value.
                        // Compare 1 needs the attribute to be at least the value, 2 at most the
                        // value and 3 equal; any other compare byte is met. Failure flag 32.
                        int attributePos = pos + 1;
                        byte compare = bs[pos];
                        int valuePos = attributePos + 1;
                        int attribute = bs[attributePos] & 0xff;
                        long value = readInt(bs, valuePos, 4);
                        pos = valuePos + 4;
                        boolean passed = compare == 1 ? value <= GameSystem.hero.getAttribute(attribute) : true;
                        if (compare == 2) {
                            passed = value >= GameSystem.hero.getAttribute(attribute);
                        }
                        if (compare == 3) {
                            if (value != GameSystem.hero.getAttribute(attribute)) {
                                met = false;
                            }
                        } else {
                            met = passed;
                        }
                        if (!met) {
                            failMask = 32;
                            end = pos;
                            break;
                        }
                        end = pos;
                        break;
                    }
                case 7:
                    {
                        int count = bs[pos] & 0xff;
                        end = pos + 1;
                        while (count > 0) {
                            count--;
                            end += 2;
                        }
                        break;
                    }
                case 8:
                    {
                        // Type 8 has a compare byte, an attribute byte and a percent byte. The
                        // value is that percentage of the attribute itself, compared with the
                        // attribute as in types 5 and 6. Example: attribute 200 at 50 percent
                        // gives 100, which meets compare 1. Failure flag 256.
                        int attributePos = pos + 1;
                        byte compare = bs[pos];
                        int percentPos = attributePos + 1;
                        int attribute = bs[attributePos] & 0xff;
                        pos = percentPos + 1;
                        int percent = bs[percentPos] & 0xff;
                        long value = GameSystem.hero.getAttribute(attribute) * percent / 100L;
                        boolean passed = compare == 1 ? value <= GameSystem.hero.getAttribute(attribute) : true;
                        if (compare == 2) {
                            passed = value >= GameSystem.hero.getAttribute(attribute);
                        }
                        if (compare == 3) {
                            if (value != GameSystem.hero.getAttribute(attribute)) {
                                met = false;
                            }
                        } else {
                            met = passed;
                        }
                        if (!met) {
                            failMask = 256;
                            end = pos;
                            break;
                        }
                        end = pos;
                        break;
                    }
                case 9:
                    // Type 9: the hero's faction must equal the next byte. Failure flag 512.
                    end = pos + 1;
                    if (bs[pos] != GameSystem.hero.faction) {
                        met = false;
                    }
                    if (!met) {
                        failMask = 512;
                    }
                    break;
                // Type 10 skips 4 bytes and is always met.
                case 10:
                    end = pos + 4;
                    break;
                case 11:
                    {
                        // Type 11 has a count byte of 2-byte task ids, each of which the hero must
                        // have. Failure flag 2048.
                        int count = bs[pos] & 0xff;
                        end = pos + 1;
                        met = true;
                        for (int k = 0; k < count; k++) {
                            int id = readInt(bs, end, 2);
                            end += 2;
                            if (GameSystem.hero.getTask(id) == null) {
                                met = false;
                            }
                        }
                        if (!met) {
                            failMask = 2048;
                        }
                        break;
                    }
                case 12:
                    // Type 12: a byte of 1 requires the hero's state flag to be set, and any other
                    // value requires it clear. Failure flag 4096.
                    end = pos + 1;
                    if (bs[pos] == 1) {
                        met = GameSystem.hero.stateFlag;
                    } else if (GameSystem.hero.stateFlag) {
                        met = false;
                    }
                    if (!met) {
                        failMask = 4096;
                    }
                    break;
                case 13:
                    {
                        int count = bs[pos] & 0xff;
                        end = pos + 1;
                        while (count > 0) {
                            count--;
                            end += 2;
                        }
                        break;
                    }
                case 14:
                    {
                        // Type 14: 0 requires no union, a positive level requires a union of at
                        // least that level, and a negative byte is always met. Failure flag 16384.
                        end = pos + 1;
                        byte level = bs[pos];
                        if (level == 0) {
                            if (GameSystem.hero.union != null) {
                                met = false;
                            }
                        } else if (level > 0 && (GameSystem.hero.union == null || GameSystem.hero.union.level < level)) {
                            met = false;
                        }
                        if (!met) {
                            failMask = 16384;
                        }
                        break;
                    }
                // Unknown types are met and take only their type byte.
                default:
                    end = pos;
                    break;
            }
            // Example: a failed type 9 at offset 0 yields 2 | 512 << 12 | 0x80000000 = 0x80200002.
            // A length must stay below 4096 to fit the low 12 bits.
            result = end - offset | failMask << 12;
            if (!met) {
                result |= 0x80000000;
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Always the plain system clock, unlike now, which may use GameSystem.clock.
     */
    public static long millis() {
        return System.currentTimeMillis();
    }

    /**
     * The same big-endian read as readInt, into a long, for up to 8 bytes. Example: the eight
     * bytes 00 00 00 00 00 00 01 00 give 256.
     */
    public static long readLong(byte[] array, int n, int n2) {
        long n3 = 0L;
        for (int i = n2 - 1 << 3; i >= 0; i -= 8) {
            n3 |= (array[n] & 0xFFL) << i;
            ++n;
        }
        return n3;
    }

    /**
     * Null gives null. If UTF-8 is unsupported, the platform default encoding is used instead.
     */
    public static byte[] toUtf8(String s) {
        byte[] array;
        try {
            array = s == null ? null : s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            array = s.getBytes();
        }
        return array;
    }

    /**
     * Reads record store 4 in exactly the order saveSettings writes it, so a field added to one
     * must be added to the other at the same place. Returns false when the record is absent or too
     * short. Otherwise it returns true only when the loaded storedFlag is 0.
     */
    public static boolean loadSettings() {
        DataInputStream dataInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try
        {
            byte[] data = loadRecord((byte) 4);
            byteArrayInputStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(byteArrayInputStream);

            memoryKb = dataInputStream.readShort();
            loadTime = dataInputStream.readShort();
            drawTime = dataInputStream.readShort();
            fillTime = dataInputStream.readShort();
            unitCount = dataInputStream.readByte();
            brightness = dataInputStream.readByte();
            platformFlags = dataInputStream.readByte();
            totalPlayTime = dataInputStream.readLong();
            lastLoginTime = dataInputStream.readLong();
            networkFlags = dataInputStream.readByte();
            // Bit 0 of optionFlags is the remember-login setting handed to NetWorkManager.
            NetWorkManager.rememberLogin = ((optionFlags = dataInputStream.readByte()) & 1) != 0;

            classFlag = dataInputStream.readByte();
            intFlag = dataInputStream.readByte();
            cacheFlag = dataInputStream.readByte();
            indexFlag = dataInputStream.readByte();
            readFlag = dataInputStream.readByte();
            lengthFlag = dataInputStream.readByte();
            paintFlag = dataInputStream.readByte();
            // canvasText mirrors lastLoginName and thisText mirrors countText.
            canvasText = lastLoginName = dataInputStream.readUTF();
            lastLoginServer = dataInputStream.readUTF();
            thisText = countText = dataInputStream.readUTF();
            closeText = dataInputStream.readUTF();
            storedFlag = dataInputStream.readByte();
            ioFlag = dataInputStream.readByte();
            newFlag = dataInputStream.readByte();
            mpSpinnerIndex = dataInputStream.readByte();
            mpPercent = dataInputStream.readByte();
            objectFlag = dataInputStream.readByte();
            medQuality = dataInputStream.readByte();
            cureHpSlot = dataInputStream.readByte();
            catchFlag = dataInputStream.readByte();
            int length = 0;
            // The server list is optional: a record that ends here means no list. Entries are read
            // from the last index down, matching the order saveSettings writes them.
            if (dataInputStream.available() > 0) {
                length = dataInputStream.readByte();
            }
            if (length == 0) {
                NetWorkManager.serverList = null;
            } else {
                NetWorkManager.serverList = new String[length];
                while (--length >= 0) {
                    NetWorkManager.serverList[length] = dataInputStream.readUTF();
                }
            }

            byteArrayInputStream.close();
            dataInputStream.close();
        }
        catch (Exception e) {
            return false;
        }
        finally {
            try
            {
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            }
            catch (Exception e) {
                return false;
            }
        }
        return storedFlag == 0;
    }

    /**
     * Drops the first character of name, so "/logo.png" opens "logo.png" from
     * SwordMIDlet.instance.assets. Returns null when the stream cannot be opened.
     */
    public static InputStream openResource(String name) {
        InputStream inputStream = null;
        try {
            inputStream = SwordMIDlet.instance.assets.open(name.substring(1));
        } catch (Exception e) {
        }
        return inputStream;
    }

    /**
     * Measures memory, timing and font rendering of the device and derives the settings flags.
     */
    public static void benchmark() {
        storedFlag = 0;

        // Memory: up to 30 blocks of 256 KB are allocated until allocation fails. The kilobytes
        // that succeeded become memoryKb (at most 7680), and the blocks are then released.
        // Example: 12 successful blocks give 3072.
        int length = 0;
        try {
            SwordMIDlet.dataChunks = new byte[30][];
            length = 0;
            for (int length1 = SwordMIDlet.dataChunks.length; --length1 >= 0; length += 262144) {
                SwordMIDlet.dataChunks[length1] = new byte[262144];
            }
        } catch (Throwable t) {
        }
        memoryKb = (short) (length >> 10);
        SwordMIDlet.dataChunks = null;
        // loadTime is the milliseconds a 50000-step countdown on the public static spinCount
        // takes.
        long currentTimeMillis = System.currentTimeMillis();
        spinCount = 50000;
        while (spinCount > 0) {
            --spinCount;
        }
        loadTime = (short) (System.currentTimeMillis() - currentTimeMillis);
        Runtime runtime = Runtime.getRuntime();
        System.gc();
        long totalMemory = runtime.totalMemory() - runtime.freeMemory();
        // unitCount is the heap growth from decoding the logo, in sixteenths of a byte per pixel,
        // clamped to 17..32; it stays 16 if the logo cannot be loaded. Example: 6400 bytes for a
        // 40 × 40 image give 64, clamped to 32.
        unitCount = 16;
        try {
            Image logo = Image.createImage("/logo.png");
            System.gc();
            int n = (int) ((runtime.totalMemory() - runtime.freeMemory() - totalMemory << 4) / (logo.getHeight() * logo.getWidth()));
            if (n > 32) {
                n = 32;
            } else if (n < 17) {
                n = 17;
            }
            unitCount = (byte) n;
        } catch (Exception ex2) {
        }
        Image createImage2 = Image.createImage(240, 100);
        Graphics graphics = createImage2.getGraphics();
        // drawTime measures 51 string draws into an off-screen image.
        long currentTimeMillis2 = System.currentTimeMillis();
        graphics.setColor(255);
        for (int n = 50; n >= 0; n--) {
            graphics.drawString("\u661f\u6cb3\u4e92\u52a8", n, n, 0);
        }
        drawTime = (short) (System.currentTimeMillis() - currentTimeMillis2);

        // fillTime measures 101 draws of a 100 × 45 image built from those pixels with
        // processAlpha true. Three of its pixels are set to 0x80000000, which is alpha 0x80 with
        // black colour.
        int[] array3 = new int[4500];
        createImage2.getRGB(array3, 0, 100, 0, 0, 100, 45);
        array3[0] = Integer.MIN_VALUE;
        array3[100] = Integer.MIN_VALUE;
        array3[150] = Integer.MIN_VALUE;
        Image f2 = Image.createRGBImage(array3, 100, 45, true);
        currentTimeMillis2 = System.currentTimeMillis();
        for (int n = 100; n >= 0; n--) {
            graphics.drawImage(f2, n, n >> 1, 0);
        }

        fillTime = (short) (System.currentTimeMillis() - currentTimeMillis2);

        // Brightness: a single glyph is drawn white on black and column 10 is scanned downward.
        // For up to three runs the brightest pixel is kept in array and the one it replaced in
        // array2, and a pixel below 10 after a peak moves on to the next run. Each peak is then
        // blended as (peak + 3 × previous) / 4, and the smallest of them becomes n11.
        brightness = 0;
        Image createImage3 = Image.createImage(45, 45);
        Graphics graphics2 = createImage3.getGraphics();
        graphics2.setFont(GameSystem.systemFont);
        graphics2.setColor(0);
        graphics2.fillRect(0, 0, 45, 45);
        graphics2.setColor(16777215);
        graphics2.drawString("\u4e09", 0, 0, 0);
        int[] array4 = new int[2025];
        createImage3.getRGB(array4, 0, 45, 0, 0, 45, 45);
        int[] array = new int[3];
        int[] array2 = new int[3];
        int length2;
        int n10;
        int n9;
        for (length2 = 2, n10 = 10, n9 = 44; n9 >= 0 && length2 >= 0;
                n10 += 45) {
            if (array[length2] < (array4[n10] & 0xFFFFFF)) {
                array2[length2] = array[length2];
                array[length2] = (array4[n10] & 0xFFFFFF);
            } else if (array[length2] > 0 && (array4[n10] & 0xFFFFFF) < 10) {
                --length2;
            }
            --n9;
        }

        int n11 = 16777215;
        int n8 = 2;
        while (n8 >= 0) {
            if (array2[n8] != 0) {
                array[n8] = array[n8] + array2[n8] * 3 >> 2;
            }
            if (array[n8] < n11) {
                n11 = array[n8];
            }
            --n8;
        }

        // brightness is half the blue of n11 minus 1. It is raised to 1 when not positive, set to
        // 0 at 126 or more, capped at 100 and rounded down to a multiple of 4, so results of 1 to
        // 3 end as 0. Example: blue 200 gives 99, then 96.
        brightness = (byte) (((n11 & 0xFF) >> 1) - 1);
        if (brightness <= 0) {
            brightness = 1;
        }
        if (brightness >= 126) {
            brightness = 0;
        }
        if (brightness > 100) {
            brightness = 100;
        }
        brightness &= 0xFC;
        // Platform bit 2 is set when the vendor canvas class exists and bit 4 when the emulator
        // class exists.
        if ((classExists("com.nokia.mid.ui.FullCanvas"))) {
            platformFlags |= 0x2;
        }
        if ((classExists("emulator.Emulator"))) {
            platformFlags |= 0x4;
        }
        // paintFlag is set when memoryKb × 16 / unitCount is under 2048; for example 3072 KB at
        // unitCount 32 gives 1536. It makes drawNumber fall back to styles 99 and 122.
        if ((memoryKb << 4) / unitCount < 2048) {
            paintFlag = 1;
        }
        classFlag = 1;
        intFlag = 1;
        // Text caching needs a drawTime of at least 10, at least 1024 KB, and image draws no
        // slower than twice the draw time. readFlag is cleared on screens narrower than 220.
        if (drawTime >= 10 && memoryKb >= 1024 && drawTime * 2 >= fillTime) {
            cacheFlag = 1;
        } else {
            cacheFlag = 0;
        }

        indexFlag = 1;
        if (GameSystem.screenWidth < 220) {
            readFlag = 0;
        } else {
            readFlag = 1;
        }

        lengthFlag = 1;
    }

    /**
     * Converts UTF-8 bytes to UTF-16 big endian with a leading FE FF mark.
     */
    public static byte[] utf8ToUnicode(byte[] bs, int offset, int length) {
        byte[] result = null;
        if (bs != null) {
            // size is the end index in bs: the array length when length is -1, otherwise offset +
            // length. The buffer allows two bytes per input byte plus the mark.
            int size = length == -1 ? bs.length : offset + length;
            if (size != 0) {
                byte[] buffer = new byte[size * 2 + 2];
                buffer[0] = -2;
                buffer[1] = -1;
                int out = 2;
                int count = 0;
                while (true) {
                    // count runs one unit ahead and is checked after the increment, so on exit it
                    // equals 2 for the mark plus 2 per unit, and the result is trimmed to that
                    // length.
                    count += 2;
                    if (offset >= size + 0) {
                        result = new byte[count];
                        System.arraycopy(buffer, 0, result, 0, count);
                        return result;
                    }
                    // Three-byte leads are tested before two-byte ones because they also match the
                    // 0xc0 mask. Example: C3 A9 becomes 00 E9. Bytes that match neither mask, such
                    // as ASCII or stray continuation bytes, become one unit with a zero high byte.
                    if ((bs[offset] & 0xe0) == 224) {
                        int second = out + 1;
                        buffer[out] = (byte) ((bs[offset] & 0xf) << 4 | (bs[offset + 1] & 0x3c) >> 2);
                        buffer[second] = (byte) ((bs[offset + 1] & 3) << 6 | bs[offset + 2] & 0x3f);
                        offset += 3;
                        out = second + 1;
                        continue;
                    }
                    if ((bs[offset] & 0xc0) == 192) {
                        int second = out + 1;
                        buffer[out] = (byte) ((bs[offset] & 0x1c) >> 2);
                        buffer[second] = (byte) ((bs[offset] & 3) << 6 | bs[offset + 1] & 0x3f);
                        offset += 2;
                        out = second + 1;
                        continue;
                    }
                    int second = out + 1;
                    buffer[out] = 0;
                    buffer[second] = bs[offset];
                    offset++;
                    out = second + 1;
                }
            }
        }
        return result;
    }

    /**
     * Serialises the measurements, flags, login texts and server list into record store 4 in the
     * order loadSettings reads them. Failures are ignored.
     */
    public static void saveSettings() {
        try {
            int count = 0;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(stream);
            output.writeShort(memoryKb);
            output.writeShort(loadTime);
            output.writeShort(drawTime);
            output.writeShort(fillTime);
            output.writeByte(unitCount);
            output.writeByte(brightness);
            output.writeByte(platformFlags);
            output.writeLong(totalPlayTime);
            output.writeLong(lastLoginTime);
            output.writeByte(networkFlags);
            // Remembering the login sets optionFlags to exactly 1, which clears its other bits;
            // forgetting it clears only bit 0.
            if (NetWorkManager.rememberLogin) {
                optionFlags = 1;
            } else {
                optionFlags &= 0xfe;
            }
            output.writeByte(optionFlags);
            output.writeByte(classFlag);
            output.writeByte(intFlag);
            output.writeByte(cacheFlag);
            output.writeByte(indexFlag);
            output.writeByte(readFlag);
            output.writeByte(lengthFlag);
            output.writeByte(paintFlag);
            output.writeUTF(lastLoginName);
            output.writeUTF(lastLoginServer);
            output.writeUTF(countText);
            output.writeUTF(closeText);
            output.writeByte(storedFlag);
            output.writeByte(ioFlag);
            output.writeByte(newFlag);
            output.writeByte(mpSpinnerIndex);
            output.writeByte(mpPercent);
            output.writeByte(objectFlag);
            output.writeByte(medQuality);
            output.writeByte(cureHpSlot);
            output.writeByte(catchFlag);
            // The server count is written as one byte, and the entries follow from the last index
            // down, matching loadSettings.
            if (NetWorkManager.serverList != null) {
                count = (byte) NetWorkManager.serverList.length;
            }
            output.writeByte(count);
            while (--count >= 0) {
                output.writeUTF(NetWorkManager.serverList[count]);
            }
            stream.flush();
            byte[] bs = stream.toByteArray();
            stream.close();
            output.close();
            saveRecord(bs, 0, (byte) 4);
            return;
        } catch (Exception e) {}
    }

    // Names other classes call these bodies by.
    public static int readUnsignedInt(byte[] b, int off, int n) { return readInt(b, off, n); }
    public static long readLongBE(byte[] b, int off, int n) { return readLong(b, off, n); }
    public static void writeLongBE(long v, int n, byte[] b, int off) { writeNumber(v, n, b, off); }
    public static byte[] longToBytes(long v, int n) { return toBytes(v, n); }
    public static byte[] toUtf8Bytes(String s) { return toUtf8(s); }
    public static byte[] encodeUtf16(byte[] b, int off, int len) { return utf8ToUnicode(b, off, len); }
    /**
     * Decodes through decodeUtf8, so a length of -1 reads to the end of the array.
     */
    public static String readString(byte[] b, int off, int len) { return decodeUtf8(b, off, len); }

    /**
     * utf8String without the checked exception; a length of -1 decodes to the end of the array.
     */
    public static String decodeUtf8(byte[] b, int off, int len) {
        // A len of -1 becomes the remaining length from off, and an unsupported encoding yields
        // null.
        try {
            return utf8String(b, off, len == -1 ? b.length - off : len);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static long nowMillis() { return millis(); }
    public static long currentTime() { return systemTime(); }
    public static String dumpBytes(byte[] b, int max) { return bytesToString(b, max); }
    /**
     * All three go through logError and so share its duplicate suppression and the 108 exception.
     */
    public static void reportStatus(int error, String data) { logError(error, data); }
    public static void reportError(int error, String data) { logError(error, data); }
    public static void report(int error, String data) { logError(error, data); }
    public static byte[] buildHeader() { return deviceInfo(); }
    public static void init(MIDlet midlet) { setMidlet(midlet); }
    public static void applyOptions() { applySettings(); }
    public static InputStream openStream(String name) { return openResource(name); }
    public static int lengthEstimate(int dx, int dy) { return approxDistance(dx, dy); }
    public static int distance(int dx, int dy) { return approxDistance(dx, dy); }
    public static int getPaletteColor(int index) { return colorOf(index); }
    public static boolean rectsIntersect(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) { return intersects(l1, t1, r1, b1, l2, t2, r2, b2); }
    public static String formatTime(int time, byte format, int parts) { return formatDuration(time, format, parts); }
    /**
     * The short/byte overload formats a packed day count with formatDate, not a duration.
     */
    public static String formatTime(short date, byte format) { return formatDate(date, format); }
    public static int measureWidth(String s) { return textWidth(s); }
    public static int measureLength(String s, int width) { return textHeight(s, width); }
    /**
     * This overload returns checkCondition's packed result: the length in the low 12 bits, the
     * failure flags above them and the sign bit when not met.
     */
    public static int measureLength(byte[] bs, int offset) { return checkCondition(bs, offset); }
    public static int wrapText(String s, int maxWidth, SkyVector vector) { return splitLines(s, maxWidth, vector); }
    public static int drawWrappedText(Graphics g, String s, int x, int y, int width) { return drawText(g, s, x, y, width); }
    public static int drawTextWithFlags(Graphics g, String s, int x, int y, int width, int anchor) { return drawTextAnchored(g, s, x, y, width, anchor); }
    public static int drawTextWithStyle(Graphics g, String s, int x, int y, int anchor, byte style) { return drawTextOutlined(g, s, x, y, anchor, style); }
    public static int drawStyledText(Graphics g, String s, int x, int y, int width, int top, int visibleHeight, int anchor) { return layoutText(g, s, x, y, width, top, visibleHeight, anchor); }
    public static int drawBitmapText(Graphics g, String s, short style, int x, int y, int anchor) { return drawNumber(g, s, style, x, y, anchor); }
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int color, int style, int outline) { drawStyledString(g, s, x, y, color, style, outline); }
    public static int drawTextLimited(Graphics g, String s, int x, int y, int state, int width, boolean scroll) { return drawMarquee(g, s, x, y, state, width, scroll); }
    public static int drawTextLimited(Graphics g, String s, int x, int y, int state, int width, boolean scroll, int anchor, int color, byte style, int outline) { return drawMarqueeStyled(g, s, x, y, state, width, scroll, anchor, color, style, outline); }
    public static int drawClippedText(Graphics g, String s, int x, int y, int state, int width, boolean scroll, int anchor, int color, byte style, int outline) { return drawMarqueeStyled(g, s, x, y, state, width, scroll, anchor, color, style, outline); }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so the original throwable
        // propagates unchanged. The RuntimeException return type lets readFully write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
