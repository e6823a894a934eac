package javax.microedition.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import j2ab.android.J2meTestRunner;

@RunWith(J2meTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
    static final int W = 0xFFFFFFFF, R = 0xFFFF0000, K = 0xFF000000;

    static int[] pixels(Image img) {
        int[] px = new int[img.getWidth() * img.getHeight()];
        ((Image) img).getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return px;
    }

    @Test
    public void setClipReplacesTheClipAndIsReported() {
        Image img = Image.createImage(4, 4);
        Graphics g = img.getGraphics();
        g.setClip(1, 1, 2, 2);
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 4, 4);
        assertEquals(1, g.getClipX());
        assertEquals(1, g.getClipY());
        assertEquals(2, g.getClipWidth());
        assertEquals(2, g.getClipHeight());
        g.setClip(0, 0, 4, 1);
        g.fillRect(0, 0, 4, 4);
        assertArrayEquals(new int[] {R, R, R, R, W, R, R, W, W, R, R, W, W, W, W, W}, pixels(img));
    }

    @Test
    public void anchorsPlaceImages() {
        Image dot = Image.createRGBImage(new int[] {0, 0, 0, 0}, 2, 2, false);
        Image img = Image.createImage(5, 5);
        Graphics g = img.getGraphics();
        g.drawImage(dot, 1, 1, 3);
        g.drawImage(dot, 5, 5, 40);
        assertArrayEquals(new int[] {
                K, K, W, W, W,
                K, K, W, W, W,
                W, W, W, W, W,
                W, W, W, K, K,
                W, W, W, K, K}, pixels(img));
    }

    @Test
    public void transformsTurnAndMirror() {
        Image ab = Image.createRGBImage(new int[] {R, K}, 2, 1, false);
        assertArrayEquals(new int[] {K, R}, pixels(Image.createImage(ab, 0, 0, 2, 1, 2)));
        Image img = Image.createImage(1, 2);
        img.getGraphics().drawTransformedImage(ab, 0, 2, 5, 36);
        assertArrayEquals(new int[] {R, K}, pixels(img));
    }

    @Test
    public void getRgbGivesAPngsPaletteColoursBack() throws IOException {
        int[] palette = {0x010203, 0x7F8081, 0xFEFDFC};
        byte[] png = palettePng(palette, new byte[] {2, 0, 1});
        assertArrayEquals(new int[] {0xFFFEFDFC, 0xFF010203, 0xFF7F8081}, pixels(Image.createImage(png, 0, png.length)));
    }

    /** A one-row, 8-bit palette PNG. */
    static byte[] palettePng(int[] palette, byte[] row) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(row.length);
        d.writeInt(1);
        d.write(new byte[] {8, 3, 0, 0, 0});
        chunk(png, "IHDR", ihdr.toByteArray());
        byte[] plte = new byte[palette.length * 3];
        for (int i = 0; i < palette.length; i++) {
            plte[i * 3] = (byte) (palette[i] >> 16);
            plte[i * 3 + 1] = (byte) (palette[i] >> 8);
            plte[i * 3 + 2] = (byte) palette[i];
        }
        chunk(png, "PLTE", plte);
        byte[] raw = new byte[row.length + 1];
        System.arraycopy(row, 0, raw, 1, row.length);
        Deflater z = new Deflater();
        z.setInput(raw);
        z.finish();
        byte[] idat = new byte[64];
        chunk(png, "IDAT", java.util.Arrays.copyOf(idat, z.deflate(idat)));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
