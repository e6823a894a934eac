package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * An image held in an ARGB_8888 Bitmap.
 */
public class Image {

	final Bitmap bitmap;

	Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Reads "/name" from the app's assets. */
	public static Image createImage(String name) throws IOException {
		InputStream in = MIDlet.activity.getAssets().open(name.startsWith("/") ? name.substring(1) : name);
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

	/** An immutable copy */
	public static Image createImage(Image source) {
		return new Image(source.bitmap.isMutable() ? source.bitmap.copy(Bitmap.Config.ARGB_8888, false) : source.bitmap);
	}

	/** A region turned by a Sprite transform */
	public static Image createImage(Image image, int x, int y, int width, int height, int transform) {
		return new Image(Bitmap.createBitmap(image.bitmap, x, y, width, height, transform(transform, width, height), false));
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
		return new Graphics(new android.graphics.Canvas(bitmap));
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

	/**
	 * The matrix that turns a width x height image by a Sprite transform (0 NONE, 1 MIRROR_ROT180, 2
	 * MIRROR, 3 ROT180, 4 MIRROR_ROT270, 5 ROT90, 6 ROT270, 7 MIRROR_ROT90) and leaves it at the
	 * origin.
	 */
	static Matrix transform(int transform, int width, int height) {
		float[][] values = {
			{1, 0, 0, 0, 1, 0},
			{1, 0, 0, 0, -1, height},
			{-1, 0, width, 0, 1, 0},
			{-1, 0, width, 0, -1, height},
			{0, 1, 0, 1, 0, 0},
			{0, -1, height, 1, 0, 0},
			{0, 1, 0, -1, 0, width},
			{0, -1, height, -1, 0, width},
		};
		float[] v = values[transform];
		Matrix m = new Matrix();
		m.setValues(new float[] {v[0], v[1], v[2], v[3], v[4], v[5], 0, 0, 1});
		return m;
	}
}
