/*
 * Keeps a process-wide list of Runnable listeners. Database calls notifyChanged after each write,
 * and the listeners then run on the caller's thread in the order they registered.
 */
package observers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs every registered listener when the records change.
 */
public class DataObserver {

    static private DataObserver instance;

    private final List<Runnable> listeners = new ArrayList<>();

    public static DataObserver get(Context context) {
        if (instance == null)
            instance = new DataObserver();
        return instance;
    }

    public void register(Runnable listener) {
        listeners.add(listener);
    }

    public void unregister(Runnable listener) {
        // A listener registered twice needs two unregister calls, because remove drops one
        // occurrence.
        listeners.remove(listener);
    }

    public void notifyChanged() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
