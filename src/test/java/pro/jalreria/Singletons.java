package pro.jalreria;

import java.lang.reflect.Field;

/**
 * The app keeps its state in lazily created singletons; Robolectric keeps classes loaded between
 * tests, so each test starts by dropping them.
 */
public final class Singletons {

    private static final String[] CLASSES = {
            "pro.jalreria.Billing", "pro.jalreria.changes.ChangesBus",
            "pro.jalreria.components.Intents", "pro.jalreria.components.NotificationComposer",
            "pro.jalreria.playback.Composer", "pro.jalreria.playback.Generator",
            "pro.jalreria.playback.PlayerRoutine", "pro.jalreria.playback.RemoteControl",
            "pro.jalreria.playback.SystemEvents", "pro.jalreria.playback.Timer",
            "pro.jalreria.playback.Vibe", "pro.jalreria.playback.VolumeRoutine",
            "pro.jalreria.settings.Settings", "common.AlarmService", "container.AppContainer",
            "observers.DataObserver", "storage.Storage",
    };

    public static void reset() throws Exception {
        for (String name : CLASSES) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
