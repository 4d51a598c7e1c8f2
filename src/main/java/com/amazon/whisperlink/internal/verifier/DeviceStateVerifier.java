/*
 * Start, stop and drop pending work, all or for one channel.
 */
package com.amazon.whisperlink.internal.verifier;

public interface DeviceStateVerifier {
    void clear();

    void clear(String channel);

    void start();

    void stop();
}
