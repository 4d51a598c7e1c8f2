package org.ixritra.engine.logging;

import android.util.Log;

/**
 * The engine side's log: log and info at info level, debug at debug level.
 */
public class EngineLog {
    public static boolean isDebugEnabled() {
        return Log.isLoggable("AS/Engine", Log.DEBUG);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
