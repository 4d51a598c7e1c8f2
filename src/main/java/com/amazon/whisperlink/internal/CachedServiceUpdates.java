package com.amazon.whisperlink.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.amazon.whisperlink.service.Description;

/**
 * Local service changes not yet announced by the explorers. An add returns true when it makes an
 * announcement due, that is when the explorers run and the queue was empty before; the
 * announcement clears it. While they are stopped nothing is due (the platform's own system
 * services register then): they announce all local services when they start.
 */
public class CachedServiceUpdates {
    private final Map<String, Description> added = new LinkedHashMap<String, Description>();
    private final List<String> removed = new ArrayList<String>();
    private boolean announcing;

    /** The explorers start or stop; either way nothing is left to announce. */
    public synchronized void setAnnouncing(boolean announcing) {
        this.announcing = announcing;
        clear();
    }

    public synchronized boolean addAddedService(Description service) {
        boolean due = announcing && isEmpty();
        removed.remove(service.getSid());
        added.put(service.getSid(), service);
        return due;
    }

    public synchronized boolean addAddedServices(List<Description> services) {
        boolean due = announcing && isEmpty();
        for (Description service : services) {
            removed.remove(service.getSid());
            added.put(service.getSid(), service);
        }
        return due && !services.isEmpty();
    }

    public synchronized boolean addRemovedServices(List<String> sids) {
        boolean due = announcing && isEmpty();
        for (String sid : sids) {
            added.remove(sid);
            if (!removed.contains(sid)) {
                removed.add(sid);
            }
        }
        return due && !sids.isEmpty();
    }

    public synchronized void clear() {
        added.clear();
        removed.clear();
    }

    private boolean isEmpty() {
        return added.isEmpty() && removed.isEmpty();
    }
}
