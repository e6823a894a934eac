/*
 * Parses one guide step from six 4-byte fields, 24 bytes in all, followed by a length-prefixed
 * text, and returns the bytes consumed.
 */
package BaseFunc;

public class GuideStep {
    int stepId;
    int targetId;
    byte action;
    int delay;
    byte mode;
    String text;
    byte direction;
    int reserved;

    public final int parse(byte[] data, int offset) {
        int pos = offset;
        this.stepId = Basic.readInt(data, pos, 4);
        pos += 4;
        // mode, action and direction each take 4 bytes but keep only the low 8 bits after the byte
        // cast.
        this.mode = (byte) Basic.readInt(data, pos, 4); // mode
        pos += 4;
        this.delay = Basic.readInt(data, pos, 4); // delay
        pos += 4;
        this.action = (byte) Basic.readInt(data, pos, 4); // action
        pos += 4;
        this.direction = (byte) Basic.readInt(data, pos, 4); // direction
        pos += 4;
        this.targetId = Basic.readInt(data, pos, 4);
        pos += 4;
        int textLen = data[pos++] & 0xFF; // string length
        // With a zero length, text is not assigned and pos does not move.
        if (textLen > 0) {
            this.text = Basic.readString(data, pos, textLen); // text
        }
        pos += textLen;
        return pos - offset;
    }
}
