/*
 * A process-wide singleton that starts the WhisperLink platform binding when the first lifecycle
 * listener registers and tears it down after a delay once the last one leaves. Add, remove, start,
 * shutdown and platform-event work is queued on a TaskExecutor initialized with one thread.
 * Listener callbacks run on a separate single-thread executor, and the delayed teardown is posted
 * on a private HandlerThread. State goes from STOPPED to STARTING when bind succeeds, to STARTED
 * when onServiceDiscoveryReady is called, back to STARTING on disconnect, and to STOPPED on
 * shutdown. stateLock guards the state, the reference count and the first-ready flag.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.impl.ConnectionManager;
import com.amazon.whisperlink.platform.feature.AccountSpecifier;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperplay.LifecycleListener;
import com.amazon.whisperplay.LifecycleManager;
import com.amazon.whisperplay.WPFatalException;
import com.amazon.whisperplay.WPNotReadyException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Implementation of WhisperPlay. */
public class WhisperPlayImpl implements LifecycleManager {
    private static final String TAG = "WhisperPlayImpl";
    /**
     * Passed to TaskExecutor.initialize, so lifecycle runnables are handled by one worker thread.
     */
    private static final int TASK_EXECUTOR_THREADS = 1;
    private Context context;
    private HostingManagerImpl hosting;

    private DiscoveryManagerImpl discovery;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Teardown delay in milliseconds, 10 seconds converting to 10000. setTearDownDelay replaces
     * it, and each later scheduleShutDown call reads the current value.
     */
    private long DELAY_SHUT_DOWN_TIME = TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS);
    private Object stateLock = new Object();

    /**
     * Volatile so that isReady and PlatformReadyRunnable can read it without taking stateLock.
     */
    @Concurrency.GuardedBy("stateLock")
    private volatile State currentState = State.STOPPED;

    /**
     * A single shared instance, so that handler.removeCallbacks in scheduleShutDown can cancel a
     * shutdown that is still pending.
     */
    private final Runnable delayedShutDownRunnable = new DelayShutDownRunnable();

    /**
     * Count of distinct registered listeners. Duplicate adds and unknown removes leave it
     * unchanged, and shutdown resets it to 0.
     */
    @Concurrency.GuardedBy("stateLock")
    private int refCount = 0;

    @Concurrency.GuardedBy("stateLock")
    private volatile boolean firstReady = false;

    /**
     * addIfAbsent gives duplicate detection, and copy-on-write lets the callback thread iterate
     * the list while lifecycle runnables modify it.
     */
    private CopyOnWriteArrayList<LifecycleListener> wpListenerList =
            new CopyOnWriteArrayList<LifecycleListener>();

    /** The executor for lifecycle callbacks. */
    private ExecutorService callbackExecutor;

    /** Set of callback listeners which have received the onReady() but not onNotReady() yet. */
    private Set<LifecycleListener> onReadyListeners =
            Collections.synchronizedSet(new HashSet<LifecycleListener>());

    /**
     * All public entry points hand their work to this executor instead of mutating state on the
     * caller's thread.
     */
    private TaskExecutor platformLifecycleExecutor;

    /**
     * The same instance is passed to both bind and unbind, so the unbind in shutdown matches the
     * earlier bind.
     */
    private final WhisperLinkPlatformListener platformListener =
            new WhisperLinkPlatformListener() {
                @Override
                public void onConnected() {
                    Log.info(TAG, "onConnected");
                    onPlatformReady();
                }

                @Override
                public void onDisconnected() {
                    Log.info(TAG, "onDisconnected");
                    onPlatformNotReady();
                }

                @Override
                public void onConnectFailed(int reason) {
                    Log.info(TAG, "onConnectFailed");
                    // A failed connect forces a shutdown even with listeners registered, and every
                    // listener receives this exception in onDestroy.
                    shutDown(true, new WPFatalException("Cannot start WhisperPlay"));
                }

                @Override
                public void onDisconnectFailed(int reason) {
                    Log.info(TAG, "onDisconnectFailed");
                    // A failed disconnect is handled the same as a completed disconnect.
                    onPlatformNotReady();
                }
            };

    /**
     * Returns null when PlatformManager reports the feature as unsupported, so callers must check
     * the result.
     */
    private <T extends PlatformFeature> T getComponent(@NotNull Class<T> clazz) {
        T component = null;
        if (PlatformManager.getPlatformManager().isFeatureSupported(clazz)) {
            component = PlatformManager.getPlatformManager().getFeature(clazz);
        }
        return component;
    }

    /**
     * The holder class is only initialized on the first getInstance call, so the HandlerThread and
     * executor are created lazily and exactly once.
     */
    private static class SingletonHolder {
        private static final WhisperPlayImpl INSTANCE = new WhisperPlayImpl();

        public static WhisperPlayImpl getInstance() {
            return INSTANCE;
        }
    }

    public static WhisperPlayImpl getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Starts the HandlerThread and binds the handler to its looper, so the delayed shutdown runs
     * on that thread rather than the caller's.
     */
    private WhisperPlayImpl() {
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        initializeTaskExecutor();
    }

    /**
     * Creates the executor only if none exists, then initializes it with TASK_EXECUTOR_THREADS
     * threads.
     */
    private void initializeTaskExecutor() {
        if (platformLifecycleExecutor == null)
            platformLifecycleExecutor = new TaskExecutor("WhisperPlayImpl");
        platformLifecycleExecutor.initialize(TASK_EXECUTOR_THREADS);
    }

    private enum CallbackFunction {
        onCreate,
        onReady,
        onNotReady,
        onDestroy
    }

    /**
     * For onReady, the listener is added to onReadyListeners before its callback runs, so a later
     * remove or shutdown knows it owes onNotReady. Every exception is logged and swallowed, so one
     * failing listener does not stop delivery to the rest.
     */
    private void invokeListener(
            LifecycleListener listener, CallbackFunction function, Exception exception) {
        Log.debug(
                TAG,
                String.format(
                        "invokeListener: callback function: %s, Listener: %s", function, listener));
        try {
            switch (function) {
                case onCreate:
                    listener.onCreate();
                    break;
                case onReady:
                    synchronized (onReadyListeners) {
                        onReadyListeners.add(listener);
                    }
                    listener.onReady();
                    break;
                case onNotReady:
                    listener.onNotReady();
                    break;
                case onDestroy:
                    listener.onDestroy(exception);
                    break;
            }
        } catch (Exception e) {
            // We catch all exceptions here instead of specific Exception types because we don't
            // care about what went wrong. We want to continue calling the other listeners
            // regardless.
            Log.error(TAG, "LifecycleListener error", e);
        }
    }

    /**
     * The callback executor is created on first use. Because it has one thread, callbacks
     * submitted in sequence, such as onCreate then onReady, run in that order.
     */
    private void invokeListenerAsync(
            final LifecycleListener wpListener,
            final CallbackFunction callbackFunction,
            final Exception ex) {
        if (callbackExecutor == null) {
            callbackExecutor = Executors.newSingleThreadExecutor();
        }

        callbackExecutor.execute(
                new Runnable() {
                    public void run() {
                        invokeListener(wpListener, callbackFunction, ex);
                    }
                });
    }

    /**
     * The collection is iterated only when the task runs, not at submission. Callers that clear
     * the source right afterwards must therefore pass a copy.
     */
    private void invokeListeners(
            final Collection<LifecycleListener> listeners,
            final CallbackFunction callbackFunction,
            final Exception ex) {
        if (callbackExecutor == null) {
            callbackExecutor = Executors.newSingleThreadExecutor();
        }

        callbackExecutor.execute(
                new Runnable() {
                    public void run() {
                        Log.debug(
                                TAG,
                                String.format(
                                        "invokeListeners: callback function: %s, Listeners: %s",
                                        callbackFunction, listeners));
                        for (LifecycleListener listener : listeners) {
                            invokeListener(listener, callbackFunction, ex);
                        }
                    }
                });
    }

    /**
     * Removing any pending run first leaves at most one shutdown queued, and each call restarts
     * the delay from now.
     */
    private void scheduleShutDown(long delay) {
        handler.removeCallbacks(delayedShutDownRunnable);
        handler.postDelayed(delayedShutDownRunnable, delay);
        Log.debug(TAG, String.format("scheduled shut down with delay %d", delay));
    }

    enum State {
        STOPPED("STOPPED"),
        STARTING("STARTING"),
        STARTED("STARTED"),
        UNRECOVERABLE_ERROR("UNRECOVERABLE_ERROR");

        private final String name;

        private State(String s) {
            name = s;
        }

        public String toString() {
            return this.name;
        }
    }

    /**
     * Removes the listener, sends onNotReady if it had received onReady, then sends onDestroy and
     * decrements refCount. For example, with two listeners the first removal leaves refCount at 1,
     * and the second brings it to 0 and schedules teardown after DELAY_SHUT_DOWN_TIME (10000 ms by
     * default).
     */
    private class RemoveListenerRunnable implements Runnable {
        private final LifecycleListener whisperPlayListener;

        RemoveListenerRunnable(LifecycleListener wpListener) {
            whisperPlayListener = wpListener;
        }

        @Override
        public void run() {
            // Returning early for a listener that is not in the list keeps repeated removals from
            // decrementing refCount more than once.
            if (!wpListenerList.remove(whisperPlayListener)) {
                Log.warning(TAG, "Listener has never been added.");
                return;
            }
            boolean invokeOnNotReady = false;
            // The check and the removal happen under one lock, so a concurrent onReady delivery
            // cannot slip in between them.
            synchronized (onReadyListeners) {
                if (onReadyListeners.contains(whisperPlayListener)) {
                    invokeOnNotReady = true;
                }
                onReadyListeners.remove(whisperPlayListener);
            }
            if (invokeOnNotReady) {
                invokeListenerAsync(
                        whisperPlayListener, CallbackFunction.onNotReady /*callbackFunction*/, null);
            }
            invokeListenerAsync(
                    whisperPlayListener, CallbackFunction.onDestroy /*callbackFunction*/, null);

            synchronized (stateLock) {
                --refCount;
                Log.debug(TAG, String.format("removeListener, refCount:%d", refCount));
                if (refCount == 0) {
                    scheduleShutDown(DELAY_SHUT_DOWN_TIME);
                }
            }
        }
    }

    @Override
    public void removeListener(@NotNull LifecycleListener wpListener) {
        platformLifecycleExecutor.execute(new RemoveListenerRunnable(wpListener));
    }

    /**
     * With forceStop false, as used by the delayed shutdown, teardown is skipped if any listener
     * registered during the delay. With forceStop true it proceeds regardless.
     */
    private class ShutDownWhisperPlayRunnable implements Runnable {
        private final boolean forceStop;
        private final Exception destroyException;

        ShutDownWhisperPlayRunnable(boolean forceStop, Exception destroyException) {
            this.forceStop = forceStop;
            this.destroyException = destroyException;
        }

        @Override
        public void run() {
            synchronized (stateLock) {
                if (currentState == State.STOPPED) {
                    Log.debug(TAG, "WhisperPlay already stopped");
                    return;
                }

                if (!forceStop && !wpListenerList.isEmpty()) {
                    Log.debug(TAG, "There is LifecycleListener, skip shut down");
                    return;
                }
                Log.debug(TAG, "shutDown");

                // Resetting the count here means the next addListener sees refCount 1 and starts
                // the platform again.
                refCount = 0;

                // Copies are taken before the clears below because invokeListeners iterates later
                // on the callback thread. Ready listeners get onNotReady before all listeners get
                // onDestroy.
                invokeListeners(
                        new HashSet<LifecycleListener>(onReadyListeners),
                        CallbackFunction.onNotReady,
                        null);
                onReadyListeners.clear();

                invokeListeners(
                        new ArrayList<LifecycleListener>(wpListenerList),
                        CallbackFunction.onDestroy,
                        destroyException);
                wpListenerList.clear();

                // Discovery is discarded and recreated on the next start, while hosting is shut
                // down but kept for reuse.
                if (discovery != null) {
                    discovery.shutDown();
                    discovery = null;
                }

                if (hosting != null) {
                    hosting.shutDown();
                }

                // Close the ConnectionManager.
                ConnectionManager.getInstance().shutDown();
                Log.debug(TAG, "shutDown with platformListener:" + platformListener + ";" + this);
                WhisperLinkPlatform.unbind(platformListener);
                // Shutdown is the only path back to STOPPED, including from UNRECOVERABLE_ERROR.
                currentState = State.STOPPED;
            }
        }
    }

    @Override
    public void shutDown() {
        shutDown(true, null);
    }

    /**
     * Package-visible variant that lets the connect-failure and delayed-shutdown paths choose
     * non-forced teardown or pass an exception to onDestroy.
     */
    void shutDown(boolean forceStop, Exception destroyException) {
        platformLifecycleExecutor.execute(
                new ShutDownWhisperPlayRunnable(forceStop, destroyException));
    }

    private class AddListenerRunnable implements Runnable {
        private final LifecycleListener whisperPlayListener;

        AddListenerRunnable(LifecycleListener whisperPlayListenerParam) {
            whisperPlayListener = whisperPlayListenerParam;
        }

        @Override
        public void run() {
            // addIfAbsent returns false for a listener that is already registered, which leaves
            // refCount and callbacks untouched.
            if (!wpListenerList.addIfAbsent(whisperPlayListener)) {
                Log.warning(TAG, "Listener is already added.");
                return;
            }

            synchronized (stateLock) {
                ++refCount;
                Log.debug(TAG, "addListener, refCount:" + refCount);
                // The first listener queues a start behind this runnable on the same executor. If
                // a delayed shutdown is pending, it stays queued but will see a non-empty list and
                // skip.
                if (refCount == 1) {
                    firstReady = true;
                    platformLifecycleExecutor.execute(new StartWhisperPlayRunnable());
                }

                // A listener joining after startup immediately gets onCreate and then onReady. One
                // joining while STARTING gets them from onServiceDiscoveryReady, which iterates
                // the live list.
                if (currentState == State.STARTED) {
                    invokeListenerAsync(
                            whisperPlayListener,
                            CallbackFunction.onCreate /*callbackFunction*/,
                            null);
                    invokeListenerAsync(
                            whisperPlayListener,
                            CallbackFunction.onReady /*callbackFunction*/,
                            null);
                }
            }
        }
    }

    @Override
    public void addListener(@NotNull Context context, @NotNull LifecycleListener wpListener) {
        // Arguments are checked on the caller's thread, so bad input throws synchronously instead
        // of failing inside the executor.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        if (wpListener == null) {
            throw new IllegalArgumentException("LifecycleListener cannot be null");
        }

        // The most recent caller's context is kept and used by StartWhisperPlayRunnable when
        // binding.
        this.context = context;

        platformLifecycleExecutor.execute(new AddListenerRunnable(wpListener));
    }

    /**
     * Account fields are set only if either key is present. A missing key becomes a null field,
     * and if the account feature is unsupported the properties are silently ignored.
     */
    public void setProperties(@NotNull Map<String, String> properties) {
        if (properties == null) {
            throw new IllegalArgumentException("Properties map cannot be null");
        }

        if (properties.containsKey("ACCOUNT")
                || properties.containsKey("DEVICE_NAME")) {
            AccountSpecifier wlAccountComponent = getComponent(AccountSpecifier.class);
            if (wlAccountComponent != null) {
                AccountSpecifier.AccountFields accountFields = new AccountSpecifier.AccountFields();
                accountFields.account = properties.get("ACCOUNT");
                accountFields.deviceName = properties.get("DEVICE_NAME");
                wlAccountComponent.setAccountFields(accountFields);
            }
        }
    }

    /**
     * Starts the ConnectionManager and then notifies discovery. currentState is read here without
     * stateLock, relying on its volatile declaration.
     */
    private class PlatformReadyRunnable implements Runnable {
        @Override
        public void run() {
            if (currentState == State.STOPPED) {
                Log.warning(TAG, "Platform ready after WP shut down. Ignoring...");
                return;
            }

            ConnectionManager.getInstance().start();

            if (discovery != null) {
                Log.debug(TAG, "invoking Discovery onPlatformReady");
                discovery.onPlatformReady();
            }
        }
    }

    private void onPlatformReady() {
        Log.debug(TAG, "onPlatformReady");
        platformLifecycleExecutor.execute(new PlatformReadyRunnable());
    }

    /**
     * Only a STOPPED instance can start. A successful bind moves to STARTING, and STARTED waits
     * for onServiceDiscoveryReady. A failed bind moves to UNRECOVERABLE_ERROR and sends onDestroy
     * to all listeners, but leaves them registered with refCount unchanged.
     */
    class StartWhisperPlayRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (stateLock) {
                if (currentState == State.STARTED || currentState == State.STARTING) {
                    Log.debug(TAG, "WhisperPlay already started");
                    return;
                }

                if (currentState != State.STOPPED) {
                    Log.warning(TAG, "WhisperPlay is not stopped. Cannot start WhisperPlay.");
                    return;
                }

                if (discovery == null) {
                    // The discovery manager receives this instance and is created lazily, so it
                    // survives until a shutdown clears it.
                    discovery = new DiscoveryManagerImpl(WhisperPlayImpl.this);
                }

                if (hosting == null) {
                    hosting = new HostingManagerImpl();
                }
                Log.debug(TAG, "start with platformListener:" + platformListener + ";" + this);
                if (WhisperLinkPlatform.bind(context, platformListener)) {
                    currentState = State.STARTING;
                } else {
                    currentState = State.UNRECOVERABLE_ERROR;
                    invokeListeners(
                            wpListenerList,
                            CallbackFunction.onDestroy,
                            new WPFatalException("Cannot start WhisperPlay"));
                }
            }
        }
    }

    /**
     * Throws WPNotReadyException in every state other than STARTED, including STARTING after a
     * disconnect.
     */
    public void checkWPReady() throws WPNotReadyException {
        if (!isReady()) {
            throw new WPNotReadyException();
        }
    }

    /**
     * Runs on the caller's thread under stateLock instead of the lifecycle executor. It marks
     * STARTED from any state except STOPPED, and onCreate is queued before onReady on the single
     * callback thread.
     */
    public void onServiceDiscoveryReady() {
        Log.debug(TAG, "onServiceDiscoveryReady");
        synchronized (stateLock) {
            if (currentState == State.STOPPED) {
                Log.warning(TAG, "Platform ready after WP shut down. Ignoring...");
                return;
            }

            currentState = State.STARTED;

            if (firstReady) {
                invokeListeners(wpListenerList, CallbackFunction.onCreate, null);
                firstReady = false;
            }

            invokeListeners(wpListenerList, CallbackFunction.onReady, null);
        }
    }

    /**
     * Lock-free read of the volatile state.
     */
    public boolean isReady() {
        return currentState == State.STARTED;
    }

    private class PlatformNotReadyRunnable implements Runnable {
        @Override
        public void run() {
            // A disconnect drops back to STARTING, so isReady() is false until discovery reports
            // ready again. Listeners that got onReady get onNotReady.
            synchronized (stateLock) {
                if (currentState == State.STOPPED) {
                    Log.warning(TAG, "Platform not ready after WP shut down. Ignoring...");
                    return;
                }
                currentState = State.STARTING;

                // The copy and the clear happen under the set's own lock, so a listener receiving
                // onReady at the same moment is either in the copy or added after the clear.
                Set<LifecycleListener> readyListeners;
                synchronized (onReadyListeners) {
                    readyListeners = new HashSet<LifecycleListener>(onReadyListeners);
                    onReadyListeners.clear();
                }
                invokeListeners(readyListeners, CallbackFunction.onNotReady, null);
            }
        }
    }

    private void onPlatformNotReady() {
        Log.debug(TAG, "onPlatformNotReady");
        platformLifecycleExecutor.execute(new PlatformNotReadyRunnable());
    }

    /**
     * Only affects shutdowns scheduled after the call. A value of 0 posts the teardown to run as
     * soon as the handler thread is free.
     */
    @Override
    public void setTearDownDelay(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("Tear down delay value should be 0 or larger");
        }
        DELAY_SHUT_DOWN_TIME = millis;
        Log.debug(TAG, String.format("new tear down delay set to %d", millis));
    }

    /**
     * Uses a non-forced shutdown, so a listener that re-registered during the delay keeps the
     * platform running.
     */
    private class DelayShutDownRunnable implements Runnable {
        @Override
        public void run() {
            Log.debug(TAG, "running delayed shut down...");
            shutDown(false, null);
        }
    }

    /**
     * Null before the first start and after any shutdown.
     */
    public DiscoveryManagerImpl discovery() {
        return discovery;
    }

    /**
     * Null until the first start. Unlike discovery, it is kept after shutdown.
     */
    public HostingManagerImpl hosting() {
        return hosting;
    }
}
