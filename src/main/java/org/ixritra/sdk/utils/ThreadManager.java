/*
 * Lazily creates one shared instance holding a main-looper handler and a started background
 * HandlerThread; callers post delayed runnables to either. Background work runs one item at a
 * time, since that thread has a single looper.
 */
package org.ixritra.sdk.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/** One main-thread handler and one background thread for delayed work. */
public class ThreadManager {
    private static ThreadManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Handler mBackgroundHandler;

    private ThreadManager() {
        HandlerThread thread = new HandlerThread("ThreadManager");
        thread.start();
        mBackgroundHandler = new Handler(thread.getLooper());
    }

    /**
     * Synchronized so two first callers cannot start two background threads.
     */
    public static synchronized ThreadManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadManager();
        }
        return sInstance;
    }

    public void postOnMainThread(Runnable runnable, long delayMillis) {
        mMainHandler.postDelayed(runnable, delayMillis);
    }

    public void postBackground(Runnable runnable, long delayMillis) {
        mBackgroundHandler.postDelayed(runnable, delayMillis);
    }
}
