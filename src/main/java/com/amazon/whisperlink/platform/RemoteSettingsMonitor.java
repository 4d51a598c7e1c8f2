package com.amazon.whisperlink.platform;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings that a remote configuration could change. Nothing here fetches remote values: a
 * requested value is the platform default, handed to the listener at once, until setValue
 * changes it.
 */
public class RemoteSettingsMonitor {
    private final Map<String, String> values = new ConcurrentHashMap<String, String>();
    private final Map<String, Listener> listeners = new ConcurrentHashMap<String, Listener>();

    public enum Namespace {
        AppLocal
    }

    public interface Listener {
        void onValueRetrieved(Namespace namespace, String key, String serializedValue);
    }

    /** A comma-separated list of service ids; blanks are dropped. */
    public Set<String> parseConnectionPolicyOnePerRemoteDevice(String serialized) {
        Set<String> sids = new HashSet<String>();
        for (String sid : serialized.split(",")) {
            if (sid.trim().length() > 0) {
                sids.add(sid.trim());
            }
        }
        return sids;
    }

    public String getPlatformSpecificDefault(Namespace namespace, String key) {
        return "";
    }

    /** Hands the current value (or defaultValue) to listener; with keepListening it also hears later changes. */
    public void requestValue(Namespace namespace, String key, String defaultValue, Listener listener,
            boolean keepListening) {
        if (keepListening) {
            listeners.put(namespace + "/" + key, listener);
        }
        String value = values.get(namespace + "/" + key);
        listener.onValueRetrieved(namespace, key, value != null ? value : defaultValue);
    }

    public void deregisterListener(Namespace namespace, String key, Listener listener) {
        listeners.remove(namespace + "/" + key, listener);
    }

    public void setValue(Namespace namespace, String key, String value) {
        values.put(namespace + "/" + key, value);
        Listener listener = listeners.get(namespace + "/" + key);
        if (listener != null) {
            listener.onValueRetrieved(namespace, key, value);
        }
    }
}
