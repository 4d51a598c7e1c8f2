/*
 * Keeps, per callback interface class, an ordered set of DeviceCallback listeners guarded by this
 * object's lock, and delivers calls to them. invokeCallback copies the set for the given class,
 * then for each listener builds a Connection from the client factory and connects it with the
 * handler, on the executor given to setExecutor or inline on the caller's thread when none is set.
 * register publishes getDescription() with the registrar on the given channels.
 */
package com.amazon.whisperlink.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.transport.TTransportException;

import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/**
 * Base of hosted services: registers itself, keeps the listeners that registered per callback
 * interface, and calls them on its executor.
 */
public abstract class DefaultService implements WPService {
    private static final String TAG = "DefaultService";

    /** Runs callback calls; WPServer and DefaultAndroidWhisperPlayService are ones. */
    public interface ThreadExecutor {
        void execute(Runnable runnable) throws TTransportException;

        void shutdown();
    }

    /**
     * LinkedHashSet keeps listeners in the order added and ignores an equal callback added twice;
     * a set stays in the map once made, even after it empties.
     */
    private final Map<Class<?>, Set<DeviceCallback>> listeners = new HashMap<Class<?>, Set<DeviceCallback>>();
    private ThreadExecutor executor;

    public void setExecutor(ThreadExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void register(Registrar.Iface registrar, List<String> channels) throws TException {
        registrar.registerService(getDescription(), channels);
    }

    /** The callback interfaces whose listeners this service keeps. */
    protected Class<?>[] getCallbackInterfaces() {
        // None by default; a subclass returns its own.
        return new Class<?>[0];
    }

    protected synchronized void addListener(Class<?> listenerClass, DeviceCallback callback) {
        // A null class or callback is dropped without notice.
        if (listenerClass == null || callback == null) {
            return;
        }
        Set<DeviceCallback> set = listeners.get(listenerClass);
        if (set == null) {
            set = new LinkedHashSet<DeviceCallback>();
            listeners.put(listenerClass, set);
        }
        set.add(callback);
    }

    protected synchronized void removeListener(Class<?> listenerClass, DeviceCallback callback) {
        Set<DeviceCallback> set = listeners.get(listenerClass);
        if (set != null) {
            set.remove(callback);
        }
    }

    /** Drops every listener whose callback service belongs to the app appId. */
    protected synchronized void removeListeners(String appId) {
        for (Set<DeviceCallback> set : listeners.values()) {
            // Matches are gathered first and removed after the loop, because removing from the set
            // while iterating it would throw ConcurrentModificationException.
            List<DeviceCallback> gone = new ArrayList<DeviceCallback>();
            for (DeviceCallback callback : set) {
                if (callback.callbackService != null
                        && appId.equals(WhisperLinkUtil.extractPackageName(callback.callbackService.sid))) {
                    gone.add(callback);
                }
            }
            set.removeAll(gone);
        }
    }

    protected synchronized Set<DeviceCallback> getListeners(Class<?> listenerClass) {
        Set<DeviceCallback> set = listeners.get(listenerClass);
        // Returns a copy, so callers can iterate outside the lock while others add or remove; an
        // unknown class gives an empty set, never null.
        return set == null ? new LinkedHashSet<DeviceCallback>() : new LinkedHashSet<DeviceCallback>(set);
    }

    /**
     * Connects to every listener of listenerClass and hands its client to handler, on the
     * executor when there is one. A listener that cannot be reached is reported to handler.
     */
    protected <N, T extends TServiceClient> void invokeCallback(Class<?> listenerClass,
            final TServiceClientFactory<T> factory, final Connection.ConnectCompleteHandler<N> handler) {
        for (final DeviceCallback callback : getListeners(listenerClass)) {
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    Connection<N, T> connection = new Connection<N, T>(callback, factory);
                    try {
                        // Errors from connect are logged, not rethrown, so one failing listener
                        // does not stop the others, and finally closes the connection in every
                        // case.
                        connection.connect(handler);
                    } catch (TException e) {
                        Log.warning(TAG, "Callback to " + WhisperLinkUtil.getFormattedDeviceCallback(callback) + " failed", e);
                    } finally {
                        connection.close();
                    }
                }
            };
            try {
                // Without an executor, listeners are called one after another on this thread and
                // invokeCallback returns only after all of them; if execute throws, only that
                // listener is skipped.
                if (executor != null) {
                    executor.execute(call);
                } else {
                    call.run();
                }
            } catch (TTransportException e) {
                Log.warning(TAG, "No thread for a callback", e);
            }
        }
    }
}
