/*
 * Parses one function entry from a byte buffer: kind, a signed index byte, two length-prefixed
 * strings, a 2-byte code and a payload with a 2-byte length. It returns the bytes consumed.
 */
package BaseFunc;

public class Function {
    byte kind;
    byte[] payload;
    String label;
    String name;
    int index;
    short code;

    public final int parse(byte[] data, int offset) {
        int pos = offset;
        this.kind = data[pos++];
        this.index = data[pos++];
        int len = data[pos++] & 0xFF;
        this.name = Basic.readString(data, pos, len);
        pos += len;
        len = data[pos++] & 0xFF;
        this.label = Basic.readString(data, pos, len);
        pos += len;
        this.code = (short) Basic.readInt(data, pos, 2);
        pos += 2;
        int payloadLen = Basic.readInt(data, pos, 2);
        pos += 2;
        // A zero payload length copies nothing and leaves payload as it was.
        if (payloadLen > 0) {
            this.payload = new byte[payloadLen];
            System.arraycopy(data, pos, this.payload, 0, payloadLen);
            pos += payloadLen;
        }
        return pos - offset;
    }
}
