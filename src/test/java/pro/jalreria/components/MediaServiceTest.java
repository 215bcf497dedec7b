/*
 * Checks MediaService against the commands Composer sends. Each Composer call queues a
 * start-service intent. runCommand pulls that intent, asserts its action and delivers it to one
 * ServiceController, so every command reaches the same service instance. setUp makes the current
 * entry index 9 of Rifes, which titles the notification "Alpha" and plays through PlayerRoutine's
 * MediaPlayer. The notification's RemoteViews are inflated into real views, so tapping a button
 * sends its broadcast to MediaReceiver.
 */
package pro.jalreria.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import pro.jalreria.R;
import pro.jalreria.Singletons;
import pro.jalreria.model.Rifes;
import pro.jalreria.playback.Composer;
import pro.jalreria.playback.PlayerRoutine;
import pro.jalreria.playback.RemoteControl;
import pro.jalreria.playback.Vibe;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Composer composer;
    private ServiceController<MediaService> controller;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // The shadow player needs media info for a data source before it will play. Every source
        // gets a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        composer = Composer.get(app);
        Vibe.get(app).setCurrent(new Rifes().getAll()[9]);
    }

    /** Runs the command the composer sent, as the system would. */
    private void runCommand(String action) {
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(action, command.getAction());
        // The controller is created on the first command only, so later commands reach the same
        // service and the foreground checks all look at one shadow.
        if (controller == null)
            controller = Robolectric.buildService(MediaService.class, command).create();
        // The command is delivered with flags 0 and start id 1, then the looper is drained so the
        // service's posted work finishes.
        controller.withIntent(command).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View notification() {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(NotificationComposer.NOTIFICATION_ID);
        // apply inflates the posted RemoteViews into a new view tree each time. Tests therefore
        // call this again after a state change, rather than reusing an older view.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /** The notification's button sends its broadcast, which MediaReceiver gets. */
    private void tap(View notification, int id) {
        notification.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int removeButton(View notification) {
        return notification.findViewById(R.id.remove).getVisibility();
    }

    @Test
    public void notificationButtonsAndCommandsMoveTheServiceInAndOutOfTheForeground() {
        // play queues SYS_PLAY, which puts the service in the foreground with a notification whose
        // remove button is hidden.
        composer.play();
        runCommand(MediaService.SYS_PLAY);
        MediaService service = controller.get();
        assertFalse(shadowOf(service).isForegroundStopped());
        View view = notification();
        assertEquals("Alpha", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(View.INVISIBLE, removeButton(view));

        // The notification's play button pauses playback. That makes Composer send
        // SYS_STOP_KEEP_NOTIFICATION, which leaves the foreground but keeps the notification,
        // still without the remove button.
        tap(view, R.id.play);
        assertFalse(composer.isPlaying());
        runCommand(MediaService.SYS_STOP_KEEP_NOTIFICATION);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(View.INVISIBLE, removeButton(notification()));

        tap(notification(), R.id.play);
        assertTrue(composer.isPlaying());
        runCommand(MediaService.SYS_PLAY);
        assertFalse(shadowOf(service).isForegroundStopped());

        // A pause that keeps the foreground shows the remove button.
        composer.stop_keep_foreground();
        // SYS_STOP_KEEP_FOREGROUND keeps the service in the foreground even though playback has
        // stopped, and this is the only state here that shows the remove button.
        runCommand(MediaService.SYS_STOP_KEEP_FOREGROUND);
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(View.VISIBLE, removeButton(notification()));

        // Remove leads to SYS_STOP, which leaves the foreground, removes the notification and
        // leaves NotificationComposer reporting it as not visible.
        tap(notification(), R.id.remove);
        runCommand(MediaService.SYS_STOP);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
        assertFalse(NotificationComposer.get(app).isNotificationVisible());
    }

    @Test
    public void mediaSessionIsActiveWhileTheServiceLivesAndTakesTheSystemsCommands() throws Exception {
        // RemoteControl keeps the session in a private field, so it is read by reflection. It
        // stays inactive until the service handles its first command.
        MediaSession session = ReflectionHelpers.getField(RemoteControl.get(app), "session");
        assertFalse(session.isActive());
        composer.play();
        runCommand(MediaService.SYS_PLAY);
        assertTrue(session.isActive());
        // The framework session keeps its last state in the internal mPlaybackState field, which
        // the test reads directly.
        PlaybackState state = ReflectionHelpers.getField(session, "mPlaybackState");
        assertEquals(PlaybackState.STATE_PLAYING, state.getState());

        // The system calls the session through its binder stub.
        Object stub = ReflectionHelpers.getField(session, "mCbStub");
        // The three arguments stand for the calling package and its process and user ids. Pausing
        // through the session stops Composer and moves the session state to STOPPED.
        stub.getClass().getMethod("onPause", String.class, int.class, int.class).invoke(stub, "system", 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(composer.isPlaying());
        state = ReflectionHelpers.getField(session, "mPlaybackState");
        assertEquals(PlaybackState.STATE_STOPPED, state.getState());
        stub.getClass().getMethod("onPlay", String.class, int.class, int.class).invoke(stub, "system", 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(composer.isPlaying());

        // Destroying the service deactivates the session and releases PlayerRoutine's player,
        // which leaves its mp field null.
        controller.destroy();
        assertFalse(session.isActive());
        assertNull(ReflectionHelpers.getField(PlayerRoutine.get(app), "mp"));
    }
}
