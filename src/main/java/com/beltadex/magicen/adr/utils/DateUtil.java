/*
 * Formats times as text: media durations as clock strings, and instants with a caller-given
 * SimpleDateFormat pattern.
 */
package com.beltadex.magicen.adr.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long duration) {
        long seconds = duration / 1000;
        if (seconds >= 3600) {
            // For example, 3725000 ms is 3725 s, which gives "1:02:05". 65000 ms gives "01:05".
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatTime(long millis, String pattern) {
        // A fixed locale keeps month and day names the same on every device.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
