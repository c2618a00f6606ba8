/*
 * Plays one looping MIDI track at a time from /sound/<track>.mid: play stops and closes any
 * current Player before making the next, and stop only halts it. currentTrack holds the last
 * started track, or 99 before any play and after stop.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
    public Player player;
    InputStream trackStream;
    int currentTrack;
    
    public SoundPlayer(CubeTrixGame game) {
        this.player = null;
        this.currentTrack = 99;
        this.trackStream = null;
    }
    
    public final void play(int track, int level) {
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.close();
                this.player = null;
            }
            if (level > 0) {
                this.trackStream = this.getClass().getResourceAsStream("/sound/" + track + ".mid");
                try {
                    this.player = Manager.createPlayer(this.trackStream, "audio/midi");
                    this.player.realize();
                    this.player.prefetch();
                    // A loop count of -1 repeats the track until it is stopped.
                    this.player.setLoopCount(-1);
                    this.player.start();
                    this.currentTrack = track;
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The stream is closed once the player has started, or after creation fails.
                    this.trackStream.close();
                }
            } else {
                this.player.stop();
                this.player = null;
            }
        } catch (Exception ex) {
        }
    }
    
    public final void stop() {
        try {
            this.player.stop();
            this.currentTrack = 99;
        } catch (Exception ex) {}
    }
}
