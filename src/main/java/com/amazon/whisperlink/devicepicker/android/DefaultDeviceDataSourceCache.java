package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class keeps a cache of the {@link DefaultDeviceDataSource} objects and returns the one
 * based upon the service IDs.
 */
public class DefaultDeviceDataSourceCache {

    private static final String TAG = "DefaultDeviceDataSourceCache";

    @Concurrency.GuardedBy("dataSourceMap")
    private static Map<List<String>, DataSourceEntry> dataSourceMap =
        new HashMap<List<String>, DataSourceEntry>();

    /**
     * Get a DefaultDeviceDataSource instance based upon the service IDs provided.
     *
     * @param serviceIds The service IDs to reference the data source by.
     * @return the device data source object that corresponds to serviceIds
     */
    public static DefaultDeviceDataSource getDataSource(List<String> serviceIds) {
        // An empty list is stored as null, so [] and null share one data source. getServiceIds
        // then returns null for it, which matches the key on removal.
        if (serviceIds != null && serviceIds.isEmpty()) {
            serviceIds = null;
        }

        synchronized (dataSourceMap) {
            Log.debug(TAG, "getDataSource: dataSourceMap instance:" + dataSourceMap);
            DataSourceEntry entry = dataSourceMap.get(serviceIds);
            if (entry == null) {
                Log.debug(TAG, "getDataSource: creating new data source:" + serviceIds);
                entry = new DataSourceEntry(serviceIds);
                dataSourceMap.put(serviceIds, entry);
            }
            // Every getDataSource, including the one that creates the entry, must be matched by
            // one removeDataSource.
            entry.incrementRefCount();
            return entry.defaultDeviceDataSource;
        }
    }

    /**
     * Remove a current devicedatasource instance by passing in the device datasource instance.
     *
     * @param defaultDeviceDataSource {@link DefaultDeviceDataSource} to remove from the cache
     */
    public static void removeDataSource(DefaultDeviceDataSource defaultDeviceDataSource) {

        if (defaultDeviceDataSource == null) {
            return;
        }
        List<String> serviceIds = defaultDeviceDataSource.getServiceIds();

        synchronized (dataSourceMap) {
            DataSourceEntry entry = dataSourceMap.get(serviceIds);
            // A source not in the cache, or one already removed, is ignored.
            if (entry == null) {
                return;
            }
            entry.decrementRefCount();
            // The entry leaves the map before teardown, so the next getDataSource builds a fresh
            // instance.
            if (!entry.isInUse()) {
                dataSourceMap.remove(serviceIds);
                entry.tearDownDataSource();
            }
            Log.debug(TAG, "removeDataSource: after remove dataSourceMap instance:"
                + dataSourceMap);
        }
    }

    private static class DataSourceEntry {
        private DefaultDeviceDataSource defaultDeviceDataSource = null;
        private int refCount = 0;

        private DataSourceEntry(List<String> serviceIds) {
            defaultDeviceDataSource = new DefaultDeviceDataSource(serviceIds);
        }

        private synchronized void decrementRefCount() {
            refCount--;
            Log.debug(TAG, "decrementRefCount: sid "
                + defaultDeviceDataSource.getServiceIds() + " new refCount " + refCount);
        }

        private synchronized void incrementRefCount() {
            refCount++;
            Log.debug(TAG, "incrementRefCount: sid "
                + defaultDeviceDataSource.getServiceIds() + " new refCount " + refCount);
        }

        private synchronized boolean isInUse() {
            return refCount > 0;
        }

        private void tearDownDataSource() {
            // Runs on a worker so the caller, still holding the dataSourceMap lock, does not wait
            // for the executor shutdown.
            ThreadUtils.runInWorker(new Runnable() {
                @Override
                public void run() {
                    defaultDeviceDataSource.tearDown();
                }
            });
        }
    }
}
