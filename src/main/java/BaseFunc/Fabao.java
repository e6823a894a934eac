package BaseFunc;

import javax.microedition.lcdui.Graphics;

public class Fabao {
    int fabaoId;
    byte colorCode;
    String nameText;
    Fabao$Fabao_Property[] properties;
    boolean isPersistent;
    String description;
    int duration;
    short[] levelValues;
    String iconName;
    SpecialEffect[] effects;

    public final int drawDescription(Graphics graphics, int x, int y, int width) {
        int color = Basic.getPaletteColor(this.colorCode);
        // Wraps the description in a colour tag. Palette colour 0xFF8800 gives <w cl="0xff8800">,
        // in lower-case hex without leading zeros.
        String text = new StringBuffer("<w cl=\"0x").append(Integer.toHexString(color)).append("\">").toString();
        text = new StringBuffer(String.valueOf(text)).append(this.description).append("</w>").toString();
        return Basic.drawTextWithFlags(graphics, text, x, y, 0, width);
    }

    /**
     * With isFull the whole record is read. Otherwise only properties built by an earlier full
     * read are updated, so properties must be non-null.
     */
    public final int parseData(byte[] data, int offset, boolean isFull) {
        int pos = offset;
        int count;

        this.fabaoId = Basic.readInt(data, pos, 4);
        pos += 4;
        if (isFull) {
            this.duration = Basic.readInt(data, pos, 4);
            pos += 4;
            int len = data[pos++] & 0xFF;
            this.description = Basic.readString(data, pos, len);
            pos += len;
            // The name length takes 2 bytes, unlike the 1-byte description and icon lengths.
            len = Basic.readInt(data, pos, 2);
            pos += 2;
            this.nameText = Basic.readString(data, pos, len);
            pos += len;
            len = data[pos++] & 0xFF;
            this.iconName = Basic.readString(data, pos, len);
            pos += len;
            this.colorCode = data[pos++];
            this.isPersistent = data[pos++] != 0;
            count = data[pos++] & 0xFF;
            if (count > 0) {
                this.levelValues = new short[count];
                for (int i = 0; i < count; i++) {
                    this.levelValues[i] = (short) Basic.readInt(data, pos, 2);
                    pos += 2;
                }
            }
            count = data[pos++] & 0xFF;
            if (count > 0)
                this.properties = new Fabao$Fabao_Property[count];
            for (int i = 0; i < count; i++) {
                this.properties[i] = new Fabao$Fabao_Property(this);
                pos += this.properties[i].parse(data, pos);
            }
        } else {
            // Partial update: only the property whose type matches the leading byte is re-read
            byte typeCode = data[pos];
            // The type byte is only peeked, not consumed, because parse reads it again.
            for (int i = 0; i < this.properties.length; i++) {
                if (this.properties[i].type == typeCode)
                    pos += this.properties[i].parse(data, pos);
            }
        }
        return pos - offset;
    }

    /**
     * Effects are built on the first draw, one per level value, so levelValues must be set. Later
     * calls only move them to x, y.
     */
    public final void drawEffects(Graphics graphics, int x, int y) {
        if (this.effects == null) {
            this.effects = new SpecialEffect[this.levelValues.length];
            for (int i = 0; i < this.effects.length; i++) {
                this.effects[i] = new SpecialEffect();
                // The tick is masked to 28 bits, the same 0xFFFFFFF as the last argument.
                this.effects[i].start(this.levelValues[i], null, false, (short) x, (short) y, (int) GameSystem.tickCount & 0xfffffff, 268435455);
            }
        } else {
            for (int i = 0; i < this.effects.length; i++) {
                this.effects[i].posX = (short) x;
                this.effects[i].posY = (short) y;
            }
        }
        for (int i = 0; i < this.effects.length; i++) {
            this.effects[i].advance((int) GameSystem.tickCount & 0xfffffff, 0, 0, (byte) 8);
            // Layers are drawn in the order 2, 1, 5, so later layers paint over earlier ones.
            this.effects[i].drawLayer(graphics, (byte) 2);
            this.effects[i].drawLayer(graphics, (byte) 1);
            this.effects[i].drawLayer(graphics, (byte) 5);
        }
    }
}
