/*
 * Parses a guide id, a flags byte and an unsigned step count, then that many GuideStep entries in
 * sequence. Each parse returns its length, which advances pos.
 */
package BaseFunc;

public class GuideSteps {
    public static byte MODE_HIDDEN = 0;
    public static byte MODE_VISIBLE = (byte) 1;
    public static byte MODE_LOCKED = (byte) 2;
    short guideId;
    byte flags;
    GuideStep[] steps;
    int stepCount;
    int lastIndex = -1;

    public final int read(byte[] data, int offset) {
        int pos = offset;
        // The id occupies 4 bytes but is cast to short, so only the low 16 bits are kept.
        this.guideId = (short) Basic.readInt(data, pos, 4);
        pos += 4;
        this.flags = data[pos++];
        int count = data[pos++] & 0xFF;
        this.stepCount = count;
        if (count > 0) {
            this.steps = new GuideStep[this.stepCount];
        }
        for (int i = 0; i < this.stepCount; i++) {
            this.steps[i] = new GuideStep();
            pos += this.steps[i].parse(data, pos);
        }
        return pos - offset;
    }
}
