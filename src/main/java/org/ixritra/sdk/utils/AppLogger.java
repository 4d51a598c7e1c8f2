/*
 * Routes log lines to android.util.Log; only v, verbose and the unforced log overloads consult the
 * build's debug-logging flag, while warn, info, debug and error always write.
 */
package org.ixritra.sdk.utils;

import android.util.Log;

import org.ixritra.engine.BuildConfig;

/** The app's logger over android.util.Log; verbose lines only with debug logging on. */
public class AppLogger {
    public static boolean isVerbose() {
        // A build flag, so the answer does not change while the app runs.
        return BuildConfig.enableDebugLogging;
    }

    public static void v(String tag, String message) {
        if (isVerbose()) {
            Log.v(tag, message);
        }
    }

    public static void verbose(String tag, String message) {
        v(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void log(String tag, String message) {
        log(tag, message, false);
    }

    public static void log(String tag, String message, boolean force) {
        // force lets one line through at info level in builds with debug logging off; with the
        // flag on every call writes.
        if (force || isVerbose()) {
            Log.i(tag, message);
        }
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
