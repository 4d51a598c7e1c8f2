package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.platform.HashServicesProvider;
import com.amazon.whisperlink.platform.PlatformFeature;

/** Keeps the services seen under each services hash, so a known hash needs no new discovery. */
public interface PersistentDiscoveryFeature extends PlatformFeature {
    /** Null where nothing is kept. */
    HashServicesProvider getHashServicesProvider();
}
