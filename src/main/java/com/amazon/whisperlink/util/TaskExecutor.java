package com.amazon.whisperlink.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named thread pool of daemon threads. A plain pool queues work while its threads are busy; a
 * hand-off pool rejects it with RejectedExecutionException. It may be initialized again after
 * shutDown.
 */
public class TaskExecutor {
    private static final String TAG = "TaskExecutor";
    private final String name;
    private ThreadPoolExecutor executor;

    public TaskExecutor(String name) {
        this.name = name;
    }

    /** A pool of threads that queues what it cannot run at once. */
    public synchronized void initialize(int threads) {
        initialize(threads, null, false);
    }

    /** factory may be null for plain threads; with handOff, work that finds every thread busy is rejected. */
    public synchronized void initialize(int maxThreads, ThreadFactory factory, boolean handOff) {
        if (executor != null && !executor.isShutdown()) {
            return;
        }
        final AtomicInteger count = new AtomicInteger();
        final ThreadFactory threads = factory != null ? factory : new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
        executor = new ThreadPoolExecutor(maxThreads, maxThreads, 60, TimeUnit.SECONDS,
                handOff ? new SynchronousQueue<Runnable>() : new LinkedBlockingQueue<Runnable>(), threads);
        executor.allowCoreThreadTimeOut(true);
    }

    public synchronized void execute(Runnable task) {
        if (executor == null || executor.isShutdown()) {
            throw new RejectedExecutionException(name + " is not running");
        }
        executor.execute(task);
    }

    /** Drops the tasks still waiting, then runs this one. */
    public synchronized void clearQueueAndExecute(Runnable task) {
        if (executor != null) {
            executor.getQueue().clear();
        }
        execute(task);
    }

    /**
     * Stops taking work, waits up to forceTimeoutMs for running tasks, then interrupts them and
     * waits until totalTimeoutMs has passed in all.
     */
    public void shutDown(long forceTimeoutMs, long totalTimeoutMs) {
        ThreadPoolExecutor pool;
        synchronized (this) {
            pool = executor;
        }
        if (pool == null) {
            return;
        }
        pool.shutdown();
        try {
            if (!pool.awaitTermination(forceTimeoutMs, TimeUnit.MILLISECONDS)) {
                pool.shutdownNow();
                if (!pool.awaitTermination(Math.max(0, totalTimeoutMs - forceTimeoutMs), TimeUnit.MILLISECONDS)) {
                    Log.warning(TAG, name + " did not stop in time");
                }
            }
        } catch (InterruptedException e) {
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /** A unit of work: run() calls doRun() and logs what it throws. */
    public abstract static class Task implements Runnable {
        protected abstract void doRun();

        @Override
        public void run() {
            try {
                doRun();
            } catch (RuntimeException e) {
                Log.error(TAG, "Task failed: " + this, e);
            }
        }
    }
}
