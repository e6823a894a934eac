/*
 * Parses one server entry: type, a length-prefixed name and address, a 2-byte version and two flag
 * bytes. It returns the number of bytes read, so entries can be read back to back.
 */
package BaseFunc;

public class Game_server {
    int serverType;
    byte visibleFlag;
    int version;
    String address;
    String serverName;
    byte statusFlag;

    public final int parse(byte[] data, int offset) {
        int pos = offset;
        this.serverType = data[pos++] & 0xFF;
        int len = data[pos++] & 0xFF;
        this.serverName = Basic.readString(data, pos, len);
        pos += len;
        len = data[pos++] & 0xFF;
        this.address = Basic.readString(data, pos, len);
        pos += len;
        // The version is a 2-byte number. serverType is read unsigned, from 0 to 255.
        this.version = Basic.readInt(data, pos, 2);
        pos += 2;
        // Both flags are kept as raw signed bytes.
        this.statusFlag = data[pos++];
        this.visibleFlag = data[pos++];
        return pos - offset;
    }
}
