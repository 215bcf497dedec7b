/*
 * Process-wide event bus: one lazily created instance wraps LocalBroadcastManager and sends every
 * event as an int extra on a single shared action, which ChangesReceiver filters on.
 */
package pro.jalreria.changes;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ChangesBus {
    public static final int EVENT_PLAY_STATE_CHANGED = 1;

    public static final int EVENT_POSITION_CHANGED = 12;
    public static final int EVENT_FILE_CHANGED = 11;
    public static final int EVENT_SLEEP_TIME_CHANGED = 20;
    public static final int EVENT_PURCHASES_CHANGED = 100;
    private final LocalBroadcastManager manager;
    private static ChangesBus instance;

    /**
     * Lazily created and not synchronized, so the context passed on the first call is the one
     * given to LocalBroadcastManager.
     */
    public static ChangesBus get(Context context) {
        if (instance == null) {
            instance = new ChangesBus(context);
        }
        return instance;
    }

    private ChangesBus(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Receivers compare this int with the ids they subscribed to; a missing extra reads as 0,
     * which no constant here uses.
     */
    public void send(int event) {
        manager.sendBroadcast(new Intent(ACTION).putExtra(EVENT, event));
    }

    static final String ACTION = "CHANGES";

    static final String EVENT = "event";
}
