/*
 * Loads a sprite bank from a stream of length-prefixed arrays and draws its frames through
 * DirectGraphics. A frame is either decoded from packed or run-length palette indices into 16-bit
 * 4444 ARGB pixels, or drawn as a plain rectangle when it carries a fill mode. Composite parts in
 * frameData place frames at offsets and combine their flips with the caller's. drawFrame uses
 * pixels precomputed by cachePalette for currentPalette when they exist, and otherwise decodes
 * into a shared static buffer. Five-byte sequence records expose anchor and other per-frame
 * values.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SpriteAtlas
{
    /**
     * Arrays are read in a fixed order that must match the stream layout; one misplaced read
     * shifts every later array.
     */
    SpriteAtlas(InputStream stream) throws IOException
    {
        DataInputStream in = new DataInputStream(stream);
        frameWidths = (byte[])readArray(in, 1);
        frameHeights = (byte[])readArray(in, 1);
        subFrameCounts = (byte[])readArray(in, 1);
        spriteFirstFrame = (short[])readArray(in, 2);
        frameData = (byte[])readArray(in, 1);
        frameRefs = (byte[])readArray(in, 1);
        sequenceStart = (short[])readArray(in, 2);
        sequenceData = (byte[])readArray(in, 1);
        // The palette count is a single unsigned byte, so there are at most 255 palettes, each a
        // length-prefixed short array.
        palettes = new short[in.readUnsignedByte()][];
        for(int i = 0; i < palettes.length; i++)
            palettes[i] = (short[])readArray(in, 2);
        colorFormat = in.readShort();
        compressedPixels = (byte[])readArray(in, 1);
        pixelOffsets = (short[])readArray(in, 2);
        fillModes = (byte[])readArray(in, 1);
        fillColors = (int[])readArray(in, 4);
        hasAlpha = in.readBoolean();
        frameCount = frameWidths.length;
        paletteCount = palettes.length;
        in.close();
    }

    // An unsigned 16-bit count, then that many items of 1, 2 or 4 bytes
    private static Object readArray(DataInputStream in, int itemSize) throws IOException
    {
        int count = in.readUnsignedShort();
        if(itemSize == 1)
        {
            byte bytes[] = new byte[count];
            in.readFully(bytes);
            return bytes;
        }
        short shorts[] = new short[itemSize == 2 ? count : 0];
        int ints[] = new int[itemSize == 4 ? count : 0];
        for(int i = 0; i < count; i++)
            if(itemSize == 2)
                shorts[i] = in.readShort();
            else
                ints[i] = in.readInt();
        return itemSize == 2 ? (Object)shorts : ints;
    }

    /**
     * Decodes each frame that has a nonzero size and fill mode 0 with palette paletteIndex, and
     * stores fresh arrays in paletteCache[paletteIndex]. The incoming lastFrame is overwritten
     * with frameCount - 1, so the whole bank is covered.
     */
    final void cachePalette(int paletteIndex, int j, int lastFrame, int l)
    {
        if(frameCount == 0)
            return;
        lastFrame = frameCount - 1;
        if(paletteCache == null)
            paletteCache = new short[paletteCount][][];
        if(paletteCache[paletteIndex] == null)
            paletteCache[paletteIndex] = new short[frameCount][];
        // decodeFrame reads currentPalette, so it is switched for the loop and restored
        // afterwards, which leaves the drawing palette unchanged.
        int previousPalette = currentPalette;
        currentPalette = paletteIndex;
        for(int frame = 0; frame <= lastFrame; frame++)
            if((frameWidths[frame] & 0xff) > 0 && (frameHeights[frame] & 0xff) > 0 && fillModes[frame] == 0)
                paletteCache[paletteIndex][frame] = decodeFrame(frame, 1);

        currentPalette = previousPalette;
    }

    final int getFrameRef(int i)
    {
        return frameRefs[i] & 0xff;
    }

    /**
     * A seqIndex of -1 draws nothing; otherwise every part counted in subFrameCounts[seqIndex] is
     * drawn at the same origin with the same flip mask.
     */
    final void drawSequence(javax.microedition.lcdui.Graphics g, int seqIndex, int x, int y, int hmask, int k, int padding)
    {
        if(seqIndex == -1)
            return;
        int totalParts = subFrameCounts[seqIndex] & 0xff;
        for(int i = 0; i < totalParts; i++)
            drawFrameTransformed(g, seqIndex, i, x, y, hmask);

    }

    final void drawFrameTransformed(javax.microedition.lcdui.Graphics g, int seqIndex, int partIndex, int x, int y, int hmask)
    {
        // Each part is a four-byte record in frameData: frame index, signed x offset, signed y
        // offset, flip flags.
        int localIndex = spriteFirstFrame[seqIndex] + partIndex;
        int pos = localIndex << 2;
        int flipFlags = frameData[pos + 3];
        flipFlags &= 0xff;
        int actualFrame = frameData[pos];
        actualFrame &= 0xff;
        // Flipping mirrors the part around the origin. With x=100, offset 5 and width 20, the
        // unflipped part spans 105 to 125; flipped, adjX is 100-5-20=75 and the part spans 75 to
        // 95.
        int adjX = (hmask & 1) != 0
            ? x - frameData[pos + 1]
            : x + frameData[pos + 1];
        int adjY = (hmask & 2) != 0
            ? y - frameData[pos + 2]
            : y + frameData[pos + 2];
        if((hmask & 1) != 0)
            adjX -= frameWidths[actualFrame] & 0xff;
        if((hmask & 2) != 0)
            adjY -= frameHeights[actualFrame] & 0xff;
        // Because & binds tighter than ^, the part's low four flag bits are XORed with the
        // caller's mask, so a part flipped inside a flipped sprite ends up unflipped.
        drawFrame(g, actualFrame, adjX, adjY, hmask ^ flipFlags & 0xf);
    }

    final void drawFrame(javax.microedition.lcdui.Graphics g, int frameIndex, int x, int y, int transform)
    {
        int width = frameWidths[frameIndex] & 0xff;
        int height = frameHeights[frameIndex] & 0xff;
        if(width <= 0 || height <= 0)
            return;
        short decodedPixels[] = null;
        // A cached array is used only when cachePalette has filled the slot for currentPalette;
        // otherwise the frame is decoded on every draw.
        if(paletteCache != null && currentPalette < paletteCache.length && paletteCache[currentPalette] != null)
            decodedPixels = paletteCache[currentPalette][frameIndex];
        if(decodedPixels == null)
        {
            // Frames with a fill mode are plain rectangles: 1 draws the outline, other modes fill it
            if(fillModes[frameIndex] != 0)
            {
                g.setColor(fillColors[frameIndex]);
                if(fillModes[frameIndex] == 1)
                {
                    g.drawRect(x, y, width, height);
                    return;
                }
                g.fillRect(x, y, width, height);
                return;
            }
            // An uncached frame decodes into the shared static buffer, so the result holds only
            // until the next decodeFrame call.
            decodedPixels = decodeFrame(frameIndex, 0);
        }
        // Null comes back when the bank has no pixel data, the frame has a fill mode, or the
        // current palette is missing.
        if(decodedPixels == null)
            return;
        com.nokia.mid.ui.DirectGraphics dg = com.nokia.mid.ui.DirectUtils.getDirectGraphics(g);
        // Bit 0 of transform maps to a horizontal flip and bit 1 to a vertical flip.
        int flags = 0;
        if((transform & 1) != 0)
            flags += com.nokia.mid.ui.DirectGraphics.FLIP_HORIZONTAL;
        if((transform & 2) != 0)
            flags += com.nokia.mid.ui.DirectGraphics.FLIP_VERTICAL;
        // The scan length equals width, so rows are read back to back from offset 0; hasAlpha
        // decides whether the alpha nibble is applied.
        dg.drawPixels(decodedPixels, hasAlpha, 0, width, x, y, width, height, flags, com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    /**
     * Sequence records are five bytes each, starting at (sequenceStart[s]+f)*5. For example, start
     * 10 and offset 3 give byte 65 for X and byte 66 for Y.
     */
    public final int getSequenceAnchorY(int sequenceIndex, int frameOffset)
    {
        return sequenceData[(sequenceStart[sequenceIndex] + frameOffset) * 5 + 1] & 0xff;
    }

    public final int getSequenceAnchorX(int sequenceIndex, int frameOffset)
    {
        // This reads byte 0 of the same record, unsigned, from 0 to 255.
        return sequenceData[(sequenceStart[sequenceIndex] + frameOffset) * 5] & 0xff;
    }

    public final int getSequenceValue(int sequenceIndex, int frameOffset, int fieldOffset)
    {
        // Unlike the anchor getters, this returns the byte signed, so stored values above 127 come
        // back negative.
        return sequenceData[(sequenceStart[sequenceIndex] + frameOffset) * 5 + fieldOffset];
    }

    private short[] decodeFrame(int frameIndex, int forCache)
    {
        if(compressedPixels == null || pixelOffsets == null || fillModes[frameIndex] != 0)
            return null;
        int width = frameWidths[frameIndex] & 0xff;
        int height = frameHeights[frameIndex] & 0xff;
        short pixels[] = decodeBuffer;
        // Frames being cached need their own array so they do not share decodeBuffer; a frame
        // larger than the 512-entry buffer also gets a new array.
        if(forCache == 1 || width * height > decodeBuffer.length)
            pixels = new short[width * height + 7];
        short palette[] = palettes[currentPalette];
        if(palette == null)
            return null;
        byte source[] = compressedPixels;
        int sourcePos = pixelOffsets[frameIndex];
        // Offsets are stored as signed shorts; masking restores the range 0 to 65535, so data past
        // byte 32767 is still reached.
        sourcePos &= 0xffff;
        int destPos = 0;
        int pixelsNeeded = width * height;
        if(colorFormat != 10225) { //0x27f1
            if(colorFormat != 5632) { // 0x1600
                if(colorFormat != 1024) { //0x400
                    
                } else { // four pixels per byte, 2-bit palette indices
                    while(destPos < pixelsNeeded) { 
                        // Source bytes are signed, so the shifts sign-extend, but each mask keeps
                        // only the wanted bits; 0xB4 yields indices 2, 3, 1, 0.
                        pixels[destPos++] = palette[source[sourcePos] >> 6 & 3]; 
                        pixels[destPos++] = palette[source[sourcePos] >> 4 & 3]; 
                        pixels[destPos++] = palette[source[sourcePos] >> 2 & 3]; 
                        pixels[destPos++] = palette[source[sourcePos] & 3]; 
                        sourcePos++;
                    }
                }
            } else { // two pixels per byte, 4-bit palette indices
                while(destPos < pixelsNeeded) 
                {
                    // The high nibble is the left pixel: 0x3A gives palette[3] and then
                    // palette[10].
                    pixels[destPos++] = palette[source[sourcePos] >> 4 & 0xf];
                    pixels[destPos++] = palette[source[sourcePos] & 0xf];
                    sourcePos++;
                }
            }
        } else { // run-length encoded: bytes above 127 repeat the next palette index
            for (; destPos < pixelsNeeded;) 
            {
                int run = source[sourcePos++] & 0xff;
                // 0x83 followed by 0x05 writes palette[5] three times; 0x80 consumes its index
                // byte and writes nothing.
                if (run > 127) 
                {
                    short color = palette[source[sourcePos++] & 0xff];
                    int iRepeat = run - 128;
                    while (iRepeat-- > 0) {
                        pixels[destPos++] = color;
                    }
                } else {
                    // A byte from 0 to 127 is itself the palette index of a single pixel.
                    pixels[destPos++] = palette[run];
                }
            }
        }
        return pixels;
    }

    int frameCount;
    int paletteCount;
    /**
     * Selects the palette decodeFrame uses and the paletteCache row drawFrame reads; changing it
     * does not redecode anything.
     */
    public int currentPalette;
    byte frameWidths[];
    byte frameHeights[];
    byte subFrameCounts[];
    short spriteFirstFrame[];
    byte anchors[];
    byte frameData[];
    byte frameRefs[];
    short sequenceStart[];
    byte sequenceData[];
    short palettes[][];
    /**
     * Shared by all atlases; each uncached decode overwrites it.
     */
    private static short decodeBuffer[] = new short[512];
    short colorFormat;
    byte compressedPixels[];
    short pixelOffsets[];
    /**
     * Indexed [palette][frame] and built lazily by cachePalette; null entries fall back to
     * decoding.
     */
    short paletteCache[][][];
    public int frameCursor = 0;
    static int decodeCount;
    static byte emptyBuffer[];
    /**
     * Per frame: 0 means pixel data, 1 an outline rectangle, and any other value a filled
     * rectangle, both drawn in the frame's fillColors entry.
     */
    byte fillModes[];
    int fillColors[];
    boolean hasAlpha;
}
