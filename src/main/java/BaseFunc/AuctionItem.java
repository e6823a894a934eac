/*
 * Reads an auction listing into the inherited Item fields plus its own, returning the bytes
 * consumed: 33 plus the name length.
 */
package BaseFunc;

public class AuctionItem extends Item
{
    int itemId2;
    int sellerId;
    int quantity2;
    byte flags;
    int expireTime2;
    int currentPrice;
    byte status;

    /**
     * Layout: 4-byte itemId2, 4-byte itemId, 1-byte name length and UTF-8 name, 2-byte quantity,
     * quality, category, 2-byte icon code, flags, four 4-byte values for seller, quantity2, expiry
     * and price, then a status byte.
     */
    public final int read(final byte[] data, final int offset)
    {
        this.itemId2 = Basic.readUnsignedInt(data, offset, 4);
        this.itemId = Basic.readUnsignedInt(data, offset + 4, 4);
        final int nameLength = data[offset + 4 + 4] & 0xFF;
        this.itemName = Basic.decodeUtf8(data, offset + 4 + 4 + 1, nameLength);
        final int pos = offset + 4 + 4 + 1 + nameLength;
        this.quantity = (short) Basic.readUnsignedInt(data, pos, 2);
        this.quality = data[pos + 2];
        this.category = data[pos + 2 + 1];
        this.iconCode = (short) Basic.readUnsignedInt(data, pos + 2 + 1 + 1, 2);
        this.flags = data[pos + 2 + 1 + 1 + 2];
        this.sellerId = Basic.readUnsignedInt(data, pos + 2 + 1 + 1 + 2 + 1, 4);
        this.quantity2 = Basic.readUnsignedInt(data, pos + 2 + 1 + 1 + 2 + 1 + 4, 4);
        this.expireTime2 = Basic.readUnsignedInt(data, pos + 2 + 1 + 1 + 2 + 1 + 4 + 4, 4);
        this.currentPrice = Basic.readUnsignedInt(data, pos + 2 + 1 + 1 + 2 + 1 + 4 + 4 + 4, 4);
        this.status = data[pos + 2 + 1 + 1 + 2 + 1 + 4 + 4 + 4 + 4];
        return pos + 2 + 1 + 1 + 2 + 1 + 4 + 4 + 4 + 4 + 1 - offset;
    }
}
