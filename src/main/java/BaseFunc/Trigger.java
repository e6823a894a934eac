/*
 * Trigger holds a bounding box grown one coordinate at a time, and updateMid gives its centre. For
 * example, extendX(30) then extendX(50) gives min 30, max 50 and midX 40.
 */
package BaseFunc;

public final class Trigger {
	/**
	 * minX and minY start at 10000 so the first extend replaces them. maxX and maxY start at 0.
	 */
	short minX = 10000;

	short minY = 10000;

	short maxX;

	short maxY;

	short midX;

	short midY;

	String label;

	short range;

	int id;

	byte direction;

	boolean active;

	byte type;

	boolean disabled;

	short areaCount;

	short[] areaStart;

	short[] areaEnd;

	short centerX;

	short centerY;

	short[] valueList;

	short[] paramList;

	short spanX;

	short spanY;

	public final void updateMid() {
		midX = (short) ((minX + maxX) >> 1);
		midY = (short) ((minY + maxY) >> 1);
	}

	public final void extendX(short i) {
		if (i > maxX) {
			maxX = i;
		}
		if (i < minX) {
			minX = i;
		}
	}

	public final void extendY(short i) {
		if (i > maxY) {
			maxY = i;
		}
		if (i < minY) {
			minY = i;
		}
	}
}
