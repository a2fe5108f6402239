/*
 * Runs the whole MIDlet under MicroEmulator's headless launcher in the test JVM, then drives it
 * through GameCanvas.keyPressed and checks the shared statics of GameCanvas and Menu. Before each
 * test, start() launches the game again and registers the test as a message listener, so messages
 * the emulator shows land in messages. current() and awaitPlayer() are the two points where tests
 * wait: one drains the display's serial queue, the other polls playerBusy. theme keeps track 0's
 * Player as it was right after launch.
 */
import static org.junit.Assert.*;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class GloftBIAHTest implements MessageListener
{

    // Starts the game in MicroEmulator's Headless, in this JVM
    static GameCanvas startGame() throws Exception
    {
        // A phone starts each MIDlet in a new VM: the statics that tests change start over
        Menu.command = null;
        Menu.selected = 0;
        GameCanvas.soundEnabled = true;
        GameCanvas.playerBusy = false;
        // The JAD named here supplies the app properties, so the URL Menu reads through
        // getAppProperty comes from it.
        Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "GloftBIAH.jad", "GloftBIAH" });
        // The constructor's playTrack(0) runs on its own thread; waiting here lets players[0]
        // exist before start() reads it.
        awaitPlayer();
        return (GameCanvas)current();
    }

    static Displayable current() throws InterruptedException
    {
        // callSerially runs the Runnable only after the display's pending work, so once the latch
        // drops, getCurrent reflects the constructor's setCurrent; after five seconds it returns
        // anyway.
        final CountDownLatch done = new CountDownLatch(1);
        Display display = Display.getDisplay(GloftBIAH.instance);
        display.callSerially(new Runnable()
        {
            public void run()
            {
                done.countDown();
            }
        });
        done.await(5, TimeUnit.SECONDS);
        return display.getCurrent();
    }

    static void awaitPlayer() throws InterruptedException
    {
        // At most 500 sleeps of 10 ms, about five seconds; a timeout returns silently and leaves
        // later assertions to fail.
        for(int i = 0; GameCanvas.playerBusy && i < 500; i++)
            Thread.sleep(10);
    }

    @Before
    public void start() throws Exception
    {
        Message.addListener(this);
        canvas = startGame();
        theme = GameCanvas.players[0];
    }

    /**
     * Only the text of each message is kept.
     */
    public void showMessage(int level, String title, String text, Throwable throwable)
    {
        messages.add(text);
    }

    @Test
    public void startShowsAndPaintsTheCanvas()
    {
        // Passes if paint throws nothing; no pixel is checked.
        canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
    }

    @Test
    public void pauseThenStartKeepsTheCanvas() throws Exception
    {
        GloftBIAH.instance.pauseApp();
        GloftBIAH.instance.startApp();
        // startApp after pauseApp must not put up a new canvas.
        assertSame(canvas, current());
    }

    @Test
    public void moreGamesHandsOnTheLinkAndEnds() throws Exception
    {
        // DOWN from item 0 selects item 1, More games, so FIRE stores the URL and then destroys
        // the midlet, which removes its context.
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertNull(MIDletBridge.getMIDletContext(GloftBIAH.instance));
        // The URL message can arrive after destroyApp returns, so it is polled for up to five
        // seconds.
        for(int i = 0; messages.isEmpty() && i < 500; i++)
            Thread.sleep(10);
        assertEquals("[MIDlet requests that the device handle the following URL: http://localhost/moregames]", messages.toString());
    }

    @Test
    public void exitEndsWithNoLink() throws Exception
    {
        // UP from item 0 wraps to item 2, Exit, which sets no command, so no message should appear
        // within 300 ms.
        press(Canvas.UP);
        press(Canvas.FIRE);
        assertNull(MIDletBridge.getMIDletContext(GloftBIAH.instance));
        Thread.sleep(300);
        assertEquals("[]", messages.toString());
    }

    @Test
    public void themeThenMenuSound() throws Exception
    {
        assertEquals(0, GameCanvas.currentTrack);
        assertEquals(Player.STARTED, theme.getState());
        press(Canvas.DOWN);
        // With the theme still started, DOWN leaves track 1's slot empty; only after theme.stop()
        // does the next DOWN create and start it.
        assertNull(GameCanvas.players[1]);

        theme.stop();
        press(Canvas.DOWN);
        Player menuSound = GameCanvas.players[1];
        assertEquals(1, GameCanvas.currentTrack);
        assertEquals(Player.STARTED, menuSound.getState());
        press(Canvas.UP);
        // A second request for track 1 reuses the same Player.
        assertSame(menuSound, GameCanvas.players[1]);
        assertEquals(Player.STARTED, menuSound.getState());
        assertFalse(GameCanvas.playerBusy);
    }

    @Test
    public void soundOffPlaysNothingNew() throws Exception
    {
        // FIRE on item 0 turns sound off, so even with the theme stopped, DOWN creates no Player.
        press(Canvas.FIRE);
        assertFalse(GameCanvas.soundEnabled);
        theme.stop();
        press(Canvas.DOWN);
        assertNull(GameCanvas.players[1]);
    }

    @Test
    public void aBusyPlayerTakesNoNewTrack() throws Exception
    {
        theme.stop();
        // With the flag forced on, playTrack returns at once; a fixed sleep replaces awaitPlayer,
        // whose wait could only end by timing out.
        GameCanvas.playerBusy = true;
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        Thread.sleep(300);
        assertNull(GameCanvas.players[1]);
    }

    // A key on the canvas, then the wait for the track it plays
    private void press(int gameAction) throws InterruptedException
    {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        awaitPlayer();
    }

    /**
     * A Vector is synchronized, so showMessage may add from another thread while the test reads.
     */
    private final List messages = new Vector();
    private GameCanvas canvas;
    private Player theme;
}
