/*
 * Publishes a MediaSession, so the system can show the current title and playing state and send
 * play, pause and stop requests back to Composer. Composer calls update after each change of its
 * playing flag, and update reads that flag back, so the session matches Composer. register and
 * unregister switch whether the session is active.
 */
package pro.jalreria.playback;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import pro.jalreria.model.Rife;
import pro.jalreria.settings.Settings;

/**
 * Remote connection with the operating system to display player information and respond to player actions
 */
public class RemoteControl {
    private static RemoteControl instance;

    public static RemoteControl get(Context context) {
        if (instance == null)
            instance = new RemoteControl(context.getApplicationContext());
        return instance;
    }

    private final Context context;
    private final MediaSession session;
    private final PlaybackState.Builder stateBuilder;

    private Composer composer() { return Composer.get(context); }
    private Vibe vibe() { return Vibe.get(context); }
    private Settings settings() { return Settings.get(context); }

    public RemoteControl(Context context) {
        stateBuilder = new PlaybackState.Builder();
        // The allowed actions are set only here; update changes only the state, so every later
        // build keeps them.
        stateBuilder.setActions(
                PlaybackState.ACTION_PLAY
                        | PlaybackState.ACTION_STOP
                        | PlaybackState.ACTION_PAUSE
                        | PlaybackState.ACTION_PLAY_PAUSE);
        this.context = context;
        session = new MediaSession(context, "JalreRia");
        session.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                composer().play();
            }

            // Pause is handled as a full stop, because Composer tracks only playing or not
            // playing.
            @Override
            public void onPause() {
                composer().stop();
            }

            @Override
            public void onStop() {
                composer().stop();
            }
        });
        // With these flags, media buttons and transport controls reach the callback above.
        session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    public MediaSession.Token getSessionToken() { return session.getSessionToken(); }

    public void register() {
        session.setActive(true);
    }

    public void unregister() {
        session.setActive(false);
    }

    /**
     * Updates remote control with the current state of the player
     */
    public void update() {
        Rife rife = vibe().getCurrent();
        // With no current rife, empty metadata replaces any old title.
        if (rife != null) {
            MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, rife.getTitle());
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, rife.getTitle());
            session.setMetadata(metadataBuilder.build());
        } else
            session.setMetadata(new MediaMetadata.Builder().build());

        // The position is unknown for looping audio, and the speed is 1.
        stateBuilder.setState(composer().isPlaying()? PlaybackState.STATE_PLAYING: PlaybackState.STATE_STOPPED,
                PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1f);
        session.setPlaybackState(stateBuilder.build());
    }
}
