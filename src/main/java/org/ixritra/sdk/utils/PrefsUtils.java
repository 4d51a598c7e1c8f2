package org.ixritra.sdk.utils;

import android.content.SharedPreferences;

/**
 * Reads of settings that list preferences store as text.
 */
public class PrefsUtils {
    /** The value as an int whether it is stored as an int or as its text; the default otherwise. */
    public static int getInt(SharedPreferences preferences, String key, int defaultValue) {
        Object value = preferences.getAll().get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
