package BaseFunc;

public class Fabao$Fabao_Property {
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

    public Fabao$Fabao_Property(Fabao fabao) {
        super();
        this.fabao = fabao;
    }

    /**
     * The fixed header is 26 bytes (1+1+8+8+4+4). Each item then takes 9 bytes plus its name
     * length.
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
        if (itemCount > 0)
            this.items = new Item[itemCount];
        for (int i = 0; i < itemCount; i++) {
            this.items[i] = new Item();
            this.items[i].itemId = Basic.readInt(data, pos, 4);
            pos += 4;
            int len = data[pos++] & 0xFF;
            this.items[i].name = Basic.readString(data, pos, len);
            pos += len;
            this.items[i].iconId = (short) Basic.readInt(data, pos, 2);
            pos += 2;
            this.items[i].quantity = (short) Basic.readInt(data, pos, 2);
            pos += 2;
        }
        this.text = null;
        int hasText = data[pos++] & 0xFF;
        if (hasText > 0) {
            this.subValues = new byte[hasText][];
            // Records fill the array from the last slot down, so subValues[0] holds the last
            // record in the stream.
            for (hasText -= 1; hasText >= 0; hasText--) {
                // Keep the raw 5-byte record (type byte + 4-byte value) before decoding it in place
                this.subValues[hasText] = new byte[5];
                System.arraycopy(data, pos, this.subValues[hasText], 0, 5);
                byte typeVal = data[pos++];
                byte subType = typeVal;
                int value = Basic.readInt(data, pos, 4);
                pos += 4;
                // Only positive values are added to text. For example, record (3,50) adds
                // "%G(3,50), ".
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
        // The bonus goes last with type 100. Records (3,50) and bonus 20 give "%G(3,50),
        // %G(100,20)". If the bonus is zero, the trailing ", " stays. With nothing positive, text
        // stays null.
        if (this.bonusValue > 0) {
            if (this.text == null) {
                this.text = "";
            }
            this.text = new StringBuffer(String.valueOf(this.text)).append("%G(100,").append(this.bonusValue).append(")").toString();
        }
        return pos - offset;
    }
}
