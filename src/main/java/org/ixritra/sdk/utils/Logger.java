package org.ixritra.sdk.utils;

/** Short-named logger; "force" writes at info level even where verbose logging is off. */
public class Logger {
    public static void v(String tag, String message) {
        AppLogger.v(tag, message);
    }

    public static void i(String tag, String message) {
        AppLogger.info(tag, message);
    }

    public static void i(String tag, String message, boolean force) {
        AppLogger.log(tag, message, force);
    }

    public static void e(String tag, String message) {
        AppLogger.error(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        AppLogger.error(tag, message, e);
    }
}
