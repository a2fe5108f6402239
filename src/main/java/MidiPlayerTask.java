import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;

final class MidiPlayerTask implements Runnable
{

    MidiPlayerTask(int i)
    {
        id = i;
    }

    public final void run()
    {
        int j = id;
        if(GameCanvas.soundEnabled && (GameCanvas.currentTrack != 0 || GameCanvas.players[GameCanvas.currentTrack].getState() != 400) && GameCanvas.midiData != null && j != -1 && GameCanvas.midiData[j] != null)
        {
            try
            {
                if(-1 != GameCanvas.currentTrack)
                    GameCanvas.players[GameCanvas.currentTrack].stop();
                GameCanvas.currentTrack = j;
                if(GameCanvas.players[j] == null)
                {
                    GameCanvas.players[j] = Manager.createPlayer(new ByteArrayInputStream(GameCanvas.midiData[j]), "audio/midi");
                    System.out.println(new StringBuffer().append("Creating player : ").append(j).toString());
                }
                GameCanvas.players[j].realize();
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
        GameCanvas.playerBusy = false;
    }

    private final int id;
}
