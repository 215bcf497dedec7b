/*
 * Exercises the playback chain that starts at Composer. Entry 0 of Rifes plays as a generated tone
 * on Generator's AudioTrack, and entry 9 plays from an Ogg through PlayerRoutine's MediaPlayer.
 * Tests check the wake lock, the SYS_PLAY service command and the change broadcasts around play
 * and stop. They also check that the timer stops playback and keeps the position, and how audio
 * focus, phone calls and noisy-audio broadcasts pause or stop it. Each test clears the singletons
 * and gives shadow players a duration so data sources load.
 */
package pro.jalreria.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import pro.jalreria.Singletons;
import pro.jalreria.changes.ChangesReceiver;
import pro.jalreria.components.MediaService;
import pro.jalreria.model.Rifes;
import pro.jalreria.settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Rifes rifes = new Rifes();
    private Composer composer;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        composer = Composer.get(app);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This returns the listener from the most recent focus request, so a test can play the
     * system's part and send focus changes by hand.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener() {
        return shadowOf((AudioManager) app.getSystemService(Application.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
    }

    @Test
    public void playAndStopRunTheWholeChainForATone() {
        AtomicInteger changes = new AtomicInteger();
        new ChangesReceiver() {
            @Override
            protected void run() {
                changes.incrementAndGet();
            }
        }.subscribe(app, 1);
        Vibe.get(app).setCurrent(rifes.getAll()[0]);

        composer.play();
        idle();
        AudioTrack track = ReflectionHelpers.getField(Generator.get(app), "audioTrack");
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(MediaService.SYS_PLAY, command.getAction());
        assertEquals(1, changes.get());

        composer.stop();
        idle();
        assertNull(ReflectionHelpers.getField(Generator.get(app), "audioTrack"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(composer.isPlaying());
        assertEquals(2, changes.get());
    }

    @Test
    public void brainWavePlaysItsOggWithTheVolumeBoostOnItsSession() {
        Settings.get(app).setVolumeBoost(6);
        // Every created player gets session id 7, so the boost effect in VolumeRoutine has a
        // session to attach to.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> player.setAudioSessionId(7));
        Vibe.get(app).setCurrent(rifes.getAll()[9]);

        composer.play();
        assertTrue(PlayerRoutine.get(app).isPlaying());
        LoudnessEnhancer effect = ReflectionHelpers.getField(VolumeRoutine.get(app), "effect");
        assertTrue(effect.getEnabled());
        // A boost of 6 dB becomes a target gain of 600, since LoudnessEnhancer takes its gain in
        // millibels: 6 × 100 = 600.
        assertEquals(600, effect.getTargetGain(), 0.1);

        Settings.get(app).setVolumeBoost(0);
        // refresh re-reads the boost setting. At 0 it disables the same effect object rather than
        // replacing it, which is why the field read earlier still reflects the change.
        VolumeRoutine.get(app).refresh();
        assertFalse(effect.getEnabled());
        composer.stop();
        assertFalse(PlayerRoutine.get(app).isPlaying());
    }

    @Test
    public void timerStopsPlaybackWhenItRunsOutUnlessItIsInfinite() {
        Vibe.get(app).setCurrent(rifes.getAll()[0]);
        composer.play();
        // With the default timer, playback is still on after 39 minutes and stops within one more.
        // With the timer set to 0 there is no limit, so playback is still on after five hours.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(39));
        assertTrue(composer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(composer.isPlaying());

        Settings.get(app).setTimer(0);
        composer.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(5));
        assertTrue(composer.isPlaying());
    }

    @Test
    public void positionIsKeptAcrossStopsAndStartsOverAfterTenMinutes() throws Exception {
        Settings settings = Settings.get(app);
        Timer timer = Timer.get(app);
        // The position was saved 9 minutes ago, which is under ten, so start resumes from 75000
        // ms. An immediate stop keeps about that value plus the run time, allowing under 5000 ms
        // of slack, and writes it back to settings.
        settings.setPosition(75000);
        settings.setPositionAt(System.currentTimeMillis() - 9 * 60 * 1000);
        timer.start();
        timer.stop();
        long kept = timer.getPosition();
        assertTrue(kept >= 75000 && kept < 80000);
        assertEquals(kept, settings.getPosition());

        // When the position was saved 11 minutes ago, start discards it and counts from about
        // zero.
        settings.setPositionAt(System.currentTimeMillis() - 11 * 60 * 1000);
        timer.start();
        assertTrue(timer.getPosition() < 5000);

        // A reset while running starts the count from the reset, not from the start.
        Thread.sleep(200);
        // The reset comes after a 200 ms sleep, so the saved position counts only from the reset
        // and stays under 200 ms.
        timer.reset();
        timer.stop();
        assertTrue(settings.getPosition() < 200);
    }

    @Test
    public void refusedOrDelayedFocusLeavesAnOggStoppedUntilFocusComes() {
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Application.AUDIO_SERVICE));
        Vibe.get(app).setCurrent(rifes.getAll()[9]);
        // When focus is refused, play does not start. When focus is delayed, play waits until a
        // later GAIN arrives, which then starts the Ogg player.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        composer.play();
        assertFalse(composer.isPlaying());

        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_DELAYED);
        composer.play();
        assertFalse(composer.isPlaying());
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(PlayerRoutine.get(app).isPlaying());
    }

    @Test
    public void focusLossAndCallsPauseAndResumeOnlyTheirOwnPause() {
        Vibe.get(app).setCurrent(rifes.getAll()[0]);
        composer.play();
        AudioManager.OnAudioFocusChangeListener focus = focusListener();

        // A transient focus loss pauses playback, and GAIN resumes it because that pause came from
        // focus.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(composer.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(composer.isPlaying());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        // A ringing call pauses playback through the call-state listener, and the return to idle
        // resumes it. The looper is drained so the listener's callback runs.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(composer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(composer.isPlaying());

        // A stop of the user's own is not undone by focus coming back.
        composer.stop();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(composer.isPlaying());
    }

    @Test
    public void unpluggedHeadphonesStopForGood() {
        Vibe.get(app).setCurrent(rifes.getAll()[0]);
        composer.play();
        // The noisy broadcast counts as a stop for good, so the focus gain that follows does not
        // resume playback.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(composer.isPlaying());
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(composer.isPlaying());
    }
}
