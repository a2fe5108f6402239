/*
 * A MIDlet that stores itself in a static field and creates a GameCanvas once, on its first start.
 * On destroy, it asks the platform to handle Menu.command if one is set, and then it drops the
 * canvas.
 */
import javax.microedition.midlet.MIDlet;

public class GloftBIAH extends MIDlet
{

    public GloftBIAH()
    {
        instance = this;
        instanceSerial++;
    }

    public void pauseApp()
    {
        notifyPaused();
    }

    public void startApp()
    {
        // startApp runs again after every resume, so the null check keeps a single canvas.
        if(gameHost == null)
            gameHost = new GameCanvas(this);
    }

    public void destroyApp(boolean flag)
    {
        if(Menu.command != null)
            try
            {
                instance.platformRequest(Menu.command);
            }
            catch(Exception exception) { }
        notifyDestroyed();
        gameHost = null;
    }

    private static long instanceSerial = 2306987691549659413L;
    private static GameCanvas gameHost;
    public static GloftBIAH instance;
}
