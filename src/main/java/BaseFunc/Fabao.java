/*
 * Holds one Fabao record decoded from a byte buffer and draws it. read either decodes a full
 * record or, for a partial update, re-parses only the Fabao_Property entries whose type matches
 * the next byte, so a full read must come first to create properties. drawDescription renders the
 * description in the palette color of colorCode. drawEffects builds one SpecialEffect per
 * levelValues entry on its first call, and on later calls reuses them and moves them to the given
 * point.
 */
package BaseFunc;

import javax.microedition.lcdui.Graphics;

public class Fabao {
    int id;
    byte colorCode;
    String nameText;
    Fabao.Fabao_Property[] properties;
    boolean enabled;
    String description;
    int duration;
    short[] levelValues;
    String iconName;
    SpecialEffect[] effects;

    public final int drawDescription(Graphics graphics, int x, int y, int width) {
        int color = Basic.getPaletteColor(this.colorCode);
        // The color is written as hex markup, so a palette value of 16711680 wraps the description
        // in <w cl="0xff0000"> ... </w>. The return value is whatever Basic.drawTextWithFlags
        // reports.
        String text = new StringBuffer("<w cl=\"0x").append(Integer.toHexString(color)).append("\">").toString();
        text = new StringBuffer(String.valueOf(text)).append(this.description).append("</w>").toString();
        return Basic.drawTextWithFlags(graphics, text, x, y, 0, width);
    }

    public final int read(byte[] data, int offset, boolean isFull) {
        int pos = offset;
        int count;

        this.id = Basic.readInt(data, pos, 4);
        pos += 4;
        if (isFull) {
            this.duration = Basic.readInt(data, pos, 4);
            pos += 4;
            int len = data[pos++] & 0xFF;
            this.description = Basic.readString(data, pos, len);
            pos += len;
            // The name length is a 2-byte field, unlike the 1-byte lengths used for description
            // and iconName.
            len = Basic.readInt(data, pos, 2);
            pos += 2;
            this.nameText = Basic.readString(data, pos, len);
            pos += len;
            len = data[pos++] & 0xFF;
            this.iconName = Basic.readString(data, pos, len);
            pos += len;
            this.colorCode = data[pos++];
            this.enabled = data[pos++] != 0;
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
                this.properties = new Fabao.Fabao_Property[count];
            // Each property parse returns its own length, which moves pos on to the next property.
            for (int i = 0; i < count; i++) {
                this.properties[i] = new Fabao.Fabao_Property(this);
                pos += this.properties[i].parse(data, pos);
            }
        } else {
            // Partial update: only the property whose type matches the leading byte is re-read
            byte typeCode = data[pos];
            for (int i = 0; i < this.properties.length; i++) {
                if (this.properties[i].type == typeCode)
                    pos += this.properties[i].parse(data, pos);
            }
        }
        return pos - offset;
    }

    public final void drawEffects(Graphics graphics, int x, int y) {
        if (this.effects == null) {
            // The first call needs levelValues from a full read. Each level value starts one
            // effect, and the frame counter is masked to 28 bits, matching the 268435455
            // (0xfffffff) limit passed alongside it.
            this.effects = new SpecialEffect[this.levelValues.length];
            for (int i = 0; i < this.effects.length; i++) {
                this.effects[i] = new SpecialEffect();
                this.effects[i].start(this.levelValues[i], null, false, (short) x, (short) y, (int) GameSystem.frameCount & 0xfffffff, 268435455);
            }
        } else {
            for (int i = 0; i < this.effects.length; i++) {
                this.effects[i].posX = (short) x;
                this.effects[i].posY = (short) y;
            }
        }
        // Every call advances each effect to the current frame and then draws layers 2, 1 and 5 in
        // that order.
        for (int i = 0; i < this.effects.length; i++) {
            this.effects[i].advance((int) GameSystem.frameCount & 0xfffffff, 0, 0, (byte) 8);
            this.effects[i].drawLayer(graphics, (byte) 2);
            this.effects[i].drawLayer(graphics, (byte) 1);
            this.effects[i].drawLayer(graphics, (byte) 5);
        }
    }

    public static class Fabao_Property {
        byte type;
        int maxValue;
        long secondaryValue;
        String text;
        int bonusValue;
        long primaryValue;
        byte subType;
        Item[] items;
        int minValue;
        byte[][] subValues;
        final Fabao fabao;

        public Fabao_Property(Fabao fabao) {
            super();
            this.fabao = fabao;
        }

        /**
         * Reads type, subType, two 8-byte values, min and max as 4-byte values, a counted list of
         * items, counted 5-byte records and a 4-byte bonus, then returns the bytes consumed.
         */
        public final int parse(byte[] data, int offset) {
            int pos = offset;
            this.type = data[pos++];
            this.subType = data[pos++];
            this.primaryValue = Basic.readLong(data, pos, 8);
            pos += 8;
            this.secondaryValue = Basic.readLong(data, pos, 8);
            pos += 8;
            this.minValue = Basic.readInt(data, pos, 4);
            pos += 4;
            this.maxValue = Basic.readInt(data, pos, 4);
            pos += 4;
            int itemCount = data[pos++] & 0xFF;
            // With a zero count the items array is not reallocated.
            if (itemCount > 0)
                this.items = new Item[itemCount];
            for (int i = 0; i < itemCount; i++) {
                this.items[i] = new Item();
                this.items[i].itemId = Basic.readInt(data, pos, 4);
                pos += 4;
                int len = data[pos++] & 0xFF;
                this.items[i].itemName = Basic.readString(data, pos, len);
                pos += len;
                this.items[i].iconCode = (short) Basic.readInt(data, pos, 2);
                pos += 2;
                this.items[i].quantity = (short) Basic.readInt(data, pos, 2);
                pos += 2;
            }
            this.text = null;
            int hasText = data[pos++] & 0xFF;
            if (hasText > 0) {
                // Records are stored from the last slot down, so subValues[n-1] holds the first
                // record in the buffer.
                this.subValues = new byte[hasText][];
                for (hasText -= 1; hasText >= 0; hasText--) {
                    // Keep the raw 5-byte record (type byte + 4-byte value) before decoding it in place
                    this.subValues[hasText] = new byte[5];
                    System.arraycopy(data, pos, this.subValues[hasText], 0, 5);
                    byte typeVal = data[pos++];
                    byte subType = typeVal;
                    int value = Basic.readInt(data, pos, 4);
                    pos += 4;
                    // Only positive values add text, and each entry ends with a comma and a space.
                    // Records (3, 50) and (7, 0) give "%G(3,50), ".
                    if (value > 0) {
                        if (this.text == null)
                            this.text = "";
                        this.text = new StringBuffer(String.valueOf(this.text)).append("%G(").append(subType).append(",").append(value).append(")").toString();
                        this.text = new StringBuffer(String.valueOf(this.text)).append(", ").toString();
                    }
                }
            }
            this.bonusValue = Basic.readInt(data, pos, 4);
            pos += 4;
            // A bonus of 20 appends "%G(100,20)", so the example text becomes "%G(3,50),
            // %G(100,20)". With no bonus the trailing ", " stays, and text stays null when no
            // value is positive.
            if (this.bonusValue > 0) {
                if (this.text == null) {
                    this.text = "";
                }
                this.text = new StringBuffer(String.valueOf(this.text)).append("%G(100,").append(this.bonusValue).append(")").toString();
            }
            return pos - offset;
        }
    }
}
