package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

/**
 * A way of finding other devices (mDNS on inet, ...). It announces the local device and its
 * services, and reports what it finds to the DiscoveryManager that started it.
 */
public interface Explorer {
    String getExplorerIdentifier();

    /** The channels its devices are reached on. */
    String[] getAssociatedTransportIdentifiers();

    void start(DiscoveryManager manager);

    void stop(boolean sleeping);

    /** Looks for services matching filter (null: all); ends with manager.searchComplete(this). */
    void search(Description filter);

    void stopSearch();

    /** Makes the local device findable for up to maxWaitSeconds; ends with manager.discoverableComplete(this). */
    void startDiscoverable(int maxWaitSeconds);

    void stopDiscoverable();

    /** The local services changed; reset announces everything afresh. */
    void reAnnounce(boolean reset);

    void onNetworkConnected(String network);

    void onNetworkDisconnected(String network);
}
