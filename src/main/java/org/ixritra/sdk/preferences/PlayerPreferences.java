/*
 * Reads two player switches from the default SharedPreferences, both off until the key is stored
 * true.
 */
package org.ixritra.sdk.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The player's own settings in the default preferences.
 */
public class PlayerPreferences {
    /**
     * Fetches the default preferences on each call rather than keeping them.
     */
    public static boolean showDebugInfo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_debug_info", false);
    }

    public static boolean isStatusSyncEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("status_sync", false);
    }
}
