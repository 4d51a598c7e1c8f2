package org.ixritra.sdk.utils;

import java.util.Locale;

/**
 * Time formatting for the player's texts.
 */
public class TimeUtils {
    /** 83000 gives "1:23", 3723000 gives "1:02:03"; a negative time gets a leading minus. */
    public static String formatMillis(long millis) {
        String sign = millis < 0 ? "-" : "";
        long seconds = Math.abs(millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, minutes, seconds);
        }
        return String.format(Locale.US, "%s%d:%02d", sign, minutes, seconds);
    }
}
