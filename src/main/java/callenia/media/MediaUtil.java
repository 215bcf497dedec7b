/*
 * Formats a duration in milliseconds as a clock string for display.
 */
package callenia.media;

import java.util.Locale;

public class MediaUtil {

    /**
     * "m:ss", or "h:mm:ss" once there are hours: 75000 gives "1:15", 3675000 gives "1:01:15".
     */
    public static String millisecondsToTime(long milliseconds) {
        // Integer division drops the leftover milliseconds, so 1999 shows as "0:01".
        final long seconds = milliseconds / 1000;
        final long hours = seconds / 3600;
        final long minutes = seconds / 60 % 60;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
