/*
 * Typed accessors over the default SharedPreferences for this process, with one key constant per
 * setting. Each getter returns its default when the key is absent. Writes use apply(), which
 * updates the in-memory values at once and persists them in the background, so later reads in the
 * same process see the new value. The int-parameter overloads take a string resource id and use
 * the resolved string as the key.
 */
package pro.jalreria.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Set;

public class Settings {

    private final Context context;
    static private Settings instance;

    public static Settings get(Context context) {
        if (instance == null)
            instance = new Settings(context.getApplicationContext());
        return instance;
    }

    private Settings(Context context) {
        this.context = context;
    }

    /**
     * Defaults to true, so the disclaimer shows until it is turned off.
     */
    private static final String SHOW_DISCLAIMER = "disclaimer.show";
    public boolean isShowDisclaimer() { return getBool(SHOW_DISCLAIMER, true); }
    public void setShowDisclaimer(boolean show) { setBool(SHOW_DISCLAIMER, show); }


    /**
     * Read by VolumeRoutine as the loudness boost; 0 means no boost.
     */
    private static final String VOLUME_BOOST = "volume";
    public int getVolumeBoost() { return getInt(VOLUME_BOOST, 0); }
    public void setVolumeBoost(int volumeBoost) { setInt(VOLUME_BOOST, volumeBoost); }


    /**
     * Index of the current item, defaulting to the first.
     */
    private static final String CURRENT_RIFF = "current";
    public int getCurrentRiff() {
        return getInt(CURRENT_RIFF, 0);
    }
    public void setCurrentRiff(int idx) {
        setInt(CURRENT_RIFF, idx);
    }

    /**
     * Wall-clock milliseconds of the last Timer start or stop. Because it defaults to 0, the first
     * start() is more than ten minutes later and resets the position.
     */
    private static final String POSITION_AT = "position.at";
    public long getPositionAt() { return getLong(POSITION_AT, 0); }
    public void setPositionAt(long positionAt) { setLong(POSITION_AT, positionAt); }

    /**
     * Elapsed session time in milliseconds, as computed by Timer.
     */
    private static final String POSITION = "position";
    public long getPosition() { return getLong(POSITION, 0); }
    public void setPosition(long position) { setLong(POSITION, position); }

    /**
     * Sleep timer in minutes, where 0 is off; Vibe.setCurrent() writes it.
     */
    private static final String TIMER = "timer";
    public int getTimer() { return getInt(TIMER, 0); }
    public void setTimer(int timer) { setInt(TIMER, timer); }

    private static final String SHOW_HIDDEN = "hidden.show";
    /**
     * Defaults to false, so hidden entries stay hidden until enabled.
     */
    public boolean isShowHidden() { return getBool(SHOW_HIDDEN, false); }
    public void setShowHidden(boolean show) { setBool(SHOW_HIDDEN, show); }


    /**
     * Resolves the resource id to its string and uses that as the preference key.
     */
    private int getInt(int resource_key, int resource_default) {
        return getInt(context.getString(resource_key), resource_default);
    }
    private int getInt(String key, int default_value) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, default_value);
    }
    private void setInt(String key, int value) {
        // apply() does not report failures; the caller gets no result either way.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    private long getLong(String key, long default_value) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, default_value);
    }
    private void setLong(String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    private boolean getBool(int resource_key, boolean resource_default) {
        return getBool(context.getString(resource_key), resource_default);
    }
    private boolean getBool(String key, boolean default_value) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, default_value);
    }
    private void setBool(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
    private void setBool(int resource_key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(resource_key), value).apply();
    }

    private String getString(int resource_key, String resource_default) {
        return getString(context.getString(resource_key), resource_default);
    }
    private String getString(String key, String default_value) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, default_value);
    }
    private void setString(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    private float getFloat(int resource_key, float default_value) {
        return getFloat(context.getString(resource_key), default_value);
    }
    private float getFloat(String key, float default_value) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, default_value);
    }

    private Set<String> getStringSet(int resource_key) {
        // Returns null, not an empty set, when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(context.getString(resource_key), null);
    }

}
