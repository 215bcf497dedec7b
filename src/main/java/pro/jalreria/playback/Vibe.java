/*
 * Holds the selected Rife for the process and copies its timer into Settings when the selection
 * changes.
 */
package pro.jalreria.playback;

import android.content.Context;

import pro.jalreria.model.Rife;
import pro.jalreria.settings.Settings;

public class Vibe {

    static private Vibe instance;

    private final Context context;
    private Rife current;

    public static Vibe get(Context context) {
        if (instance == null)
            instance = new Vibe(context.getApplicationContext());
        return instance;
    }

    private Settings settings() {
        return Settings.get(context);
    }

    public Vibe(Context context) {
        this.context = context;
    }

    public void setCurrent(Rife rife) {
        current = rife;
        // Overwrites the stored timer setting; Timer picks up the new value on its next update().
        settings().setTimer(rife.getTimer());
    }

    public Rife getCurrent() {
        return current;
    }

    /**
     * Requires setCurrent() to have run first. It is true when the Rife carries a frequency list.
     */
    public boolean isGenerated() {
        return current.getFrequencies() != null;
    }

}
