/*
 * Plays one MIDI track as a Runnable that works on GameCanvas's shared static state. It stops the
 * current player and builds a Player for the requested index from the stored MIDI bytes, creating
 * it only on first use. The Player is cached in GameCanvas.players and started to play once.
 * playerBusy is cleared at the end whatever happened.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class MidiPlayerTask implements Runnable
{

    MidiPlayerTask(int i)
    {
        id = i;
    }

    public final void run()
    {
        // When currentTrack is -1, the first test is already true, so players[-1] is never read
        // here.
        if(GameCanvas.soundEnabled && (GameCanvas.currentTrack != 0 || GameCanvas.players[GameCanvas.currentTrack].getState() != Player.STARTED) && GameCanvas.midiData != null && id != -1 && GameCanvas.midiData[id] != null)
        {
            try
            {
                if(-1 != GameCanvas.currentTrack)
                    GameCanvas.players[GameCanvas.currentTrack].stop();
                GameCanvas.currentTrack = id;
                if(GameCanvas.players[id] == null)
                {
                    GameCanvas.players[id] = Manager.createPlayer(new ByteArrayInputStream(GameCanvas.midiData[id]), "audio/midi");
                    System.out.println(new StringBuffer().append("Creating player : ").append(id).toString());
                }
                GameCanvas.players[id].realize();
                // A loop count of 1 plays the track a single time, not repeatedly.
                GameCanvas.players[GameCanvas.currentTrack].setLoopCount(1);
                GameCanvas.players[GameCanvas.currentTrack].start();
                Thread.sleep(1L);
            }
            catch(Exception exception)
            {
                System.out.println(exception.toString());
            }
        }
        System.out.println(new StringBuffer().append("ID : ").append(id).toString());
        // Cleared on every path, whether playback ran, was skipped by the guard, or threw.
        GameCanvas.playerBusy = false;
    }

    private final int id;
}
