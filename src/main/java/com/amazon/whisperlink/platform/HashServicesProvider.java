package com.amazon.whisperlink.platform;

import java.util.List;

import com.amazon.whisperlink.service.Description;

/** The services seen under each services hash. */
public interface HashServicesProvider {
    /** Returns the entry's row, or -1 when it could not be kept. */
    long addHashServices(String hash, List<Description> services);

    List<Description> getServicesByHash(String hash);

    boolean hasHash(String hash);

    /** Drops the oldest entries beyond maxEntries. */
    void countAndPurge(int maxEntries);
}
