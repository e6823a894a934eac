package BaseFunc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import j2ab.android.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(J2meTestRunner.class)
public class BasicTest {

    /** Packet numbers are big-endian; a 4-byte read keeps the sign, a write drops higher bytes. */
    @Test
    public void bigEndianNumbers() {
        byte[] b = {1, 44, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE};
        assertEquals(300, Basic.readUnsignedInt(b, 0, 2));
        assertEquals(-2, Basic.readUnsignedInt(b, 2, 4));
        assertEquals(0x12CFFFFFFFEL, Basic.readLongBE(b, 0, 6));
        byte[] out = new byte[3];
        Basic.writeLongBE(0x1012C, 2, out, 1);
        assertArrayEquals(new byte[] {0, 1, 44}, out);
        assertArrayEquals(new byte[] {0, 0, 1, 44}, Basic.longToBytes(300, 4));
    }

    /** Strings travel as UTF-8 with a length (-1: to the end); accounts go as FE FF UTF-16BE. */
    @Test
    public void textCodecs() {
        byte[] utf8 = Basic.toUtf8Bytes("xA\u00e9\u4e2d");
        assertEquals("A\u00e9\u4e2d", Basic.decodeUtf8(utf8, 1, -1));
        assertEquals("A\u00e9", Basic.decodeUtf8(utf8, 1, 3));
        assertArrayEquals(new byte[] {-2, -1, 0, 'x', 0, 'A', 0, (byte) 0xE9, 0x4E, 0x2D},
                Basic.encodeUtf16(utf8, 0, -1));
    }

    /** Wrapped lines each fit the width and together hold the whole text; the height counts them. */
    @Test
    public void wrapsTextToWidth() {
        GameSystem.defaultFont = Font.getFont(0, 0, 8);
        GameSystem.lineHeight = 20;
        String text = "the quick brown fox jumps over the lazy dog again and again";
        SkyVector lines = new SkyVector();
        int height = Basic.wrapText(text, 30, lines);
        assertTrue(lines.size > 1);
        assertEquals(lines.size * 20, height);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines.size; i++) {
            assertTrue(GameSystem.defaultFont.stringWidth((String) lines.items[i]) <= 30);
            joined.append((String) lines.items[i]);
        }
        assertEquals(text.replace(" ", ""), joined.toString().replace(" ", ""));
        assertEquals(20, Basic.measureLength("one line", 0));
    }

    /** Item record, mask 2|4: count, id, name, icon, flags, level, quality, price, category, type. */
    @Test
    public void itemReadsItsRecord() {
        byte[] p = {0, 3, 0, 0, 0x30, 0x39, 2, 'S', 'w', 0, 7, 0, 0x09, 10, 4, 0, 0, 0x01, 0x2C, 5, 0, 99};
        Item item = new Item();
        assertEquals(p.length - 1, item.readFrom(p, 0, (byte) 6, 0));
        assertEquals(3, item.quantity);
        assertEquals(12345, item.itemId);
        assertEquals("Sw", item.itemName);
        assertEquals(7, item.iconCode);
        assertTrue(item.bound && item.tradable && !item.shattered);
        assertEquals(10, item.requiredLevel);
        assertEquals(4, item.quality);
        assertEquals(300, item.sellPrice);
        assertEquals(5, item.category);
    }
}
