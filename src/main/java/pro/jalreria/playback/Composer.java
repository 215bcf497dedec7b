/*
 * Drives playback for the app. play and stop coordinate SystemEvents, the audio engine the current
 * vibe selects (Generator or PlayerRoutine), the MediaService, the media session, the timer and a
 * ChangesBus broadcast. A single instance built on the application context holds is_playing, which
 * RemoteControl reads back in update. The three public stop variants share one routine and differ
 * only in the service command and in how SystemEvents is stopped.
 */
package pro.jalreria.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import pro.jalreria.changes.ChangesBus;
import pro.jalreria.components.Intents;
import pro.jalreria.components.MediaService;
import pro.jalreria.components.NotificationComposer;
import pro.jalreria.settings.Settings;

/**
 * Composes multiple entities and provides a common interface for start and stop actions
 */
public class Composer {
    private static Composer instance;

    /**
     * Created lazily on the first call and then reused; it keeps the application context, so no
     * activity is held.
     */
    public static Composer get(Context context) {
        if (instance == null)
            instance = new Composer(context.getApplicationContext());
        return instance;
    }

    private final Context context;
    private boolean is_playing;

    private Composer(Context context) {
        this.context = context;
    }

    private Settings settings() { return Settings.get(context); }
    private Vibe vibe() { return Vibe.get(context); }
    private PlayerRoutine player() { return PlayerRoutine.get(context); }
    private Generator generator() { return Generator.get(context); }
    private NotificationComposer notifications() { return NotificationComposer.get(context); }
    private Intents intents() { return Intents.get(context); }
    private SystemEvents system() { return SystemEvents.get(context); }
    private RemoteControl remoteControl() { return RemoteControl.get(context); }
    private Timer timer() { return Timer.get(context); }

    public boolean isPlaying() { return is_playing; }

    public void play() {
        // Calls made while already playing return early, so the engines and the service start only
        // once.
        if (isPlaying())
            return;
        is_playing = true;
        // When SystemEvents refuses, no engine, service, session update or broadcast follows.
        if (!system().play())
            return;
        if (vibe().isGenerated())
            generator().play();
        else
            player().play();
        startServiceCommand(MediaService.SYS_PLAY);
        remoteControl().update();
        timer().start();
        notifyPlayStatusChanged();
    }

    /**
     * The service command goes out only while the notification is in the foreground. SystemEvents
     * and the timer are stopped even when nothing is playing. The engine stop, session update and
     * broadcast run only if the flag was set, so repeated stops are harmless.
     */
    private void stop(String command, boolean keepForegroundState) {
        if (notifications().isForeground())
            startServiceCommand(command);
        if (keepForegroundState)
            system().stop_keep_foreground();
        else
            system().stop();
        timer().stop();
        if (!isPlaying())
            return;
        is_playing = false;
        if (vibe().isGenerated())
            generator().stop();
        else
            player().stop();
        // Called after the flag has changed, because RemoteControl.update reads isPlaying to
        // choose the session state.
        remoteControl().update();
        notifyPlayStatusChanged();
    }

    public void stop() {
        stop(MediaService.SYS_STOP, false);
    }

    public void stop_keep_notification() {
        stop(MediaService.SYS_STOP_KEEP_NOTIFICATION, false);
    }

    public void stop_keep_foreground() {
        stop(MediaService.SYS_STOP_KEEP_FOREGROUND, true);
    }

    private void notifyPlayStatusChanged() {
        ChangesBus.get(context).send(ChangesBus.EVENT_PLAY_STATE_CHANGED);
    }

    private void startServiceCommand(String command) {
        Intent intent = intents().getServiceIntent(command);
        // From API 26 (O), SYS_PLAY starts the service as a foreground service; every other
        // command uses startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && MediaService.SYS_PLAY.equals(command))
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }
}
