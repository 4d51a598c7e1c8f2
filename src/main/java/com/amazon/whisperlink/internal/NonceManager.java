package com.amazon.whisperlink.internal;

import java.util.HashMap;
import java.util.Map;

/** Each device's tokens carry increasing nonces; one that is not above the last accepted is a replay. */
public class NonceManager {
    private final Map<String, Long> lastNonces = new HashMap<String, Long>();

    /** Accepts and records nonce when it is above the last one accepted from uuid. */
    public synchronized boolean acceptNonce(String uuid, long nonce) {
        Long last = lastNonces.get(uuid);
        if (last != null && nonce <= last) {
            return false;
        }
        lastNonces.put(uuid, nonce);
        return true;
    }

    public synchronized void forget(String uuid) {
        lastNonces.remove(uuid);
    }
}
