/*
 * Parses a 4-byte checksum, a 1-byte-length UTF-8 label and an 8-byte value used as Date
 * milliseconds; read delegates to parse, which returns bytes consumed, e.g. 18 for a 5-byte label.
 */
package BaseFunc;

import java.util.Date;

public final class Archive
{
    Date updated;
    String label;
    int checksum;

    final int read(final byte[] data, final int offset)
    {
        return this.parse(data, offset);
    }

    final int parse(final byte[] data, final int offset)
    {
        this.checksum = Basic.readUnsignedInt(data, offset, 4);
        final int labelPos = offset + 4;
        final int labelStart = labelPos + 1;
        final int labelLength = data[labelPos] & 0xFF;
        this.label = Basic.decodeUtf8(data, labelStart, labelLength);
        final int datePos = labelStart + labelLength;
        this.updated = new Date(Basic.readLongBE(data, datePos, 8));
        return datePos + 8 - offset;
    }
}
