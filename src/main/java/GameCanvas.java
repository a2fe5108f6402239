/*
 * Loads the sprite atlas and both MIDI tracks when constructed, makes itself the midlet's current
 * screen and asks for track 0. After that, each key goes to Menu and forces a repaint. A repaint
 * clears to black, draws sequence 0 and lets Menu draw on top. Each track request runs on its own
 * new thread, and the shared playerBusy flag gates those requests.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

final class GameCanvas extends Canvas
{

    GameCanvas(GloftBIAH midlet)
    {
        // If loading fails, the error is only printed: the canvas is still shown and track 0 still
        // requested, with atlas or midiData possibly left null.
        try
        {
            atlas = new SpriteAtlas(getClass().getResourceAsStream("/sprites.bin"));
            atlas.cachePalette(0, 0, 0, 0);
            midiData = new byte[][] { readResource("/0.mid"), readResource("/1.mid") };
            players = new Player[midiData.length];
            currentTrack = -1;
        }
        catch(Exception exception)
        {
            System.out.println(exception.toString());
        }
        Display.getDisplay(midlet).setCurrent(this);
        playTrack(0);
    }

    static void playTrack(int id)
    {
        // Requests made while playerBusy is set are dropped, not queued.
        if(playerBusy)
            return;
        playerBusy = true;
        new Thread(new MidiPlayerTask(id)).start();
    }

    protected void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        atlas.drawSequence(g, 0, 0, 0, 0, 0, 0);
        Menu.paint(g, getHeight());
    }

    protected void keyPressed(int keyCode)
    {
        Menu.keyPressed(getGameAction(keyCode));
        repaint();
    }

    private byte[] readResource(String name) throws IOException
    {
        InputStream in = getClass().getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until read() returns -1 at end of stream.
        for(int b = in.read(); b != -1; b = in.read())
            out.write(b);
        return out.toByteArray();
    }

    private SpriteAtlas atlas;
    static boolean soundEnabled = true;
    static int currentTrack;
    static Player players[];
    static byte midiData[][];
    static boolean playerBusy;
}
