package com.amazon.whisperlink.impl;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.amazon.whisperlink.thrift.ConnectionV2;
import com.amazon.whisperlink.util.ConnectionOptions;

/**
 * Closes ConnectionV2s that have been idle longer than their idle timeout, checking every few
 * seconds while started, and tells them when the system clock jumps.
 */
public class ConnectionManager {
    private static final long CHECK_INTERVAL_MS = 5000;
    private static final ConnectionManager INSTANCE = new ConnectionManager();
    private final Set<ConnectionV2<?>> tracked = Collections.newSetFromMap(new ConcurrentHashMap<ConnectionV2<?>, Boolean>());
    private ScheduledExecutorService checker;
    private long lastCheck;

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (checker != null) {
            return;
        }
        lastCheck = System.currentTimeMillis();
        checker = Executors.newSingleThreadScheduledExecutor();
        checker.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                check();
            }
        }, CHECK_INTERVAL_MS, CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public synchronized void shutDown() {
        if (checker != null) {
            checker.shutdownNow();
            checker = null;
        }
    }

    /** The connection's own idle timeout decides when it closes; options may be null. */
    public void startTracking(ConnectionV2<?> connection, ConnectionOptions options) {
        tracked.add(connection);
    }

    public void stopTracking(ConnectionV2<?> connection) {
        tracked.remove(connection);
    }

    void check() {
        long now = System.currentTimeMillis();
        // A clock that went back, or leapt far beyond the interval, is a system time change.
        boolean timeChanged = now < lastCheck || now - lastCheck > 10 * CHECK_INTERVAL_MS;
        lastCheck = now;
        for (ConnectionV2<?> connection : tracked) {
            if (timeChanged) {
                connection.handleSystemTimeChange();
            }
            connection.checkAndAutoClose();
        }
    }
}
