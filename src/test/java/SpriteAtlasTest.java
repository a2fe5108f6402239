/*
 * Builds tiny sprite files in memory in the big-endian layout SpriteAtlas reads. It then draws
 * sequence 0 onto a 16x16 image and compares four ARGB pixels. It covers three pixel format codes,
 * drawing before and after cachePalette, flips from the part flags and from the drawSequence mask,
 * two fill modes of a frame with no pixels, and the look-up getters. The game is started once for
 * the class before any image is made.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteAtlasTest
{

    @BeforeClass
    public static void startGame() throws Exception
    {
        GloftBIAHTest.startGame();
    }

    @Test
    public void eachPixelFormatDrawsFreshAndFromTheCache() throws Exception
    {
        // Three format codes, each with pixel bytes that must decode to FRAME through palette 0.
        SpriteAtlas atlases[] = { atlas(1024, 0, 0, 0x5c), atlas(5632, 0, 0, 0x11, 0x30), atlas(10225, 0, 0, 0x82, 1, 3, 0) };
        for(SpriteAtlas atlas : atlases)
        {
            assertArrayEquals(FRAME, draw(atlas, 0, 0, 0, 1, 2));
            atlas.cachePalette(0, 0, 0, 0);
            // After caching palette 0, drawing again must still give FRAME.
            assertNotNull(atlas.paletteCache[0][0]);
            assertArrayEquals(FRAME, draw(atlas, 0, 0, 0, 1, 2));
        }
    }

    @Test
    public void partFlagsAndSequenceMaskMirrorTheFrame() throws Exception
    {
        SpriteAtlas atlas = atlas(5632, 0, 1, 0x11, 0x30);
        // Part flag 1 mirrors columns: RED RED / BLUE BLACK becomes RED RED / BLACK BLUE.
        assertArrayEquals(new int[] { RED, RED, BLACK, BLUE }, draw(atlas, 0, 0, 0, 1, 2));
        // Mask 3 with part flag 1 leaves only rows swapped, and the part offset is mirrored too:
        // the frame lands at (10 - 1 - 2, 10 - 2 - 2) = (7, 6).
        assertArrayEquals(new int[] { BLUE, BLACK, RED, RED }, draw(atlas, 10, 10, 3, 7, 6));
    }

    @Test
    public void fillModeOneOutlinesAndOthersFill() throws Exception
    {
        // With no pixel bytes, mode 1 leaves the bottom-right pixel white, as an outline does,
        // while mode 2 fills all four.
        assertArrayEquals(new int[] { GREEN, GREEN, GREEN, WHITE }, draw(atlas(5632, 1, 0), 0, 0, 0, 1, 2));
        assertArrayEquals(new int[] { GREEN, GREEN, GREEN, GREEN }, draw(atlas(5632, 2, 0), 0, 0, 0, 1, 2));
    }

    @Test
    public void lookUpsAnswerFromTheFile() throws Exception
    {
        SpriteAtlas atlas = atlas(5632, 0, 0);
        // 200 is the single frame-ref byte; 5, 6 and -8 are entries 5, 6 and 8 of the ten signed
        // bytes, so value 3 sits three past the X anchor.
        assertEquals(200, atlas.getFrameRef(0));
        assertEquals(5, atlas.getSequenceAnchorX(0, 0));
        assertEquals(6, atlas.getSequenceAnchorY(0, 0));
        assertEquals(-8, atlas.getSequenceValue(0, 0, 3));
    }

    // One 2x2 frame: sequence 0's only part, at (1, 2) with the part's flip flags
    private static SpriteAtlas atlas(int colorFormat, int fillMode, int partFlags, int... pixels) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        array(out, 1, 2);
        array(out, 1, 2);
        array(out, 1, 1);
        array(out, 2, 0);
        // The only part: frame 0 at (1, 2) with partFlags.
        array(out, 1, 0, 1, 2, partFlags);
        array(out, 1, 200);
        array(out, 2, 1);
        array(out, 1, 0, 1, 2, 3, 4, 5, 6, 7, -8, 9);
        out.writeByte(1);
        // Palette 0 holds four 4444 ARGB colours, 0xf000, 0xff00, 0xf0f0 and 0xf00f, which the
        // stub widens to BLACK, RED, GREEN and BLUE.
        array(out, 2, 0xf000, 0xff00, 0xf0f0, 0xf00f);
        out.writeShort(colorFormat);
        // Pixel bytes in colorFormat; empty for the fill-mode tests.
        array(out, 1, pixels);
        array(out, 2, 0);
        array(out, 1, fillMode);
        array(out, 4, GREEN);
        out.writeBoolean(true);
        return new SpriteAtlas(new ByteArrayInputStream(bytes.toByteArray()));
    }

    private static void array(DataOutputStream out, int itemSize, int... items) throws IOException
    {
        // Every array is a 16-bit count followed by its items, each written as 1, 2 or 4 bytes.
        out.writeShort(items.length);
        for(int item : items)
            if(itemSize == 1)
                out.writeByte(item);
            else if(itemSize == 2)
                out.writeShort(item);
            else
                out.writeInt(item);
    }

    // Sequence 0 drawn at (x, y) on white: the 2x2 pixels at (left, top)
    private static int[] draw(SpriteAtlas atlas, int x, int y, int flipMask, int left, int top)
    {
        // A new mutable image is white, hence WHITE wherever nothing is drawn.
        Image image = Image.createImage(16, 16);
        atlas.drawSequence(image.getGraphics(), 0, x, y, flipMask, 0, 0);
        int pixels[] = new int[4];
        // Scanlength 2 gives row order: top-left, top-right, bottom-left, bottom-right.
        image.getRGB(pixels, 0, 2, left, top, 2, 2);
        return pixels;
    }

    private static final int BLACK = 0xff000000, RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, WHITE = -1;
    private static final int FRAME[] = { RED, RED, BLUE, BLACK };
}
