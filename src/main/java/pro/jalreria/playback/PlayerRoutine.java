/*
 * Plays the current rife's ogg resource on a looping MediaPlayer. A single player is built lazily
 * and reused: play resets it if it is busy, loads the resource and starts it, stop returns it to
 * idle for the next play, and release frees it.
 */
package pro.jalreria.playback;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

import pro.jalreria.model.Rife;

public class PlayerRoutine {
    private static PlayerRoutine instance;

    public static PlayerRoutine get(Context context) {
        if (instance == null)
            instance = new PlayerRoutine(context.getApplicationContext());
        return instance;
    }

    private final Context context;
    private MediaPlayer mp;
    private Rife mpRife;

    private Vibe vibe() { return Vibe.get(context); }
    private VolumeRoutine volume() { return VolumeRoutine.get(context); }

    private PlayerRoutine(Context context) {
        this.context = context;
    }

    /**
     * Builds the player once with media usage attributes; later plays reuse it.
     */
    private void init() {
        if (mp == null) {
            mp = new MediaPlayer();
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();
            mp.setAudioAttributes(audioAttributes);
        }
    }

    /**
     * Call when player is not needed anymore
     */
    public void release() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    void play() {
        init();
        // A player has to be reset before it takes a new data source, and stop does that.
        if (isPlaying())
            stop();
        mpRife = vibe().getCurrent();
        // getOgg is opened as a raw resource id; try-with-resources closes the descriptor after
        // setDataSource and prepare have run.
        try (AssetFileDescriptor afd = context.getResources().openRawResourceFd(mpRife.getOgg())) {
            FileDescriptor fileDescriptor = afd.getFileDescriptor();
            mp.setDataSource(fileDescriptor, afd.getStartOffset(), afd.getLength());
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Passed again on every play, so VolumeRoutine follows this player rather than an earlier
        // Generator track.
        volume().setAudioSessionId(mp.getAudioSessionId());
        mp.setLooping(true);
        mp.start();
    }

    void stop() {
        // No player yet when a play was refused audio focus before it started one.
        if (mp == null)
            return;
        // reset after stop returns the player to the idle state, where the next play can set a new
        // data source.
        mp.stop();
        mp.reset();
        mpRife = null;
    }

    boolean isPlaying() {
        if (mp == null)
            return false;
        return mp.isPlaying();
    }
}
