package common;

import android.content.Context;

import model.Alarm;

/**
 * Keeps the player's alarm, through one instance that holds the application context. Nothing in
 * this version sets one, so it stays an idle Alarm.
 */
public class AlarmService {

    static private AlarmService instance;

    public static AlarmService get(Context context) {
        if (instance == null)
            instance = new AlarmService(context.getApplicationContext());
        return instance;
    }

    public final Context context;

    public Alarm alarm = new Alarm();

    private AlarmService(Context context) {
        this.context = context;
    }
}
