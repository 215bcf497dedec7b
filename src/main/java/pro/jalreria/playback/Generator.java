/*
 * Synthesizes a tone from the current rife's frequencies and loops it through a static AudioTrack.
 * generate averages one sine per frequency into a fixed two-second, 16-bit mono buffer. generate2
 * builds the same mix but ends it at the first quiet point where the low frequencies are rising.
 * playSound replaces any running track with one that loops the whole buffer forever, and play
 * feeds it the output of generate.
 */
package pro.jalreria.playback;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.Toast;

import java.text.DecimalFormat;

public class Generator {
    private static final int SAMPLE_RATE = 44100;
    private static Generator instance;

    public static Generator get(Context context) {
        if (instance == null)
            instance = new Generator(context.getApplicationContext());
        return instance;
    }

    private final Context context;
    private AudioTrack audioTrack;

    private Vibe vibe() { return Vibe.get(context); }
    private VolumeRoutine volume() { return VolumeRoutine.get(context); }

    private Generator(Context context) {
        this.context = context;
    }

    public byte[] generate() {
        double[] freqs = vibe().getCurrent().getFrequencies();
        if (freqs == null)
            return null;
        double[] sample = new double[SAMPLE_RATE * 2];
        // Two seconds: 88200 samples at two bytes each, giving 176400 bytes.
        byte[] soundData = new byte[2 * SAMPLE_RATE * 2];
        double max = 0;
        for (int i = 0; i < SAMPLE_RATE * 2; i++) {
            double s = 0;
            for(double f: freqs)
                s += Math.sin(2 * Math.PI * i / (SAMPLE_RATE / f));
            s /= freqs.length;
            sample[i] = s;
            max = Math.max(max, Math.abs(s));
        }
        max = 1;
        int idx = 0;
        for (int i = 0; i < SAMPLE_RATE * 2; i++) {
            // Scales to 16 bits, e.g. 0.5 becomes 16383. The next two lines store the value
            // little-endian, so 0x1234 is written as 0x34, then 0x12.
            short val = (short) (sample[i] / max * Short.MAX_VALUE);
            soundData[idx++] = (byte) (val & 0x00ff);
            soundData[idx++] = (byte) ((val & 0xff00) >> 8);
        }
        return soundData;
    }

    public byte[] generate2() {
        double[] freqs = vibe().getCurrent().getFrequencies();
        if (freqs == null)
            return null;
        double[] sample = new double[SAMPLE_RATE * 14];
        double[] prev = new double[freqs.length];
        double max = 0;
        int count = 0;
        for (int i = 0; i < SAMPLE_RATE * 14; i++) {
            boolean positive = true;
            double s = 0;
            for(int f = 0; f < freqs.length; f++) {
                double val = Math.sin(2 * Math.PI * i / (SAMPLE_RATE / freqs[f]));
                // A frequency under 1000 whose sine fell since the last sample marks this sample
                // as not rising. prev starts at 0, so the first sample counts as rising.
                if (prev[f] > val && freqs[f] < 1000)
                    positive = false;
                prev[f] = val;
                s += val;
            }
            // The stop test uses the raw sum, not the average, so with three frequencies the
            // average must stay under about 0.033.
            double a = Math.abs(s);
            sample[i] = s / freqs.length;
            max = Math.max(max, a);
            // Stop at the first near-zero point after one second where all low frequencies are rising
            if (++count >= SAMPLE_RATE && a < 0.1 && positive) {
                DecimalFormat df = new DecimalFormat("#.##");
                Toast.makeText(context, "Shortened generation: " + df.format(count / (double) SAMPLE_RATE) + "sec",
                        Toast.LENGTH_LONG).show();
                break;
            }
        }
        // count includes the sample that triggered the stop; if no stop happens it is 14 × 44100 =
        // 617400 samples.
        byte[] soundData = new byte[count * 2];
        max = 1;
        int idx = 0;
        for (int j = 0; j < count; j++) {
            short val = (short) (sample[j] / max * Short.MAX_VALUE);
            soundData[idx++] = (byte) (val & 0x00ff);
            soundData[idx++] = (byte) ((val & 0xff00) >> 8);
        }
        return soundData;
    }

    public void playSound(byte[] soundData) {
        stop();
        if (soundData == null)
            return;
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, soundData.length,
                AudioTrack.MODE_STATIC);
        audioTrack.write(soundData, 0, soundData.length);
        // Loop points are counted in frames, which for mono 16-bit audio is bytes / 2; a loop
        // count of -1 repeats without end.
        audioTrack.setLoopPoints(0, soundData.length / 2, -1);
        volume().setAudioSessionId(audioTrack.getAudioSessionId());
        audioTrack.play();
    }

    public void play() {
        playSound(generate());
    }

    /**
     * Stops only a playing track but always releases and clears it, so a second call does nothing.
     */
    public void stop() {
        if (audioTrack != null) {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }
}
