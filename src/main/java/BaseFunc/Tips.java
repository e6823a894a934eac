/*
 * A Tips object is one on-screen message. setup picks its position, size and lifetime from the
 * type code, and paint draws it each frame. For some types paint also moves it. setup must run
 * first, since paint reads posX, posY, width and height as setup left them. Several types move by
 * a fixed step on every paint, so their speed follows the frame rate. The shade images are cached
 * on GameSystem and shared by every tip of the same type.
 */
package BaseFunc;

import javax.microedition.lcdui.Graphics;

public class Tips {

	/**
	 * Type code. Both setup and paint switch on it, and a code neither handles does nothing.
	 */
	byte type;

	String text;

	boolean initialized;

	public boolean visible = true;

	public boolean enabled;

	public boolean autoSize = true;

	int posX;

	int posY;

	public byte state = 0;

	int width;

	int height;

	public short offset;

	public String title;

	public String caption;

	int color;

	public String[] labels;

	public int value;

	public int count;

	public int target;

	public byte[][] bytesGrid;

	public byte[] data;

	public byte[] params;

	/**
	 * Time of the first paint. Zero means the tip has not been painted yet, so paint stamps it
	 * from GameSystem.currentTime on its first call.
	 */
	long startTime;

	/**
	 * Lifetime in milliseconds as setup sets it. It is -1 for types 1, 6 and 11, and for type 20
	 * it is whatever the caller passes.
	 */
	int timeout;

	public byte mode;
	public byte style;

	public byte align;
	public byte icon;

	public byte layer;

	public byte stage;

	public byte option;

	public byte level;

	public byte kind;
	public byte slot;

	/**
	 * x and y are read only by type 20, and color only by type 42. The timeout argument counts
	 * only for types 2, 5 and 20; other types ignore it or use a fixed value.
	 */
	public final void setup(byte type, String text, int timeout, int x, int y, int color) {
		this.type = type;
		this.text = text;
		int i;
		switch (this.type) {
		case 1:
		case 2:
		case 5:
		case 6:
		case 11:
			state = 0;
			posX = GameSystem.halfWidth;
			posY = GameSystem.halfHeight;
			width = GameSystem.halfWidth;
			// widen the box while the wrapped text is taller than the screen allows
			if ((i = Basic.measureLength(this.text, width - 20) + 40) > GameSystem.halfHeight) {
				// Example with halfWidth 120 and halfHeight 160: a measured 150 gives i = 190,
				// which is over 160. width becomes 190 * 120 / 160 = 142, and the text is measured
				// again once at that width. That second result is kept even if it is still too
				// tall.
				width = i * GameSystem.halfWidth / GameSystem.halfHeight;
				i = Basic.measureLength(this.text, width - 20) + 40;
			}
			height = i;
			if (this.type == 5 || this.type == 2) {
				this.timeout = 5000;
				// A zero timeout keeps the 5000 ms default.
				if (timeout != 0) {
					this.timeout = timeout;
				}
				break;
			}
			this.timeout = -1;
			break;

		case 4:
			posX = GameSystem.screenWidth;
			posY = 49;
			// The shade strip is built once and stored on GameSystem, so later tips reuse it. It
			// is built only when intFlag is nonzero.
			if (GameSystem.tipShade == null && Basic.intFlag != 0) {
				// semi-transparent black background strip
				int[] rgb = new int[GameSystem.screenWidth * GameSystem.fontHeight];
				i = rgb.length;
				while (--i >= 0) {
					rgb[i] = -1442840576;
				}
				GameSystem.tipShade = javax.microedition.lcdui.Image.createRGBImage(rgb, GameSystem.screenWidth, GameSystem.fontHeight, true);
			}
			break;

		case 20:
			// Zero for x or y selects the default spot, so this type cannot be placed at exactly
			// 0.
			if (x == 0) {
				posX = GameSystem.halfWidth;
			} else {
				posX = x;
			}
			if (y == 0) {
				posY = GameSystem.screenHeight / 3;
			} else {
				posY = y;
			}
			this.timeout = timeout;
			break;

		case 36:
			posX = GameSystem.screenWidth;
			this.timeout = 4000;
			break;

		case 37:
			posX = GameSystem.screenWidth;
			posY = GameSystem.popTipY;
			this.timeout = 4000;
			break;

		case 38:
		case 44:
			posX = GameSystem.halfWidth;
			posY = 40;
			// Each entry already in tipList pushes this tip 18 pixels lower. For example, two
			// entries give posY 40 + 36 = 76.
			posY += GameSystem.tipList.size * 18;
			this.timeout = 3000;
			break;

		case 40:
			width = GameSystem.screenWidth;
			posX = 110;
			width = 300;
			if (Basic.intFlag != 0 && GameSystem.sayShade == null) {
				int[] rgb = new int[width * ((GameSystem.fontHeight << 1) + 5)];
				i = rgb.length;
				while (--i >= 0) {
					rgb[i] = -1442840576;
				}
				GameSystem.sayShade = javax.microedition.lcdui.Image.createRGBImage(rgb, width, (GameSystem.fontHeight << 1) + 5, true);
			}
			this.timeout = 2000;
			// Short.MAX_VALUE lies below the say area, so paint draws nothing for this tip until
			// posY is moved into that area.
			posY = Short.MAX_VALUE;
			height = Basic.measureLength(this.text, width - 10);
			break;

		case 42:
			this.color = color;
			posX = GameSystem.halfWidth;
			posY = GameSystem.screenHeight;
			this.timeout = 3000;
			break;

		case 43:
			posX = GameSystem.screenWidth;
			posY = GameSystem.popTipY;
			this.timeout = 30000;
			break;

		default:
			break;
		}
		this.initialized = true;
	}

	public final void paint(Graphics g) {
		if (startTime == 0) {
			startTime = GameSystem.currentTime;
		}
		int x, y;
		switch (this.type) {
		case (byte) 1:
		case (byte) 2:
		case (byte) 5:
		case (byte) 6:
		case (byte) 11:
			GameSystem.drawShadow(g, posX - width / 2, posY - height / 2, width, height, 3);
			g.setClip(0, 0, GameSystem.screenWidth, GameSystem.screenHeight);
			BigUIGame.drawFrame(g, posX - width / 2, posY - height / 2, width, height, 20, 4, 0);
			BigUIGame.drawFrame(g, posX - width / 2 + (byte) 5, posY - height / 2 + (byte) 5, width - 10, height - 10, 20, 4, 0);
			g.setColor(16773793);
			if (this.type == 11) {
				Basic.drawTextWithFlags(g, this.text, posX, posY, width - 20, 3);
				GameSystem.iconSet.drawIcon(g, 11, GameSystem.iconFrame, posX, posY - height / 2);
				break;
			}
			Basic.drawTextWithFlags(g, this.text, posX, posY, width - 20, 3);
			break;
		case 4:
			g.setColor(16711680);
			Basic.drawTextWithStyle(g, text, posX, posY, 20, (byte) 2);
			x = Basic.measureWidth(text);
			// posX starts at the right screen edge and drops by 5 on each paint, so the text
			// scrolls left.
			posX = (short) (posX - 5);
			break;
		case 20:
			Basic.textColor = 16777215;
			Basic.outlineStyle = 2;
			Basic.outlineColor = 0;
			Basic.drawStyledText(g, text, posX, posY, GameSystem.screenWidth - 40, 0, 0, 3);
			break;
		case 36:
		case 37:
		case 43:
			x = Basic.measureWidth(text);
			y = GameSystem.uiImages.frames[94].getWidth();
			int z = GameSystem.uiImages.frames[95].getWidth();
			GameSystem.uiImages.drawImage(g, 94, posX - x - y, posY, 36, 0);
			GameSystem.uiImages.drawImage(g, 95, posX - x, posY, 36, 0);
			int d = posX - x;
			int t = x;
			// repeat the middle piece until it spans the text width
			while (t > z) {
				GameSystem.uiImages.drawImage(g, 95, d + z, posY, 36, 0);
				d += z;
				t -= z;
			}
			g.setColor(12648254);
			Basic.drawTextWithFlags(g, this.text, posX, posY, 0, 40);
			// Types 36 and 37 slide 2 pixels right per paint once 2000 ms have passed since the
			// first paint. Type 43 never moves.
			if (this.type != 43 && GameSystem.currentTime
					- startTime > 2000) {
				posX += 2;
				break;
			}
			break;
		case 40:
			g.setClip(0, GameSystem.sayAreaY, GameSystem.screenWidth, GameSystem.fontHeight * 2 + 5);
			Basic.textColor = 16777215;
			Basic.outlineStyle = 0;
			// At or above the area top, the text is drawn from the area top with sayAreaY - posY
			// as the third-from-last argument. Within two font lines below the top, it is drawn at
			// posY. Further down, nothing is drawn.
			if (posY <= GameSystem.sayAreaY) {
				Basic.drawStyledText(g, text, posX + 5, GameSystem.sayAreaY, width
						- 10, GameSystem.sayAreaY - posY, GameSystem.fontHeight * 2, 20);
			} else if (posY < GameSystem.sayAreaY + GameSystem.fontHeight * 2) {
				Basic.drawStyledText(g, text, posX + 5, posY, width - 10,
						0, GameSystem.fontHeight, 20);
			}
			g.setClip(0, 0, GameSystem.screenWidth, GameSystem.screenHeight);
			break;
		case 38:
		case 44:
			if (this.type == 44) {
				g.setColor(65280);
			} else {
				g.setColor(65535);
			}
			Basic.drawTextWithStyle(g, text, posX, posY, 17, (byte) 2);
			break;
		case 42:
			g.setColor(this.color);
			Basic.drawTextWithFlags(g, text, posX, posY, 0, 17);
			// The text starts at the bottom edge and rises 2 pixels per paint.
			posY -= 2;
			break;
		default:
			break;
		}
	}

}
