/*
 * Builds small .GT sprite sheets in memory with a little-endian writer, loads them into
 * SpriteSheet or BitmapFont, and checks the result on the phone. drawn paints a frame over a white
 * image and reads its pixels back, so the tests can compare exact ARGB values. The tests cover
 * palette colours that survive a second load, encoded image frames that match the PNG drawn
 * directly, and line wrapping of a character wider than the line.
 */
package app.sprite;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.garlevel.phone.OnPhone;
import com.garlevel.phone.Phone;

/** Sprite sheets in the .GT formats, written here, drawn on the phone; and text wrapped in a sheet's font. */
@RunWith(OnPhone.class)
@OnPhone.Midlet("com.garlevel.jetpack.JetPackMidlet")
public class SpriteSheetTest {

    private static final int WHITE = 0xFFFFFFFF;

    /** Little-endian writer, as the .GT files are. */
    private static final class W {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        W u8(int... v) { for (int b : v) bytes.write(b); return this; }
        /**
         * The top byte is taken with >>> so that a negative value still writes a byte in 0..255.
         */
        W u32(int v) { return u8(v & 255, v >> 8 & 255, v >> 16 & 255, v >>> 24); }
        W rgb(int v) { return u8(v & 255, v >> 8 & 255, v >> 16 & 255); }
    }

    /**
     * A 4bpp sheet, 3-byte colours, one palette of (key, colour) or (other, colour): one 4x1 cell of
     * colour, key, colour, key; one frame of that cell; no sequences.
     */
    private static byte[] sheet(boolean key, int colour, int other) {
        W w = new W().u8(1, 1, 3, 1, 0).u8(2).rgb(key ? 0xFF00FF : other).rgb(colour);
        // Each pixel byte 0x01 holds two 4-bit palette indices, so the two bytes supply the four
        // pixels of the 4x1 cell.
        return w.u8(1, 4, 1).u8(1, 1, 0, 0, 0, 0).u8(0).u8(0x01, 0x01).bytes.toByteArray();
    }

    private static int[] drawn(SpriteSheet sheet, int width, int height) {
        Image image = Image.createImage(width, height);
        // The white background makes any pixel that the frame leaves undrawn read back as opaque
        // white rather than as a colour.
        image.getGraphics().setColor(WHITE);
        image.getGraphics().fillRect(0, 0, width, height);
        sheet.drawFrame(image.getGraphics(), 0, 0, 0, 0);
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        return rgb;
    }

    @Test
    public void aSheetDrawnFromItsPaletteKeepsItsOwnColoursAfterAnotherLoads() throws Exception {
        SpriteSheet red = new SpriteSheet();
        red.load(sheet(true, 0xFF0000, 0), false);
        // The second sheet has a different first palette entry and cell colour; loading it must
        // not change the colours red draws with.
        new SpriteSheet().load(sheet(false, 0x0000FF, 0x00FF00), false);
        int[] rgb = drawn(red, 4, 1);
        assertEquals(0xFFFF0000, rgb[0]);
        assertEquals(0xFFFF0000, rgb[2]);
    }

    @Test
    public void aSheetOfEncodedImagesDrawsThem() throws Exception {
        InputStream in = "".getClass().getResourceAsStream("/de.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            png.write(b);
        }
        Image flag = Image.createImage("/de.png");
        int width = flag.getWidth(), height = flag.getHeight();
        // format 6 with one palette named: the format has no palettes to use
        W w = new W().u8(1, 1, 6, 1, 0).u8(1, width, height).u8(1, 1, 0, 0, 0, 0).u8(0).u32(png.size());
        w.bytes.write(png.toByteArray());
        SpriteSheet sheet = new SpriteSheet();
        sheet.load(w.bytes.toByteArray(), true);

        int[] expected = new int[width * height];
        Image image = Image.createImage(width, height);
        image.getGraphics().setColor(WHITE);
        image.getGraphics().fillRect(0, 0, width, height);
        // The expected pixels come from drawing the same PNG over the same white background, so
        // the comparison holds for any transparency in the image.
        image.getGraphics().drawImage(flag, 0, 0, 0);
        image.getRGB(expected, 0, width, 0, 0, width, height);
        int[] rgb = drawn(sheet, width, height);
        for (int i = 0; i < rgb.length; i++) {
            assertEquals("pixel " + i, expected[i], rgb[i]);
        }
    }

    @Test(timeout = 60000)
    public void aCharacterWiderThanTheLineTakesALineOfItsOwn() throws Exception {
        BitmapFont font = new BitmapFont(sheet(true, 0, 0), "A", true);
        assertEquals(3, font.getCharWidth('A'));
        // With a line width of 2 and each 'A' 3 wide, neither character fits, yet each still fills
        // its own line instead of being dropped; the timeout fails the test if wrapping never
        // ends.
        String[] lines = new LineEnumerator(font, "AA", 2).wrapLines("AA", 2);
        assertEquals(2, lines.length);
        assertEquals("A", lines[0]);
        assertEquals("A", lines[1]);
    }
}
