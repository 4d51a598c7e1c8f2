/*
 * Receives each device and service an explorer finds or loses, the end of each search and
 * discoverable period, and network changes; it also hands the manager the DiscoveryStore and
 * pending service updates it works on.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

/** Told by the DiscoveryManager of what the explorers find; the registrar is one. */
public interface DescriptionProvider {
    boolean deviceFound(Explorer explorer, Device device);

    void deviceLost(Explorer explorer, Device device);

    void serviceFound(Explorer explorer, Description service, Device device);

    void serviceLost(Explorer explorer, Description service, Device device);

    void discoverableComplete(Explorer explorer);

    void searchComplete(Explorer explorer);

    DiscoveryStore getDiscoveryStore();

    CachedServiceUpdates getCachedServiceUpdates();

    void onNetworkConnected(String network);

    void onNetworkDisconnected(String network);
}
