/*
 * Keeps, for each callback interface named at construction, the listeners registered for it, and
 * one Thrift connection per device-and-callback-service key, shared by every listener with that
 * key. Adding a listener registers it and creates a connection entry only for a key not yet seen.
 * Removing a listener drops it from every interface and closes its key's connection.
 * invokeCachedCallbackForDevice looks the connection up under the cache's lock, then calls the
 * handler holding only that connection's lock, so a slow listener does not block registrations or
 * calls to other keys.
 */
package com.amazon.whisperlink.internal;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;

import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/**
 * The listeners registered per callback interface, each with the connection to it, kept open
 * between calls and opened again when a call fails.
 */
public class CallbackConnectionCache {
    private static final String TAG = "CallbackConnectionCache";
    /**
     * The interfaces are fixed by the constructor; one not given there has no set, and adding a
     * listener for it fails.
     */
    private final Map<Class<?>, Set<DeviceCallback>> listeners = new HashMap<Class<?>, Set<DeviceCallback>>();
    /**
     * Keyed by key(callback) and kept in insertion order, so clear closes connections in the order
     * they were added.
     */
    private final Map<String, Connection<?, ?>> connections = new LinkedHashMap<String, Connection<?, ?>>();

    public CallbackConnectionCache(Class<?>[] callbackInterfaces) {
        for (Class<?> listenerClass : callbackInterfaces) {
            listeners.put(listenerClass, new LinkedHashSet<DeviceCallback>());
        }
    }

    /** The device and callback service of a callback, which tell it apart from another device's. */
    static String key(DeviceCallback callback) {
        // A callback without a device gets an empty uuid, so its key starts with the slash;
        // addCallbackConnection rejects such callbacks, while removal checks only the callback
        // service.
        String uuid = callback.getDevice() == null ? "" : callback.getDevice().getUuid();
        return uuid + "/" + callback.getCallbackService().getSid();
    }

    public synchronized Set<DeviceCallback> getDeviceCallbacks(Class<?> listenerClass) {
        Set<DeviceCallback> set = listeners.get(listenerClass);
        // Returns a copy, so callers can iterate and call out without the lock while others
        // register or remove; an unknown interface yields an empty set.
        return set == null ? new LinkedHashSet<DeviceCallback>() : new LinkedHashSet<DeviceCallback>(set);
    }

    public synchronized <N, T extends TServiceClient> void addCallbackConnection(DeviceCallback callback,
            TServiceClientFactory<T> factory, Class<?> listenerClass) {
        if (callback == null || callback.getCallbackService() == null || callback.getDevice() == null) {
            throw new IllegalArgumentException("A callback needs a device and a callback service");
        }
        Set<DeviceCallback> set = listeners.get(listenerClass);
        if (set == null) {
            throw new IllegalArgumentException("Not a callback interface: " + listenerClass);
        }
        set.add(callback);
        // A second listener with the same device and callback service reuses the existing
        // connection, and the factory passed in that call is not used.
        if (!connections.containsKey(key(callback))) {
            connections.put(key(callback), new Connection<N, T>(callback, factory));
        }
    }

    public synchronized void removeCallbackConnection(DeviceCallback callback) {
        if (callback == null || callback.getCallbackService() == null) {
            throw new IllegalArgumentException("No callback to remove");
        }
        for (Set<DeviceCallback> set : listeners.values()) {
            // The listener is dropped from every interface's set, because the caller does not say
            // which one it was added under.
            set.remove(callback);
        }
        // Connections are per key, so any listener still registered under the same key afterward
        // finds no connection, and invokeCachedCallbackForDevice only logs a warning for it.
        Connection<?, ?> connection = connections.remove(key(callback));
        if (connection != null) {
            connection.close();
        }
    }

    /** Drops the callbacks of the app appId. */
    public synchronized void removeDeviceCallbacksByApp(String appId) {
        for (Set<DeviceCallback> set : listeners.values()) {
            // Iterates a copy because removeCallbackConnection removes from this same set; the
            // lock is reentrant, so the nested synchronized call proceeds.
            for (DeviceCallback callback : new LinkedHashSet<DeviceCallback>(set)) {
                // Matches on the package name extracted from the callback service id, not on the
                // device.
                if (appId.equals(WhisperLinkUtil.extractPackageName(callback.getCallbackService().getSid()))) {
                    removeCallbackConnection(callback);
                }
            }
        }
    }

    /** Calls handler with the listener's client; a failed call closes the connection and the next one reconnects. */
    @SuppressWarnings("unchecked")
    public <N> void invokeCachedCallbackForDevice(DeviceCallback callback, Connection.ConnectCompleteHandler<N> handler) {
        Connection<N, ?> connection;
        synchronized (this) {
            connection = (Connection<N, ?>) connections.get(key(callback));
        }
        if (connection == null) {
            Log.warning(TAG, "No connection for callback " + WhisperLinkUtil.getFormattedDeviceCallback(callback));
            return;
        }
        // Calls over one connection run one at a time.
        synchronized (connection) {
            try {
                // A TException from connecting or from the handler's own call both land in the
                // catch below.
                handler.connectSuccess(connection.connect());
            } catch (TException e) {
                Log.warning(TAG, "Callback to " + WhisperLinkUtil.getFormattedDeviceCallback(callback) + " failed", e);
                connection.close();
                // The handler gets the transport error type for a TTransportException, otherwise
                // -1.
                handler.connectFail(e instanceof org.apache.thrift.transport.TTransportException
                        ? ((org.apache.thrift.transport.TTransportException) e).getType() : -1);
            }
        }
    }

    public synchronized void clear() {
        for (Connection<?, ?> connection : connections.values()) {
            connection.close();
        }
        connections.clear();
        // The sets are emptied but their interfaces stay, so listeners can register again after
        // clear.
        for (Set<DeviceCallback> set : listeners.values()) {
            set.clear();
        }
    }
}
