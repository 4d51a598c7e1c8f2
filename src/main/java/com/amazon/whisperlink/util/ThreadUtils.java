package com.amazon.whisperlink.util;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    /** Runs task on a new background thread. */
    public static void runInWorker(Runnable task) {
        Thread worker = new Thread(task, "WhisperLinkWorker");
        worker.setDaemon(true);
        worker.start();
    }
}
