/*
 * Routes all logging through java.util.logging with one Logger per tag: debug maps to FINE, info
 * to INFO, warning to WARNING and error to SEVERE, while perf and metric format a single line and
 * log it at FINE.
 */
package com.amazon.whisperlink.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The SDK's logging facade; java.util.logging, which Android hands on to its own log. */
public class Log {
    public static final String CLIENT_TWPOCTRANSPORT_ERROR = "Client_TWPObjectCacheTransport_Error";
    private static final String METRIC_TAG = "WhisperLinkMetric";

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

    public static void perf(String tag, String name, String desc, LogHandler.PerfIndicator indicator) {
        // A null desc drops the colon part: indicator START, name "load" and desc null give "START
        // load".
        log(Level.FINE, tag, indicator + " " + name + (desc == null ? "" : ": " + desc), null);
    }

    public static LogHandler.MetricEventHolder createMetricEventHolder() {
        return new LogHandler.MetricEventHolder();
    }

    /** Logs a metric; the holder, when given, names the operation it belongs to. */
    public static void metric(LogHandler.MetricEventHolder holder, String name, LogHandler.Metrics metric, double value) {
        // A metric with a null name is dropped without logging anything.
        if (name != null) {
            // Every metric goes under one shared tag; with no holder, COUNTER, name "hits" and
            // value 2 give "COUNTER hits=2.0", and a holder puts its toString() in front.
            log(Level.FINE, METRIC_TAG, (holder == null ? "" : holder + " ") + metric + " " + name + "=" + value, null);
        }
    }

    private static void log(Level level, String tag, String msg, Throwable t) {
        // A null Throwable makes Logger.log record the message alone.
        Logger.getLogger(tag).log(level, msg, t);
    }

    public interface LogHandler {
        enum Metrics {
            COUNTER, RECORD, START_TIMER, STOP_TIMER, REMOVE_TIMER
        }

        enum PerfIndicator {
            START, END
        }

        /** Ties together the metrics of one operation. */
        class MetricEventHolder {
        }
    }
}
