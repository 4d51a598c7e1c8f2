package com.amazon.whisperlink.services.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.platform.AndroidPlatformContext;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Concurrency.ThreadSafe
public class WhisperLinkPlatform {
    private static final String TAG = "WhisperLinkPlatform";
    private final int MAX_RETRIES = 3;
    private final static int TASK_EXECUTOR_THREADS = 1;
    /**
     * Each bind overwrites this, and it is used only for logging.
     */
    private String applicationName = "";

    private Object lifeCycleLock = new Object();

    @Concurrency.GuardedBy("lifecycleLock")
    private AndroidPlatformState platformState = AndroidPlatformState.STOPPED;

    /**
     * A set of {@link WhisperLinkPlatformListener} that has called
     * {@link WhisperLinkPlatform#bind(Context, WhisperLinkPlatformListener)}
     */
    private final Set<WhisperLinkPlatformListener> listenerSet = new CopyOnWriteArraySet<WhisperLinkPlatformListener>();
    @Concurrency.GuardedBy("this")
    private ExecutorService callbackExecutor;
    private TaskExecutor platformLifecycleExecutor;
    private final static int onConnected = 1;
    private final static int onDisconnected = 2;
    private final static int onConnectFailed = 3;
    private final static int onDisconnectFailed = 4;

    /** Registered on the application context while the platform runs. */
    private Context systemEventsContext;

    /**
     * Where the platform hears of the device's state: screen off puts it to sleep and screen on
     * wakes it, a network change connects or disconnects its inet channel. Handled on the
     * lifecycle executor, after any start or stop already queued there, and only while it runs.
     */
    private final BroadcastReceiver systemEvents = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final boolean noNetwork = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            platformLifecycleExecutor.execute(new Runnable() {
                public void run() {
                    synchronized (lifeCycleLock) {
                        if (platformState != AndroidPlatformState.RUNNING) {
                            return;
                        }
                    }
                    PlatformManager platform = PlatformManager.getPlatformManager();
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        platform.sleep();
                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        platform.wakeUp();
                    } else if (noNetwork) {
                        platform.onNetworkDisconnected("inet");
                    } else {
                        platform.onNetworkConnected("inet");
                    }
                }
            });
        }
    };

    private WhisperLinkPlatform() {
    }

    /**
     * Singleton pattern
     */
    private static class SingletonHolder {
        private static final WhisperLinkPlatform INSTANCE = new WhisperLinkPlatform();

        public static WhisperLinkPlatform getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }

    private enum AndroidPlatformState {
        /**
         * Platform manager is not running and will not try to start.
         */
        STOPPED,
        /**
         * Platform manager is not running now but will become running or
         * stopped later on.
         */
        STARTING,
        /**
         * Platform manager is running now and will keep running unless all
         * {@link WhisperLinkPlatformListener} are unbound, in this case the state will become
         * {@link #STOPPED}
         */
        RUNNING
    }

    /**
     * Lifecycle listener handed to the Android platform context
     */

    private AndroidPlatformContext.LifecycleListener platformListener = new AndroidPlatformContext.LifecycleListener() {
        /**
         * The platform notify application that the platform has abnormally start
         */
        public void abnormalStart() {
            // This only notifies listeners; platformState is not changed here or in abnormalStop.
            Log.info(TAG, "on whisperlink core abnormal start");
            synchronized (lifeCycleLock) {
                try {
                    invokeCallbackOnAllListeners(onConnected, WhisperLinkPlatformListener.NO_ERROR);
                } catch (Exception e) {
                    Log.error(TAG, "WhisperLinkPlatformListener error", e);
                }
            }
        }

        /**
         * The platform notify application that the platform has abnormally stop
         */
        public void abnormalStop() {
            synchronized (lifeCycleLock) {
                Log.info(TAG, "on whisperlink core abnormal stop");
                try {
                    invokeCallbackOnAllListeners(onDisconnected, WhisperLinkPlatformListener.NO_ERROR);
                } catch (Exception e) {
                    Log.error(TAG, "WhisperLinkPlatformListener error", e);
                }
            }
        }
    };

    /**
     * Start and connect the Whisperlink platform.
     * <p/>
     * The listener is added to the listeners notified of connect and
     * disconnect events.
     * 
     * @param context
     *            Android context. Cannot be null
     * @param listener
     *            Can not be null.
     * @return TRUE when the binding has succeeded, otherwise FALSE will be
     *         returned
     */
    public static boolean bind(Context context,
            WhisperLinkPlatformListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException(
                    "WhisperLinkPlatformListener cannot be null");
        }
        // Only the application context is kept, so the singleton never holds an Activity or
        // Service.
        return SingletonHolder.getInstance().bindSdk(
                context.getApplicationContext(), listener);
    }

    private boolean bindSdk(Context context,
            WhisperLinkPlatformListener listener) {
        boolean returnValue = false;
        synchronized (lifeCycleLock) {
            applicationName = context.getPackageName();
            Log.debug(TAG, "bindSdk: " + applicationName);
            AndroidPlatformContext androidContext = new AndroidPlatformContext(
                    context);
            // set the lifecycle listener
            androidContext.lifecycleCallback = platformListener;
            try {
                // Binding the same listener twice keeps one entry, and one unbind then removes it.
                // While RUNNING, the duplicate still gets another onConnected.
                if (listenerSet.contains(listener)) {
                    Log.warning(TAG,
                            "WhisperLinkPlatformListener is already used");
                } else
                    listenerSet.add(listener);

                // STOPPED starts the platform. RUNNING replays onConnected to this listener only.
                // STARTING needs nothing, because the pending start notifies every listener in the
                // set, this one included.
                switch (platformState) {
                case STOPPED:
                    Log.debug(TAG, "bindSdk: starting platform");
                    startPlatformManagerAsync(androidContext);
                    if (systemEventsContext == null) { // a failed start leaves it registered
                        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                        filter.addAction(Intent.ACTION_SCREEN_ON);
                        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                        systemEventsContext = context;
                        context.registerReceiver(systemEvents, filter);
                    }
                    returnValue = true;
                    break;
                case RUNNING:
                    Log.debug(TAG, "bindSdk: already started");
                    invokeOnConnectedCallbackOnListener(listener);
                    returnValue = true;
                    break;
                case STARTING:
                    Log.debug(TAG, "bindSdk: already is starting");
                    returnValue = true;
                    break;
                default:
                    Log.warning(TAG, "Unrecognized platform state:"
                            + platformState);
                    break;
                }
            } catch (Exception e) {
                // Any exception resets the state to STOPPED so the next bind tries again. The
                // listener stays in the set and the result is false.
                Log.error(TAG, "Error initializing PlatformManager", e);
                // leave the platform manager in a usable state
                platformState = AndroidPlatformState.STOPPED;
            }
        }

        return returnValue;
    }

    private void initializeTaskExecutor() {
        if (platformLifecycleExecutor == null) {
            platformLifecycleExecutor = new TaskExecutor(TAG);
        }
        platformLifecycleExecutor.initialize(TASK_EXECUTOR_THREADS);
    }

    /**
     * Initialize the Whisperlink platform context
     * 
     * @param androidContext
     *            The android platform context for starting the WP platform
     */
    private void initializeWPPlatform(AndroidPlatformContext androidContext) {
        // PlatformManager is initialized once per process. Later binds build a new
        // AndroidPlatformContext, but it is not passed to initialize.
        if (PlatformManager.getPlatformManager() == null) {
            PlatformManager.initialize(androidContext);
        }
    }

    /**
     * Both invoke methods lock this while callers often already hold lifeCycleLock, so keep the
     * order lifeCycleLock then this to avoid deadlock. One thread delivers all callbacks, in
     * submission order, never on the caller's thread.
     */
    private synchronized void invokeCallbackOnAllListeners(int operation,
            int errCode) {
        if (callbackExecutor == null) {
            callbackExecutor = Executors.newSingleThreadExecutor();
        }
        callbackExecutor.execute(new CallbackRunnable(operation, errCode));
    }

    private synchronized void invokeOnConnectedCallbackOnListener(
            final WhisperLinkPlatformListener newListener) {
        if (callbackExecutor == null) {
            callbackExecutor = Executors.newSingleThreadExecutor();
        }
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                newListener.onConnected();
            }
        });
    }

    private synchronized void shutDownCallbackExecutor() {
        if (callbackExecutor != null) {
            // shutdownNow drops callbacks still queued, so listeners may miss a final
            // notification. The next invoke creates a fresh executor.
            callbackExecutor.shutdownNow();
            callbackExecutor = null;
        }
    }

    private void startPlatformManagerAsync(final AndroidPlatformContext androidContext) {
        // This is set under the caller's lifeCycleLock before the task is queued, so a concurrent
        // bind sees STARTING and does not start a second time.
        platformState = AndroidPlatformState.STARTING;
        initializeTaskExecutor();
        Runnable initializeTask = new Runnable() {
            public void run() {
                Log.createMetricEventHolder();
                initializeWPPlatform(androidContext);
                int numOfAttempts = 0;
                // Up to MAX_RETRIES (3) attempts run with no delay. Success breaks out. An earlier
                // failure uses continue to skip the trailing break. The third failure sets STOPPED
                // and reports PLATFORM_START_FAILED.
                while (numOfAttempts < MAX_RETRIES) {
                    try {
                        numOfAttempts++;
                        PlatformManager.getPlatformManager().start();
                        // State and notification change together under the lock. A bind racing
                        // with this never misses onConnected, since it is already in the set
                        // before the broadcast runs, though it can receive onConnected twice.
                        synchronized (lifeCycleLock) {
                            if (!listenerSet.isEmpty()) {
                                platformState = AndroidPlatformState.RUNNING;
                                invokeCallbackOnAllListeners(onConnected, WhisperLinkPlatformListener.NO_ERROR);
                            }
                        }
                        break;
                    } catch (Exception e) {
                        Log.error(TAG, "Could not start Platform Manager on retry: "
                                        + numOfAttempts, e);
                        if (numOfAttempts < MAX_RETRIES) continue;
                        synchronized (lifeCycleLock) {
                            platformState = AndroidPlatformState.STOPPED;
                            invokeCallbackOnAllListeners(onConnectFailed,
                                    WhisperLinkPlatformListener.PLATFORM_START_FAILED);
                        }
                    }
                    break;
                }
            }
        };
        platformLifecycleExecutor.clearQueueAndExecute(initializeTask);
    }

    private void stopPlatformManagerAsync() {
        initializeTaskExecutor();

        Runnable stopPlatformTask = new Runnable() {
            @Override
            public void run() {
                PlatformManager platform = PlatformManager.getPlatformManager();
                if (platform != null) {
                    platform.stop();
                }
            }
        };
        platformLifecycleExecutor.clearQueueAndExecute(stopPlatformTask);
    }

    /**
     * Unbind to Whisperlink platform.
     * <p/>
     * Unbind also removes the provided listener from the listeners that will be
     * called on the platform disconnection.
     * <p/>
     * Unbind MUST be called to release the binding for this listener. Notice,
     * some releases can happen after the unbinding call is returned.
     * <p/>
     * 
     * @param listener
     *            Can not be null
     * @return TRUE when the unbinding has succeeded, otherwise FALSE
     */
    public static boolean unbind(WhisperLinkPlatformListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException(
                    "WhisperLinkPlatformListener cannot be null");
        }
        return SingletonHolder.getInstance().unbindSdk(listener);
    }

    private boolean unbindSdk(WhisperLinkPlatformListener listener) {
        boolean returnValue = false;
        synchronized (lifeCycleLock) {
            Log.debug(TAG, "unbindSdk " + applicationName);
            // This throws outside the try, so a second unbind of the same listener throws instead
            // of returning false.
            if (!listenerSet.contains(listener)) {
                throw new IllegalArgumentException(
                        "WhisperLinkPlatformListener is different");
            }
            try {
                listenerSet.remove(listener);
                if (platformState == AndroidPlatformState.STOPPED) {
                    Log.debug(TAG, "unbindSdk: already stopped");
                    if (listenerSet.isEmpty() && systemEventsContext != null) {
                        systemEventsContext.unregisterReceiver(systemEvents);
                        systemEventsContext = null;
                    }
                } else if (listenerSet.isEmpty()) {
                    Log.debug(TAG, "unbindSdk: stopping platform");
                    platformState = AndroidPlatformState.STOPPED;
                    systemEventsContext.unregisterReceiver(systemEvents);
                    systemEventsContext = null;
                    stopPlatformManagerAsync();
                    shutDownCallbackExecutor();
                }
                returnValue = true;
            } catch (Exception e) {
                Log.error(TAG, "Fail to stop platform", e);
            }
        }
        return returnValue;
    }

    /**
     * Convenience runnable to sequentially send callback data to a set of
     * listeners
     * 
     * @see WhisperLinkPlatform#invokeCallbackOnAllListeners(int, int)
     * 
     */
    private class CallbackRunnable implements Runnable {

        private final int operation;
        private final int errorCode;

        public CallbackRunnable(int operation, final int errorCode) {
            this.operation = operation;
            this.errorCode = errorCode;
        }

        /**
         * This iterates a copy-on-write snapshot: listeners bound during delivery are skipped this
         * round, and one listener's exception does not stop the others.
         */
        private void invokeCallbackOnAllListeners() {
            for (WhisperLinkPlatformListener boundListener : listenerSet) {
                try {
                    switch (operation) {
                    case onConnected:
                        boundListener.onConnected();
                        break;
                    case onDisconnected:
                        boundListener.onDisconnected();
                        break;
                    case onConnectFailed:
                        boundListener.onConnectFailed(errorCode);
                        break;
                    case onDisconnectFailed:
                        boundListener.onDisconnectFailed(errorCode);
                        break;
                    default:
                        break;
                    }
                } catch (Exception e) {
                    Log.error(TAG, "WhisperLinkPlatformListener error", e);
                }
            }
        }

        @Override
        public void run() {
            invokeCallbackOnAllListeners();
        }
    }
}
