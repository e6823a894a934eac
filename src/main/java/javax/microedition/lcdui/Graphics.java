/*
 * Wraps one Android Canvas with two Paints. paint draws shapes in the opaque colour that setColor
 * sets, and textPaint is a copy of the current Font's paint, recoloured on every drawString. The
 * constructor saves the canvas state once, so setClip can restore to that state and save again
 * before clipping; clips then replace each other instead of intersecting. Outlines and sloped
 * lines are offset by half a pixel to land on pixel centres. Image drawing works out the top-left
 * corner from the anchor bits.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws on an Android Canvas the way MIDP draws: integer pixels, no anti-aliasing, a clip that
 * setClip replaces, and anchors (1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP, 32 BOTTOM, 64
 * BASELINE; 0 means TOP|LEFT).
 */
public class Graphics {

	private final android.graphics.Canvas canvas;
	private final Paint paint = new Paint();
	/**
	 * Kept as 0xRRGGBB without alpha, which is how getColor returns it.
	 */
	private int color;
	private final Paint textPaint = new Paint();
	private Font font;
	/**
	 * Mirrors the clip for the getters; it starts as the whole canvas.
	 */
	private int clipX, clipY, clipWidth, clipHeight;

	Graphics(android.graphics.Canvas canvas) {
		this.canvas = canvas;
		paint.setColor(0xFF000000);
		setFont(Font.getFont(0, 0, 0));
		clipWidth = canvas.getWidth();
		clipHeight = canvas.getHeight();
		// This is the one saved state that setClip returns to. Each setClip pops it and pushes it
		// again, so the save stack stays one deep.
		canvas.save();
	}

	public void setColor(int rgb) {
		// Alpha from the caller is dropped. For example, 0x80FF0000 is stored as 0xFF0000 and
		// paints as 0xFFFF0000.
		color = rgb & 0xFFFFFF;
		paint.setColor(0xFF000000 | color);
	}

	public void setColor(int red, int green, int blue) {
		setColor((red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF);
	}

	public int getColor() {
		return color;
	}

	public void fillRect(int x, int y, int width, int height) {
		// Empty or negative sizes draw nothing.
		if (width > 0 && height > 0) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
	}

	/** Outlines a rectangle covering width + 1 by height + 1 pixels. */
	public void drawRect(int x, int y, int width, int height) {
		// The outline is made of four 1-pixel fills rather than a stroke, so edges land exactly on
		// pixels. For example, drawRect(0, 0, 2, 2) covers pixels 0..2 each way, a 3x3 outline.
		if (width >= 0 && height >= 0) {
			fillRect(x, y, width + 1, 1);
			fillRect(x, y + height, width + 1, 1);
			fillRect(x, y, 1, height + 1);
			fillRect(x + width, y, 1, height + 1);
		}
	}

	/** drawLine, both end points included */
	public void drawLine(int x1, int y1, int x2, int y2) {
		if (x1 == x2 || y1 == y2) {
			// Horizontal and vertical lines are drawn as filled rectangles. For example, (5, 3) to
			// (2, 3) fills x 2..5: width 4, height 1.
			fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			// A stroke width of 0 is Android's hairline, one pixel wide.
			paint.setStrokeWidth(0);
			// The half-pixel offset puts the line through pixel centres, and drawPoint adds the
			// end point so both ends are drawn.
			canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
			canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, paint);
		}
	}

	/** fillArc: angles in degrees, counter-clockwise from three o'clock */
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.FILL);
		// Android angles run clockwise, so both angles are negated. For example, start 0 and arc
		// 90 go from three o'clock up to twelve.
		canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, true, paint);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0);
		// The bounds are shifted half a pixel, as in drawLine, and useCenter false draws only the
		// curve, without radii.
		canvas.drawArc(new RectF(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f), -startAngle, -arcAngle, false, paint);
	}

	/** Replaces the clip with the given rectangle. */
	public void setClip(int x, int y, int width, int height) {
		// Restoring drops the previous clip, so the new rectangle is not intersected with it.
		canvas.restore();
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public void setFont(Font font) {
		this.font = font;
		// textPaint is a copy, so recolouring it in drawString leaves the cached Font's shared
		// paint unchanged.
		textPaint.set(font.paint);
	}

	public void drawString(String s, int x, int y, int anchor) {
		textPaint.setColor(0xFF000000 | color);
		// HCENTER wins if RIGHT is also set. For example, a string 41 wide at x 100 starts at 80,
		// because 41 / 2 is 20.
		if ((anchor & 1) != 0) {
			x -= font.stringWidth(s) / 2;
		} else if ((anchor & 8) != 0) {
			x -= font.stringWidth(s);
		}
		// Android draws text from the baseline. TOP, or no vertical bit, moves y down by the
		// ascent; BOTTOM gives ascent - (ascent + descent), so with ascent 15 and descent 4, y
		// moves up by 4.
		if ((anchor & 64) == 0) {
			y += (anchor & 32) != 0 ? font.ascent() - font.getHeight() : font.ascent();
		}
		canvas.drawText(s, x, y, textPaint);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		// HCENTER, RIGHT, VCENTER and BOTTOM are applied through anchorX and anchorY; BASELINE has
		// no effect on images.
		canvas.drawBitmap(img.bitmap, anchorX(x, img.getWidth(), anchor), anchorY(y, img.getHeight(), anchor), null);
	}

	/** Draws the whole image turned by a Sprite transform (0..7), anchored after turning. */
	public void drawTransformedImage(Image img, int x, int y, int transform, int anchor) {
		Bitmap b = img.bitmap;
		// Transforms 4 to 7 swap width and height, so the anchor uses the turned size. For
		// example, a 16x32 image with ROT90 (5) is placed as 32x16.
		boolean turned = transform >= 4;
		int w = turned ? b.getHeight() : b.getWidth();
		int h = turned ? b.getWidth() : b.getHeight();
		Matrix m = Image.transform(transform, b.getWidth(), b.getHeight());
		// Image.transform leaves the turned image at the origin, so the translation added
		// afterwards puts its top-left at the anchored point.
		m.postTranslate(anchorX(x, w, anchor), anchorY(y, h, anchor));
		canvas.drawBitmap(b, m, null);
	}

	private static int anchorX(int x, int width, int anchor) {
		// HCENTER is checked before RIGHT; with neither bit set, x stays the left edge.
		return (anchor & 1) != 0 ? x - width / 2 : (anchor & 8) != 0 ? x - width : x;
	}

	private static int anchorY(int y, int height, int anchor) {
		return (anchor & 2) != 0 ? y - height / 2 : (anchor & 32) != 0 ? y - height : y;
	}
}
