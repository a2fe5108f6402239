import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

final class GameCanvas extends Canvas
{

    GameCanvas(GloftBIAH midlet)
    {
        Display.getDisplay(midlet).setCurrent(this);
    }

    protected void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        Menu.paint(g, getHeight());
    }

    protected void keyPressed(int keyCode)
    {
        Menu.keyPressed(getGameAction(keyCode));
        repaint();
    }

    static boolean soundEnabled = true;
    static int currentTrack;
    static Player players[];
    static byte midiData[][];
    static boolean playerBusy;
}
