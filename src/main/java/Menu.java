/*
 * Keeps a three-item menu in statics; GameCanvas passes game actions to it and paints it. UP and
 * DOWN move the wrapping selection and ask for track 1. FIRE on the first item toggles sound; FIRE
 * on either other item ends the midlet, and the second item first stores MIDlet-Info-URL in
 * command.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class Menu
{

    static void keyPressed(int action)
    {
        if(action == Canvas.UP || action == Canvas.DOWN)
        {
            // Adding ITEMS - 1 instead of subtracting 1 keeps the sum non-negative: UP from 0
            // gives (0 + 2) % 3 = 2, the last item.
            selected = (selected + (action == Canvas.UP ? ITEMS - 1 : 1)) % ITEMS;
            GameCanvas.playTrack(1);
        }
        else if(action == Canvas.FIRE && selected == 0)
            GameCanvas.soundEnabled = !GameCanvas.soundEnabled;
        else if(action == Canvas.FIRE)
        {
            if(selected == 1)
                command = GloftBIAH.instance.getAppProperty("MIDlet-Info-URL");
            GloftBIAH.instance.destroyApp(true);
        }
    }

    static void paint(Graphics g, int bottom)
    {
        String labels[] = { GameCanvas.soundEnabled ? "Sound: on" : "Sound: off", "More games", "Exit" };
        int lineHeight = Font.getDefaultFont().getHeight();
        for(int i = 0; i < ITEMS; i++)
        {
            g.setColor(i == selected ? 0xffff00 : 0xffffff);
            // Items stack upward from bottom, so the last one sits one line height above it.
            g.drawString(labels[i], 0, bottom - (ITEMS - i) * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static final int ITEMS = 3;
    static String command;
    static int selected;
}
