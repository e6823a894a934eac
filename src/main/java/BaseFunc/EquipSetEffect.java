/*
 * Decodes an equipment set record from a byte buffer in one of two layouts: readSet delegates to
 * decodeAll, and read delegates to decodeOptional. Both fill the shared fields and return the
 * number of bytes consumed, so a caller can advance its offset. Each nested
 * EquipEffect.parseEffects call likewise returns its own length, which is added to pos.
 */
package BaseFunc;

public class EquipSetEffect {
    int setId;
    String setName;
    byte[] indexBytes;
    EquipEffect effect;
    byte level;
    String effectName;
    EquipEffect[] effects;

    public final int readSet(byte[] data, int offset) {
        return decodeAll(data, offset);
    }

    public final int read(byte[] data, int offset) {
        return decodeOptional(data, offset);
    }

    /**
     * Two flag bytes gate two optional blocks. The second flag byte is read in both branches, so a
     * cleared first flag still consumes two bytes before the second block.
     */
    public final int decodeOptional(byte[] data, int offset) {
        int pos = offset;
        boolean optionalFlag;

        effect = null;
        effects = null;
        optionalFlag = data[pos++] != 0;
        if (optionalFlag) {
            optionalFlag = data[pos++] != 0;
            byte nameLen = data[pos++];
            setName = Basic.readString(data, pos, nameLen & 0xFF);
            pos += nameLen & 0xFF;
            int count = data[pos++] & 0xFF;
            this.effect = new EquipEffect();
            pos += this.effect.parseEffects(count, data, pos);
        } else
            optionalFlag = data[pos++] != 0;
        if (optionalFlag) {
            int count = 1;
            this.effects = new EquipEffect[count];
            int len = data[pos++] & 0xFF;
            this.effectName = Basic.readString(data, pos, len);
            pos += len;
            int effectCount = data[pos++] & 0xFF;
            this.effects[0] = new EquipEffect();
            pos += this.effects[0].parseEffects(effectCount, data, pos);
        }
        return pos - offset;
    }

    public final int decodeAll(byte[] data, int offset) {
        int pos = offset;
        this.setId = Basic.readInt(data, pos, 4);
        pos += 4;
        this.level = data[pos++];
        // The count byte is read signed, so only values 1 to 127 parse effects. A zero or negative
        // count leaves effect as an earlier call set it.
        int count = data[pos++];
        if (count > 0) {
            this.effect = new EquipEffect();
            pos += this.effect.parseEffects(count, data, pos);
        }
        int sectionCount = data[pos++];
        if (sectionCount > 0) {
            this.indexBytes = new byte[sectionCount];
            this.effects = new EquipEffect[sectionCount];
        }
        // Each section is an index byte, a count byte and that many effects, and indexBytes[i]
        // pairs with effects[i].
        for (int i = 0; i < sectionCount; i++) {
            this.indexBytes[i] = data[pos++];
            count = data[pos++];
            this.effects[i] = new EquipEffect();
            pos += this.effects[i].parseEffects(count, data, pos);
        }
        return pos - offset;
    }
}
