/*
 * Checks that the log screen's first panel child shows either logcat output containing a line the
 * test just logged, or an error message when logcat fails. The failure is forced by renaming the
 * file named by the robolectric.logging system property. A finally block renames it back.
 */
package pro.jalreria.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.jalreria.R;

@RunWith(RobolectricTestRunner.class)
public class LogCatActivityTest {

    /**
     * A fresh activity is built on each call, so the second call reads the log after the file has
     * been renamed.
     */
    private static String shownLog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogCatActivity.class);
        LogCatActivity activity = Robolectric.buildActivity(LogCatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panel = activity.findViewById(R.id.activity_logcat_logpanel);
        return ((TextView) panel.getChildAt(0)).getText().toString();
    }

    @Test
    public void showsWhatTheAppLoggedOrWhyLogcatFailed() {
        Log.w("LogCatActivityTest", "a line the app logged");
        assertTrue(shownLog().contains("W/LogCatActivityTest: a line the app logged"));

        File log = new File(System.getProperty("robolectric.logging"));
        File moved = new File(log.getPath() + ".moved");
        // The rename must succeed or the test stops here. Restoring the file in finally keeps it
        // available to later tests in the same JVM, even when the assertion fails.
        assertTrue(log.renameTo(moved));
        try {
            String shown = shownLog();
            assertTrue(shown, shown.startsWith("logcat failed (exit 1): ") && shown.contains("No such file"));
        } finally {
            moved.renameTo(log);
        }
    }
}
