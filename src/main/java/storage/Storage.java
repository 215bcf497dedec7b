package storage;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Writes to the default SharedPreferences, where Settings reads, through one instance that holds
 * the application context.
 */
public class Storage {

    static private Storage instance;

    public static Storage get(Context context) {
        if (instance == null)
            instance = new Storage(context.getApplicationContext());
        return instance;
    }

    private final Context context;

    private Storage(Context context) {
        this.context = context;
    }

    public void put(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
