package org.ixritra.engine.logging;

import android.util.Log;

import org.ixritra.sdk.utils.AppLogger;

/**
 * The engine side's log, written through the app's logger: log and info at info level, debug at
 * debug level.
 */
public class EngineLog {
    public static boolean isDebugEnabled() {
        return Log.isLoggable("AS/Engine", Log.DEBUG);
    }

    public static void log(String tag, String message) {
        AppLogger.info(tag, message);
    }

    public static void info(String tag, String message) {
        AppLogger.info(tag, message);
    }

    public static void debug(String tag, String message) {
        AppLogger.debug(tag, message);
    }
}
