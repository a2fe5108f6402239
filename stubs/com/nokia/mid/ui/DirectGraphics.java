// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
// only what the game calls. drawPixels takes format TYPE_USHORT_4444_ARGB and the two flips.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectGraphics
{

    DirectGraphics(Graphics g)
    {
        graphics = g;
    }

    /**
     * Rotation bits in manipulation are ignored here, unlike Nokia's DirectGraphics, which also
     * rotates; format is never read.
     */
    public void drawPixels(short pixels[], boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format)
    {
        int argb[] = new int[width * height];
        for(int row = 0; row < height; row++)
            for(int col = 0; col < width; col++)
            {
                int srcCol = (manipulation & FLIP_HORIZONTAL) != 0 ? width - 1 - col : col;
                int srcRow = (manipulation & FLIP_VERTICAL) != 0 ? height - 1 - row : row;
                int pixel = pixels[offset + srcRow * scanlength + srcCol];
                int color = 0;
                for(int shift = 12; shift >= 0; shift -= 4)
                    color = color << 8 | (pixel >> shift & 0xf) * 0x11;
                argb[row * width + col] = color;
            }

        graphics.drawImage(Image.createRGBImage(argb, width, height, transparency), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;
    public static final int TYPE_USHORT_4444_ARGB = 4444;
    private final Graphics graphics;
}
