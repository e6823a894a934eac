/*
 * Parses a formula: 2-byte id, 4-byte gold cost, a product item, then a count byte and that many
 * materials, each a 2-byte quantity followed by an item. Item.readFrom's result is taken as the
 * bytes it consumed to advance pos, and parse returns the total consumed.
 */
package BaseFunc;

public class Build_formula
{
    short formulaId;
    int costGold;
    Item product;
    Item[] materials;
    int[] counts;
    int[] ids;

    final int parse(final byte[] data, final int offset)
    {
        this.formulaId = (short) Basic.readUnsignedInt(data, offset, 2);
        this.costGold = Basic.readUnsignedInt(data, offset + 2, 4);
        this.product = new Item();
        int pos = offset + 2 + 4 + this.product.readFrom(data, offset + 2 + 4, (byte) 4, 0);
        final int materialCount = data[pos] & 0xFF;
        this.materials = new Item[materialCount];
        this.counts = new int[materialCount];
        this.ids = new int[materialCount];
        int i = 0;
        ++pos;
        while (i < materialCount)
        {
            (this.materials[i] = new Item()).quantity = (short) Basic.readUnsignedInt(data, pos, 2);
            pos = pos + 2 + this.materials[i].readFrom(data, pos + 2, (byte) 4, 0);
            ++i;
        }
        return pos - offset;
    }
}
