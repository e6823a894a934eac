/*
 * Fills an activity from a byte array in one of two layouts, starting at offset and returning the
 * bytes consumed. Strings are length-prefixed UTF-8 decoded by Basic.decodeUtf8.
 */
package BaseFunc;

public class Activity
{
    int id;
    String title;
    String name;
    byte category;
    byte level;
    int duration;
    int priority;
    byte[] extraData;
    String description;

    /**
     * Layout: 2-byte id, 1-byte title length and title, 2-byte name length and name, category,
     * level, 4-byte duration, 2-byte priority, then a 2-byte extra length and extra bytes.
     * Example: title 3, name 4, no extra gives 24 bytes; extraData is left untouched when the
     * length is 0.
     */
    public final int read(final byte[] data, final int offset)
    {
        this.id = Basic.readUnsignedInt(data, offset, 2);
        final int titlePos = offset + 2;
        final int titleStart = titlePos + 1;
        final int titleLength = data[titlePos] & 0xFF;
        this.title = Basic.decodeUtf8(data, titleStart, titleLength);
        int pos = titleStart + titleLength;
        final int nameLength = Basic.readUnsignedInt(data, pos, 2);
        this.name = Basic.decodeUtf8(data, pos += 2, nameLength);
        final int statsPos = pos + nameLength;
        this.category = data[statsPos];
        this.level = data[statsPos + 1];
        this.duration = Basic.readUnsignedInt(data, statsPos + 2, 4);
        this.priority = Basic.readUnsignedInt(data, statsPos + 6, 2);
        final int skipPos = statsPos + 6 + 2;
        // Two bytes are skipped before the extra data length.
        final int extraLength = Basic.readUnsignedInt(data, skipPos + 2, 2);
        int end = skipPos + 2 + 2;
        if (extraLength > 0)
        {
            System.arraycopy(data, end, this.extraData = new byte[extraLength], 0, extraLength);
            end += extraLength;
        }
        return end - offset;
    }

    /**
     * Layout: 2-byte priority, 1-byte title length and title, 2-byte name length and name, 1-byte
     * description length and description.
     */
    public final int readStatus(final byte[] data, final int offset)
    {
        this.priority = Basic.readUnsignedInt(data, offset, 2);
        final int titlePos = offset + 2;
        final int titleStart = titlePos + 1;
        final int titleLength = data[titlePos] & 0xFF;
        this.title = Basic.decodeUtf8(data, titleStart, titleLength);
        final int namePos = titleLength + titleStart;
        final int nameLength = Basic.readUnsignedInt(data, namePos, 2);
        final int nameStart = namePos + 2;
        this.name = Basic.decodeUtf8(data, nameStart, nameLength);
        final int descriptionPos = nameStart + nameLength;
        final int descriptionStart = descriptionPos + 1;
        final int descriptionLength = data[descriptionPos] & 0xFF;
        this.description = Basic.decodeUtf8(data, descriptionStart, descriptionLength);
        return descriptionLength + descriptionStart - offset;
    }
}
