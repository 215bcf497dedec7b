/*
 * Manages audio focus, call-state listening, the "audio becoming noisy" broadcast and a partial
 * wake lock around playback, through one instance per process. play() asks for focus if it is not
 * already held, then registers the noisy receiver and the call listener and takes the wake lock.
 * stop() undoes all of these. Focus loss and ringing or off-hook calls pause the Composer through
 * forcedPause(), and regaining focus or returning to idle goes through forcedResume(). The three
 * boolean fields are the state these callbacks share with play() and stop().
 */
package pro.jalreria.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

import pro.jalreria.settings.Settings;

public class SystemEvents {

    /**
     * Created lazily by get() from the application context, so the instance is tied to the
     * application's lifetime and not to the caller's context.
     */
    static private SystemEvents instance;

    private final Context context;
    private final TelephonyManager telephony;
    private final AudioManager audioManager;
    private final PowerManager.WakeLock wakeLock;
    /**
     * Stays null below API 26; it is only used on branches guarded by SDK_INT >= 26.
     */
    private AudioFocusRequest audioFocusRequest = null;

    /**
     * Set when play() is granted focus or on an AUDIOFOCUS_GAIN callback; cleared on any focus
     * loss and in stop().
     */
    private boolean has_audio_focus = false;
    /**
     * Starts true, so focus regained before any call event can still resume playback.
     */
    private boolean call_state_idle = true;
    /**
     * True only after forcedPause() actually stopped a playing Composer; stop() clears it, so a
     * later focus gain does not restart playback the user stopped.
     */
    private boolean paused_temporary = false;

    public static SystemEvents get(Context context) {
        if (instance == null)
            instance = new SystemEvents(context.getApplicationContext());
        return instance;
    }

    private SystemEvents(Context context) {
        this.context = context;
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        AudioAttributes audioAttributes =
                new AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build();
        // Accepting delayed gain lets requestAudioFocus return AUDIOFOCUS_REQUEST_DELAYED, which
        // play() handles. Pausing when ducked makes the system send
        // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK to the listener instead of lowering the volume
        // itself.
        if (Build.VERSION.SDK_INT >= 26) {
            // audioFocusListener is a field initializer, and Java runs those before the
            // constructor body, so it is already set here even though it is declared further down.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(audioFocusListener)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setWillPauseWhenDucked(true)
                    .build();
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName());
        // Without reference counting, one release() frees the lock however many times acquire()
        // ran.
        wakeLock.setReferenceCounted(false);
    }

    private Composer composer() { return Composer.get(context); }

    private Settings settings() { return Settings.get(context); }

    /**
     * Example: a call rings while playing, so forcedPause() marks the pause temporary. When the
     * call ends, IDLE calls forcedResume(), which plays again only if focus is still held.
     */
    private void handleCallStateChange(int call_state) {
        switch (call_state) {
            case TelephonyManager.CALL_STATE_IDLE:
                call_state_idle = true;
                forcedResume();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                call_state_idle = false;
                forcedPause();
                break;
            default:
                break;
        }
    }

    private final IntentFilter audioBecomingNoisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Fires when output falls back to the speaker, for example when headphones are unplugged. It
     * calls a full Composer stop without setting paused_temporary, so no call or focus event
     * resumes playback afterwards.
     */
    private final BroadcastReceiver noisyAudioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            composer().stop();
        }
    };

    /**
     * API 31+ call-state callback; play() registers it on the main executor.
     */
    @RequiresApi(31)
    private class MyTelephonyCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int state) { handleCallStateChange(state); }
    }

    /**
     * Null below API 31; it is only registered and unregistered on the SDK_INT >= 31 branches.
     */
    private final TelephonyCallback telephonyCallback = Build.VERSION.SDK_INT >= 31 ? new MyTelephonyCallback() : null;

    @SuppressWarnings("deprecation")
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int callState, String phoneNumber) { handleCallStateChange(callState); }
    };

    // Resumes playback only if it was paused by a call or focus loss and both have cleared
    private void forcedResume() {
        if (paused_temporary && call_state_idle && has_audio_focus) {
            paused_temporary = false;
            composer().play();
        }
    }

    /**
     * Marks the pause as temporary only if something was playing, so a focus loss while idle never
     * leads to playback starting on its own later.
     */
    private void forcedPause() {
        if (composer().isPlaying()) {
            paused_temporary = true;
            composer().stop_keep_foreground();
        }
    }

    /**
     * All three loss kinds pause the same way; CAN_DUCK pauses instead of lowering the volume,
     * which matches setWillPauseWhenDucked(true). Other values are ignored.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                has_audio_focus = true;
                forcedResume();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                has_audio_focus = false;
                forcedPause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                has_audio_focus = false;
                forcedPause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                has_audio_focus = false;
                forcedPause();
                break;
        }
    };

    /**
     * Returns false and registers nothing when focus is refused. FAILED stops the Composer.
     * DELAYED pauses it as temporary, so the later AUDIOFOCUS_GAIN callback resumes it. If focus
     * is already held, the request is skipped.
     */
    public boolean play() {
        if(!has_audio_focus) {
            int r = 0;
            if (Build.VERSION.SDK_INT >= 26) r = audioManager.requestAudioFocus(audioFocusRequest);
            else r = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            switch (r) {
                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    composer().stop();
                    return false;
                case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                    forcedPause();
                    return false;
                case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                    has_audio_focus = true;
                    break;
            }
        }
        context.registerReceiver(noisyAudioReceiver, audioBecomingNoisyFilter);
        if (telephony != null) {
            if (Build.VERSION.SDK_INT < 31) telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            else telephony.registerTelephonyCallback(context.getMainExecutor(), telephonyCallback);
        }
        // The isHeld() check keeps repeated play() calls from re-acquiring a lock that is already
        // held.
        if(!wakeLock.isHeld())
           wakeLock.acquire();
        return true;
    }

    /**
     * Releases focus, call listening and the wake lock. Clearing paused_temporary keeps a pending
     * call-end or focus-gain event from restarting playback.
     */
    public void stop() {
        if (has_audio_focus) {
            if (Build.VERSION.SDK_INT >= 26) audioManager.abandonAudioFocusRequest(audioFocusRequest);
            else audioManager.abandonAudioFocus(audioFocusListener);
            has_audio_focus = false;
        }
        if (telephony != null) {
            if (Build.VERSION.SDK_INT < 31) telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            else telephony.unregisterTelephonyCallback(telephonyCallback);
        }
        if(wakeLock.isHeld())
            wakeLock.release();
        paused_temporary = false;
        stop_keep_foreground();
    }

    /**
     * Unregisters only the noisy receiver and keeps focus, call listening and the wake lock.
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * the catch lets this run repeatedly.
     */
    public void stop_keep_foreground() {
        try {
            context.unregisterReceiver(noisyAudioReceiver);
        } catch (IllegalArgumentException ignore) {}
    }

}
