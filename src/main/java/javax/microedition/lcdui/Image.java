package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * An image held in an ARGB_8888 Bitmap.
 */
public class Image extends f {

	Image(Bitmap bitmap) {
		super(bitmap);
	}

	/** Reads "/name" from the app's assets. */
	public static Image createImage(String name) throws IOException {
		InputStream in = MIDlet.String.getAssets().open(name.startsWith("/") ? name.substring(1) : name);
		try {
			return decode(BitmapFactory.decodeStream(in, null, options()));
		} finally {
			in.close();
		}
	}

	/** A mutable image, white at first. */
	public static Image createImage(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFFFFFFFF);
		return new Image(b);
	}

	/** Decodes PNG (or other) bytes, keeping their colours exact. */
	public static Image createImage(byte[] data, int offset, int length) {
		return decode(BitmapFactory.decodeByteArray(data, offset, length, options()));
	}

	/** An immutable image of ARGB pixels; without processAlpha every pixel is opaque. */
	public static Image createRGBImage(int[] argb, int width, int height, boolean processAlpha) {
		int[] pixels = argb;
		if (!processAlpha) {
			pixels = new int[width * height];
			for (int i = pixels.length - 1; i >= 0; i--) {
				pixels[i] = argb[i] | 0xFF000000;
			}
		}
		return new Image(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
	}

	public Graphics getGraphics() {
		return Il();
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void getRGB(int[] argb, int offset, int scanLength, int x, int y, int width, int height) {
		bitmap.getPixels(argb, offset, scanLength, x, y, width, height);
	}

	/** Frees the pixels; the image must not be drawn afterwards. */
	public void release() {
		bitmap.recycle();
	}

	private static BitmapFactory.Options options() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		o.inScaled = false;
		return o;
	}

	private static Image decode(Bitmap b) {
		if (b == null) {
			throw new IllegalArgumentException("undecodable image");
		}
		return new Image(b);
	}
}
