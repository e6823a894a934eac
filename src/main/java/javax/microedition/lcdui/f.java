package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.IOException;

/**
 * Image under its short name. Every image is made as an Image, so either type can be cast to the
 * other.
 */
public class f {

	final Bitmap bitmap;

	f(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** createImage from a resource name such as "/logo.png" */
	public static Image I(String name) throws IOException {
		return Image.createImage(name);
	}

	/** createImage: a mutable white image */
	public static Image I(int width, int height) {
		return Image.createImage(width, height);
	}

	/** createImage: an immutable copy */
	public static Image I(f source) {
		return new Image(source.bitmap.isMutable() ? source.bitmap.copy(Bitmap.Config.ARGB_8888, false) : source.bitmap);
	}

	/** createRGBImage */
	public static Image I(int[] argb, int width, int height, boolean processAlpha) {
		return Image.createRGBImage(argb, width, height, processAlpha);
	}

	/** createImage(this, x, y, width, height, transform): a region turned by a Sprite transform */
	public Image I(int x, int y, int width, int height, int transform) {
		return new Image(Bitmap.createBitmap(bitmap, x, y, width, height, transform(transform, width, height), false));
	}

	/** getGraphics */
	public Graphics Il() {
		return new Graphics(new android.graphics.Canvas(bitmap));
	}

	/** getWidth */
	public int l() {
		return bitmap.getWidth();
	}

	/** getHeight */
	public int if_() {
		return bitmap.getHeight();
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
