package BaseFunc;

/**
 * A server-filled list of text rows read page by page, with a progress counter when it stands
 * for a goal.
 */
public class PagedList {
    public final int id;
    public int progress;
    public int total;
    public byte state;
    private final SkyVector entries = new SkyVector();

    public PagedList(int id) {
        this.id = id;
    }

    public final SkyVector getEntries() {
        return this.entries;
    }

    /**
     * Layout: u8 count, then count rows of u8 length plus UTF-8 text. The page replaces the
     * rows held so far.
     */
    public final void readPage(byte[] data, int offset) {
        this.entries.clear();
        int count = data[offset++] & 0xff;
        for (int i = 0; i < count; i++) {
            int len = data[offset++] & 0xff;
            this.entries.add(Basic.decodeUtf8(data, offset, len));
            offset += len;
        }
        this.total = count;
    }

    /**
     * Layout: u8 row index, u8 length plus UTF-8 text. An index past the last row appends it.
     */
    public final void readUpdate(byte[] data, int offset) {
        int index = data[offset++] & 0xff;
        int len = data[offset++] & 0xff;
        String text = Basic.decodeUtf8(data, offset, len);
        if (index < this.entries.size) {
            this.entries.set(text, index);
        } else {
            this.entries.add(text);
            this.total = this.entries.size;
        }
    }
}
