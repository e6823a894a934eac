package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import j2ab.android.core.Core;

/**
 * A font, measured and drawn with an Android Paint. Text sizes are scaled by Core.SCALE.
 */
public class Font {

	private static final Map<Integer, Font> fonts = new HashMap<Integer, Font>();

	private final int style;
	private final int size;
	final Paint paint = new Paint();
	private final Paint.FontMetricsInt metrics;

	private Font(int face, int style, int size) {
		this.style = style;
		this.size = size;
		Typeface family = face == 32 ? Typeface.MONOSPACE : face == 64 ? Typeface.SANS_SERIF : Typeface.DEFAULT;
		paint.setTypeface(Typeface.create(family, (style & 1) != 0 ? ((style & 2) != 0 ? Typeface.BOLD_ITALIC : Typeface.BOLD)
				: (style & 2) != 0 ? Typeface.ITALIC : Typeface.NORMAL));
		paint.setUnderlineText((style & 4) != 0);
		paint.setTextSize((size == 8 ? 10 : size == 16 ? 14 : 12) * Core.SCALE);
		paint.setAntiAlias(true);
		metrics = paint.getFontMetricsInt();
	}

	/** Face 0 system, 32 monospace, 64 proportional; style bits 1 bold, 2 italic, 4 underlined; size 8 small, 0 medium, 16 large. */
	public static synchronized Font getFont(int face, int style, int size) {
		Integer key = (face << 16) | (style << 8) | size;
		Font font = fonts.get(key);
		if (font == null) {
			fonts.put(key, font = new Font(face, style, size));
		}
		return font;
	}

	public int getHeight() {
		return metrics.descent - metrics.ascent;
	}

	/** Distance from the top of a line to its baseline. */
	int ascent() {
		return -metrics.ascent;
	}

	public int stringWidth(String s) {
		return Math.round(paint.measureText(s));
	}

	public int substringWidth(String s, int offset, int length) {
		return Math.round(paint.measureText(s, offset, offset + length));
	}

	public int charWidth(char ch) {
		return Math.round(paint.measureText(String.valueOf(ch)));
	}

	public int getStyle() {
		return style;
	}

	public int getSize() {
		return size;
	}
}
