/*
 * Runs playback as a service that is both started and bound. onStartCommand registers the remote
 * control, then moves the service into or out of the foreground according to the intent's action.
 * The bind count, the foreground flag and Composer's playing state together decide when the
 * service may stop itself. Each foreground change is copied into NotificationComposer, which
 * decides from it whether the notification's remove button is shown.
 */
package pro.jalreria.components;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import pro.jalreria.playback.Composer;
import pro.jalreria.playback.PlayerRoutine;
import pro.jalreria.playback.RemoteControl;
import pro.jalreria.playback.VolumeRoutine;

public class MediaService extends Service {
    private final Binder binder = new Binder();
    /**
     * Incremented in onBind and decremented in onUnbind; while it is above zero the service will
     * not stop itself.
     */
    private int bound = 0;

    private Composer composer() {
        return Composer.get(this);
    }

    private NotificationComposer notifications() {
        return NotificationComposer.get(this);
    }

    private VolumeRoutine volume() {
        return VolumeRoutine.get(this);
    }

    private PlayerRoutine player() {
        return PlayerRoutine.get(this);
    }

    private RemoteControl remoteControl() {
        return RemoteControl.get(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound++;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound--;
        tryStopSelf();
        return super.onUnbind(intent);
    }

    private boolean isBound() {
        return bound > 0;
    }

    /**
     * Called after an unbind and after leaving the foreground; the service keeps running while a
     * client is bound, it is in the foreground, or the composer is playing.
     */
    private void tryStopSelf() {
        if (!forbidStopSelf()) {
            stopSelf();
        }
    }

    private boolean forbidStopSelf() {
        return isBound() || isForeground() || composer().isPlaying();
    }

    /// //////////////////////////////////////////
    /// /////// Startup logic goes here ///////////
    /// //////////////////////////////////////////
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The media session is active while the service lives, so the system's play, pause and
        // stop reach the composer.
        remoteControl().register();
        // The intent is null when the system restarts the service after killing it, so only the
        // remote control registration happens then.
        if (intent != null) {
            switch (intent.getAction()) {
                case SYS_PLAY:
                    foreground();
                    break;
                case SYS_STOP:
                    background(true);
                    break;
                // Takes the same path as SYS_PLAY, posting the foreground notification again with
                // the current playback state instead of leaving the foreground.
                case SYS_STOP_KEEP_FOREGROUND:
                    foreground();
                    break;
                case SYS_STOP_KEEP_NOTIFICATION:
                    // Detaches the notification so it stays visible but can be dismissed, then
                    // posts it again so its buttons show the stopped state.
                    background(false);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void foreground() {
        // The flag is set before the notification is built, so the remove button's visibility is
        // computed with foreground true.
        notifications().setForeground(true);
        startForeground(NotificationComposer.NOTIFICATION_ID, notifications().getNotification());
        is_foreground = true;
        notifications().setNotificationVisible(true);
    }

    private void background(boolean remove_from_foreground) {
        is_foreground = false;
        notifications().setForeground(false);
        // STOP_FOREGROUND_REMOVE and STOP_FOREGROUND_DETACH exist from API 24; older versions take
        // a boolean that can only remove or keep the notification.
        if (Build.VERSION.SDK_INT >= 24) {
            stopForeground(remove_from_foreground ? STOP_FOREGROUND_REMOVE : STOP_FOREGROUND_DETACH);
        } else {
            stopForeground(remove_from_foreground);
        }
        // Marking the notification invisible stops later updateNotification calls from posting it
        // again. On the detach path it is posted again so its icons match the new state.
        if (remove_from_foreground) {
            notifications().setNotificationVisible(false);
        } else {
            notifications().updateNotification();
        }
        // is_foreground has already been cleared above, otherwise forbidStopSelf would keep the
        // service alive.
        tryStopSelf();
    }

    /// //////////////////////////////////////////
    /// ////// FOREGROUND SERVICE ///////////////
    /// //////////////////////////////////////////
    private boolean is_foreground = false;

    private boolean isForeground() {
        return is_foreground;
    }

    /// //////////////////////////////////////////
    /// /////// SHUTDOWN LOGIC GOES HERE //////////
    /// //////////////////////////////////////////
    @Override
    public void onDestroy() {
        // Releases the volume and player resources and unregisters the remote control that each
        // onStartCommand registers.
        volume().release();
        player().release();
        remoteControl().unregister();
    }

    /// //////////////////////////////////////////
    /// //////// CONSTANTS ///////////////////////
    /// //////////////////////////////////////////
    public static final String SYS_PLAY = "callenia.abook.system.play";
    public static final String SYS_STOP = "callenia.abook.system.stop";
    public static final String SYS_STOP_KEEP_FOREGROUND = "callenia.abook.system.stop.keep.foreground";
    public static final String SYS_STOP_KEEP_NOTIFICATION = "callenia.abook.system.stop.keep.notification";
}
