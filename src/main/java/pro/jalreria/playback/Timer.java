/*
 * Tracks elapsed session time and a sleep timer that stops the Composer. The position is the
 * stored startedPosition plus the wall-clock time since startedAt while running. start() and
 * stop() persist the position and timestamp in Settings, so a session can continue after the
 * process restarts. A changed timer setting takes effect only when update() runs again.
 */
package pro.jalreria.playback;

import android.content.Context;
import android.os.Handler;

import pro.jalreria.Billing;
import pro.jalreria.settings.Settings;

public class Timer {

    static private Timer instance;

    private final Context context;

    /**
     * The no-argument Handler posts to the looper of the thread that constructs this singleton.
     */
    private final Handler handler = new Handler();
    /**
     * update() removes this exact Runnable by reference, so the same instance must be reused for
     * every post.
     */
    private Runnable stopper = () -> composer().stop();
    private boolean started;
    private long startedPosition;
    private long startedAt;

    public static Timer get(Context context) {
        if (instance == null)
            instance = new Timer(context.getApplicationContext());
        return instance;
    }

    private Timer(Context context) {
        this.context = context;
        // Seeds from the saved position, so getPosition() before start() returns the stored value.
        startedPosition = settings().getPosition();
    }

    private Settings settings() {
        return Settings.get(context);
    }
    private Composer composer() {
        return Composer.get(context);
    }

    private Billing billing() { return Billing.get(context); }

    public void start() {
        started = true;
        startedAt = System.currentTimeMillis();
        // Example: stopped with position 300000 and started five minutes later, it keeps 300000;
        // started eleven minutes later, it begins at 0.
        startedPosition = settings().getPosition();
        // Start over if the last session ended more than ten minutes ago
        if (startedAt - settings().getPositionAt() > 10*60*1000) startedPosition = 0;
        settings().setPositionAt(startedAt);
        settings().setPosition(startedPosition);
        update();
    }

    public void update() {
        handler.removeCallbacks(stopper);
        if (started) {
            // Converts minutes to milliseconds, for example 30 gives 1800000. Zero disables the
            // stopper, and each call restarts the full delay from now.
            long timer = settings().getTimer()*60L*1000L;
            if (timer > 0)
                handler.postDelayed(stopper, timer);
        }
    }

    public void stop() {
        long now = System.currentTimeMillis();
        // Must run before started becomes false, because getPosition() adds elapsed time only
        // while started is true.
        startedPosition = getPosition();
        settings().setPositionAt(now);
        settings().setPosition(startedPosition);
        started = false;
        update();
    }

    /**
     * Zeroes the position and restarts elapsed time from now without changing started or
     * position.at.
     */
    public void reset() {
        startedPosition = 0;
        startedAt = System.currentTimeMillis();
        settings().setPosition(startedPosition);
        update();
    }

    public long getPosition() {
        return startedPosition + (started ? (System.currentTimeMillis() - startedAt) : 0);
    }
}
