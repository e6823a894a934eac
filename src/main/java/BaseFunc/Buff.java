/*
 * Parses one record and returns its length, 14 plus the description and effect lengths: 4-byte id,
 * 2-byte level, 1-byte description length and text, a stackable byte where only 1 means true,
 * 4-byte duration in seconds, 2-byte effect length and text.
 */
package BaseFunc;

public final class Buff
{
    String description;
    byte type;
    short level;
    int id;
    long durationMs;
    boolean stackable;
    short[] values;
    String effect;

    public final int read(final byte[] data, final int offset)
    {
        this.id = Basic.readUnsignedInt(data, offset, 4);
        this.level = (short) Basic.readUnsignedInt(data, offset + 4, 2);
        this.description = Basic.decodeUtf8(data, offset + 4 + 2 + 1, data[offset + 4 + 2] & 0xFF);
        this.stackable = (data[offset + 4 + 2 + 1 + (data[offset + 4 + 2] & 0xFF)] == 1);
        // Multiplying by 1000L turns seconds into milliseconds in long arithmetic, so large
        // durations do not overflow int.
        this.durationMs = Basic.readUnsignedInt(data, offset + 4 + 2 + 1 + (data[offset + 4 + 2] & 0xFF) + 1, 4) * 1000L;
        final int effectLength = Basic.readUnsignedInt(data, offset + 4 + 2 + 1 + (data[offset + 4 + 2] & 0xFF) + 1 + 4, 2);
        this.effect = Basic.decodeUtf8(data, offset + 4 + 2 + 1 + (data[offset + 4 + 2] & 0xFF) + 1 + 4 + 2, effectLength);
        return 4 + 2 + 1 + (data[offset + 4 + 2] & 0xFF) + 1 + 4 + 2 + effectLength;
    }
}
