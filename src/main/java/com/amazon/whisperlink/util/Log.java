package com.amazon.whisperlink.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The SDK's logging facade; java.util.logging, which Android hands on to its own log. */
public class Log {
    public static void debug(String tag, String msg) {
        log(Level.FINE, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        log(Level.FINE, tag, msg, t);
    }

    public static void info(String tag, String msg) {
        log(Level.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        log(Level.INFO, tag, msg, t);
    }

    public static void warning(String tag, String msg) {
        log(Level.WARNING, tag, msg, null);
    }

    public static void warning(String tag, String msg, Throwable t) {
        log(Level.WARNING, tag, msg, t);
    }

    public static void error(String tag, String msg) {
        log(Level.SEVERE, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        log(Level.SEVERE, tag, msg, t);
    }

    private static void log(Level level, String tag, String msg, Throwable t) {
        Logger.getLogger(tag).log(level, msg, t);
    }
}
