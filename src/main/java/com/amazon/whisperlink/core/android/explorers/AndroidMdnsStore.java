/*
 * Keeps discovered mDNS records in a map keyed by each record's avahi service name as it was when
 * the record was stored. Every operation is synchronized on the store. Records can be found by
 * that name or by their sid and uuid pair, and replaced.
 */
package com.amazon.whisperlink.core.android.explorers;

import com.amazon.whisperlink.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AndroidMdnsStore {

    private Map<String, AndroidMdnsRecord> mServiceDeviceMap = new HashMap<String, AndroidMdnsRecord>();
    
    public synchronized void addRecord(AndroidMdnsRecord record) {
        // A record with the same name replaces the earlier one. If a stored record's name is later
        // changed, the map still holds it under the old key.
        mServiceDeviceMap.put(record.getAvahiServiceName(), record);
    }

    public synchronized void clear() {
        mServiceDeviceMap.clear();
    }

    public synchronized boolean containsService(String avahiServiceName) {
        return mServiceDeviceMap.containsKey(avahiServiceName);
    }

    public synchronized AndroidMdnsRecord getMatchingRecord(AndroidMdnsRecord record) {
        if (record == null) {
            return null;
        }
        return getRecordByUuid(record.getSid(), record.getUuid());
    }

    public synchronized AndroidMdnsRecord getRecord(String serviceName) {
        return mServiceDeviceMap.get(serviceName);
    }

    public synchronized AndroidMdnsRecord getRecordByUuid(String sid, String uuid) {
        if (StringUtil.isEmpty(uuid) || StringUtil.isEmpty(sid)) {
            return null;
        }

        // Linear scan over all records; if several share the sid and uuid, the one returned
        // depends on HashMap iteration order.
        Collection<AndroidMdnsRecord> records = mServiceDeviceMap.values();
        for (AndroidMdnsRecord record : records) {
            if (uuid.equals(record.getUuid()) && sid.equals(record.getSid())) {
                return record;
            }
        }
        return null;
    }

    public synchronized AndroidMdnsRecord removeRecord(String hostName) {
        return mServiceDeviceMap.remove(hostName);
    }

    public synchronized void updateMatchingRecord(AndroidMdnsRecord oldRecord, AndroidMdnsRecord newRecord) {
        // Remove runs before put, so when both records have the same name the new record stays.
        // oldRecord must not be null.
        mServiceDeviceMap.remove(oldRecord.getAvahiServiceName());
        mServiceDeviceMap.put(newRecord.getAvahiServiceName(), newRecord);
    }
}
