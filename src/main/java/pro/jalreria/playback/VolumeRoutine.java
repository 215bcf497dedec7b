/*
 * Applies the volume boost setting as a LoudnessEnhancer on the player's audio session.
 * setAudioSessionId() drops the effect when the session changes, and refresh() creates it lazily
 * once a session exists and the boost is positive.
 */
package pro.jalreria.playback;

import android.content.Context;
import android.media.audiofx.LoudnessEnhancer;

import pro.jalreria.settings.Settings;

public class VolumeRoutine {

    static private VolumeRoutine instance;

    private final Context context;

    /**
     * Zero means no session is known yet, and no effect is created then.
     */
    private int audioSessionId;
    private LoudnessEnhancer effect;

    public static VolumeRoutine get(Context context) {
        if (instance == null)
            instance = new VolumeRoutine(context.getApplicationContext());
        return instance;
    }

    private Settings settings() {
        return Settings.get(context);
    }

    private VolumeRoutine(Context context)
    {
        this.context = context;
    }



    /**
     * The same id only refreshes the settings. A new id releases the old effect, because it is
     * bound to the previous session.
     */
    void setAudioSessionId(int audioSessionId) {
        if (this.audioSessionId != audioSessionId) {
            this.audioSessionId = audioSessionId;
            release();
        }
        refresh();
    }

    /**
     * The target gain is in millibels, so boost 5 gives 500 mB, which is 5 dB. Once created, the
     * effect is kept and disabled when the boost drops to 0, instead of being released.
     */
    public void refresh() {
        int boost = settings().getVolumeBoost();
        if (effect == null && audioSessionId != 0 && boost > 0)
            effect = new LoudnessEnhancer(this.audioSessionId);
        if(effect != null) {
            effect.setEnabled(boost > 0);
            effect.setTargetGain(boost * 100);
        }
    }

    public void release() {
        if(effect != null) {
            effect.release();
            effect = null;
        }
    }
}
