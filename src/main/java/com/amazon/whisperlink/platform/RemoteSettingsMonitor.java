package com.amazon.whisperlink.platform;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings that a remote configuration could change. Nothing here fetches remote values: a
 * requested value is the platform default, handed to the listener at once.
 */
public class RemoteSettingsMonitor {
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

    /** Hands defaultValue to listener; no value changes later, so none is heard with keepListening. */
    public void requestValue(Namespace namespace, String key, String defaultValue, Listener listener,
            boolean keepListening) {
        listener.onValueRetrieved(namespace, key, defaultValue);
    }

    public void deregisterListener(Namespace namespace, String key, Listener listener) {
    }
}
