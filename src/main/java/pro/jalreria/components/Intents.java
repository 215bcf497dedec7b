/*
 * Builds intents aimed at the app's own components: the Main activity, MediaService and
 * MediaReceiver, plus PendingIntent wrappers used by the notification. A lazily created single
 * instance holds the application context, so the intents are not tied to an activity.
 */
package pro.jalreria.components;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import pro.jalreria.Main;

public class Intents {

    private static Intents instance;
    private final Context context;

    public static Intents get(Context context) {
        if (instance == null) {
            instance = new Intents(context.getApplicationContext());
        }
        return instance;
    }

    private Intents(Context context) {
        this.context = context;
    }

    public Intent getPlayerIntent() {
        return new Intent(context, Main.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public PendingIntent getPlayerPendingIntentIntent() {
        return PendingIntent.getActivity(context, 0, getPlayerIntent(), PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Each string in vars becomes a boolean extra set to true, a flag the receiving component can
     * test.
     */
    public Intent getServiceIntent(String action, String... vars) {
        return getIntent(MediaService.class, action, vars);
    }

    public Intent getBroadcastIntent(String action, String... vars) {
        return getIntent(MediaReceiver.class, action, vars);
    }

    private Intent getIntent(Class<?> cls, String action, String... vars) {
        Intent intent = new Intent(context, cls).setAction(action);
        for (String var : vars) {
            intent.putExtra(var, true);
        }
        return intent;
    }

    public PendingIntent getBroadcastPendingIntent(String action, String... vars) {
        Intent intent = getBroadcastIntent(action, vars);
        // With no extras the request code is 0, so PendingIntents for the same action match one
        // another and FLAG_UPDATE_CURRENT refreshes the existing one. With extras, the low 28 bits
        // of the clock are used: the mask 0xFFFFFFF caps the value at 268435455, so the cast never
        // gives a negative int. PendingIntent matching ignores extras, so a distinct code keeps
        // different flag sets apart.
        int rc = vars.length == 0 ? 0 : (int) (System.currentTimeMillis() & 0xFFFFFFFL);
        return PendingIntent.getBroadcast(context, rc, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
