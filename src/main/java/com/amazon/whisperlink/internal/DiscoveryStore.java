package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.PersistentDiscoveryFeature;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.platform.HashServicesProvider;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.util.EncryptionUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

/**
 * It is used to save and retrive discovered devices and services on device
 * basis. It provides method access devices and services. It also use timer to
 * purge data periodically.
 */
public class DiscoveryStore {
    private static final String TAG = "DiscoveryStore";
    private static final int DEFAULT_DEVICE_CACHE_SIZE = 300;
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms. This fits in int arithmetic before widening to long.
     */
    private static final long DEFAULT_PURGE_INTERVAL = 12 * 60 * 60 * 1000; // 12 hours

    private final long purgeInterval;

    private final Map<String, DeviceServicesRecord> deviceServicesMap;

    private Timer purgeTimer;

    public DiscoveryStore() {
        this(DEFAULT_DEVICE_CACHE_SIZE, DEFAULT_HASH_CACHE_SIZE, DEFAULT_PURGE_INTERVAL);
    }

    public DiscoveryStore(int deviceCacheSize, int maxHashCacheSize,
            long purgeInterval) {
        this.maxDeviceCacheSize = deviceCacheSize;
        this.maxHashCacheSize = maxHashCacheSize;
        this.purgeInterval = purgeInterval;
        this.deviceServicesMap = new HashMap<String, DeviceServicesRecord>(deviceCacheSize);
        // The local device's record exists from construction on; getPublicServicesOnLocalDevice
        // and the local checks in getDevice rely on finding it.
        deviceServicesMap.put(WhisperLinkUtil.getLocalDeviceUUID(),
                new DeviceServicesRecord(WhisperLinkUtil.getLocalDevice(true)));
        // Timer(String) starts a non-daemon thread, so cleanUp must cancel it before the process
        // can exit.
        purgeTimer = new Timer("Purging thread");
        purgeTimer
                .schedule(new TimerTask() {
                    @Override
                    public void run() {
                        purgeDisabledEntries();
                        // The in-memory purge takes the store lock. The database purge runs
                        // outside that lock.
                        purgeDatabase();
                    }

                }, purgeInterval, purgeInterval);
    }

    private final int maxDeviceCacheSize;
    private static final int DEFAULT_HASH_CACHE_SIZE = 2000;
    private final int maxHashCacheSize;
    /**
     * Number of leading hash characters kept by getSnapshotHash.
     */
    private static final int HASH_LENGTH = 10;

    private static final long INVALID_ID = -1;

    /**
     *
     * @param deviceUuid
     * @param services
     */
    public static void addToHashServiceMap(String deviceUuid,
            List<Description> services) {
        // Null or empty lists are never stored, so no hash for an empty service set reaches the
        // provider.
        if (services == null || services.isEmpty()) {
            Log.warning(TAG, "services is in valid, don't save to database");
            return;
        }
        String key = getSnapshotHash(services);
        if (StringUtil.isEmpty(key)) {
            Log.error(TAG, "services are not empty, but snapshot hash is empty");
        } else {
            Log.debug(
                    TAG,
                    String.format("Adding hash %s for services from device %s",
                            key, deviceUuid));
            // INVALID_ID comes back both when there is no platform manager and when there is no
            // provider.
            long res = saveHashServicesToDB(key, services);
            if (res == INVALID_ID) {
                Log.error(TAG, "Fail to save hash services pair into database");
            }
        }
    }

    /**
     * Returns all services within the authorization level of the requester
     *
     * @param services
     *            all services on this device
     * @param device
     *            the requester, for which an authorization hint might be
     *            present
     * @return exposedServices
     */
    public static List<Description> getExposedServices(
            List<Description> services, Device device) {
        // Null gives null, while any other input gives a new list. An empty input gives an empty
        // list.
        if (services == null) {
            return null;
        }
        List<Description> exposedServices = new ArrayList<Description>();
        int hintedAuthLevel = WhisperLinkUtil.getHintedAuthLevel(device);
        for (Description service : services) {
            if (WhisperLinkUtil.isServiceWithinAccessLevel(service, hintedAuthLevel)) {
                exposedServices.add(service);
            }
        }
        return exposedServices;
    }

    /**
     * @param services
     *            list of services
     * @return snapshot hash
     */
    public static String getSnapshotHash(List<Description> services) {
        // Handle empty service list
        if (services == null || services.isEmpty()) {
            return EncryptionUtil.oneWayHash("");
        }
        // Sorts the caller's list in place, so the hash does not depend on input order. The sort
        // is stable and compares only sids, so services sharing a sid keep their input order, and
        // that order still changes the toString text and thus the hash.
        Collections.sort(services, serviceComparator);
        String hash = EncryptionUtil.oneWayHash(services.toString());
        int len = hash.length();
        // Keeps at most the first HASH_LENGTH (10) characters; a shorter hash is returned whole.
        // The empty-list branch above returns its hash without this cut.
        return hash.substring(0, len > HASH_LENGTH ? HASH_LENGTH : len);
    }

    private void purgeDatabase() {
        PlatformManager pm = PlatformCoreManager.getPlatformManager();
        if (pm != null) {
            HashServicesProvider hsp = pm.getFeature(
                    PersistentDiscoveryFeature.class).getHashServicesProvider();
            if (hsp != null) {
                // Trims the persisted hash-to-services entries using maxHashCacheSize (default
                // 2000).
                hsp.countAndPurge(maxHashCacheSize);
            }
        }
    }

    /**
     * @param key
     * @param services
     * @return result of the provider, -1 if failed
     */
    private static long saveHashServicesToDB(String key,
            List<Description> services) {
        // Save hash service map to database
        long res = INVALID_ID;
        PlatformManager pm = PlatformCoreManager.getPlatformManager();
        if (pm != null) {
            HashServicesProvider hsp = pm.getFeature(
                    PersistentDiscoveryFeature.class).getHashServicesProvider();
            if (hsp != null) {
                res = hsp.addHashServices(key, services);
            } else {
                Log.debug(TAG, "hash service provider doesn't exist");
            }
        }
        return res;

    }

    public static void sortServices(List<Description> services) {
        if (services == null) {
            Log.error(TAG, "Invalid input null services, can't sort");
            return;
        }
        Collections.sort(services, serviceComparator);
    }

    /**
     * Add a new device go to local cache; update device if it already exists
     *
     * @param d
     *            explorer
     * @param device
     *            new device
     * @return if device has been added or updated
     */
    public synchronized boolean addOrUpdateDevice(Explorer d, Device device) {
        boolean result = false;
        String uuid = device.getUuid();
        DeviceServicesRecord r = deviceServicesMap.get(uuid);
        if (r == null) {
            r = new DeviceServicesRecord(device);
            deviceServicesMap.put(uuid, r);
            result = true;
        }
        // The non-short-circuit | makes updateDevice run even for a record just created, so the
        // explorer is attached to new devices too. The result is true if the record is new or the
        // update reported a change.
        return r.updateDevice(d, device) | result;
    }

    /**
     * Add a new service go to local cache; update service if it already exists
     *
     * @param s
     *            new service
     * @param device
     * @return if service has been added or updated
     */
    public synchronized boolean addOrUpdateService(Description s, Device device) {
        String uuid = device.getUuid();
        // Services without a sid are rejected. ServiceComparator would fail on a null sid, and a
        // service without one cannot be looked up by sid.
        if (StringUtil.isEmpty(s.getSid())) {
            Log.warning(TAG, "Empty service id from " + uuid + " is not supported");
            return false;
        }

        if (deviceServicesMap.containsKey(uuid)) {
            return deviceServicesMap.get(uuid).updateService(s);
        } else {
            // An unknown device gets a new record holding this device and service.
            DeviceServicesRecord r = new DeviceServicesRecord(device, s);
            deviceServicesMap.put(uuid, r);
            return true;
        }
    }

    public List<Description> addSelfToHashServiceMap() {
        Device self = WhisperLinkUtil.getLocalDevice(false);
        // The same list is hashed, stored and returned.
        List<Description> services = getPublicServicesOnLocalDevice();
        addToHashServiceMap(self.getUuid(), services);
        return services;
    }

    /**
     * Free all resources
     */
    public void cleanUp() {
        // cancel timer
        purgeTimer.cancel();
        // After this, purgeTimer is null and cleanUp must not be called again.
        purgeTimer = null;
    }

    /**
     * Remove all devices and their services
     */
    public synchronized void clear() {
        // Unlike clearExternalDevices, this also drops the local device's record.
        deviceServicesMap.clear();
    }

    /**
     * Remove all known external (to local device) providers and their services
     */
    public synchronized void clearExternalDevices() {
        String localDeviceId = WhisperLinkUtil.getLocalDeviceUUID();
        // The local record is taken out before clearing and put back after, so only external
        // entries are dropped.
        DeviceServicesRecord localDS = deviceServicesMap.remove(localDeviceId);
        deviceServicesMap.clear();
        deviceServicesMap.put(localDeviceId, localDS);
    }

    /**
     * Disable all devices/services; this is called when a explorer stops
     * working
     *
     * @param d
     *            explorer
     */
    public synchronized void disableAllDevices(Explorer d) {
        for (Entry<String, DeviceServicesRecord> cursor : deviceServicesMap
                .entrySet()) {
            DeviceServicesRecord r = cursor.getValue();
            if (r != null) {
                r.removeDevice(d);
            }
        }
    }

    /**
     * Get all device and service tuples in the local cache. Input: none Output:
     * a list of device/service entry objects
     *
     * @return list of device services
     */
    public synchronized List<DeviceServices> getAllDeviceServices() {
        List<DeviceServices> list = new ArrayList<DeviceServices>();
        Device device;
        for (Entry<String, DeviceServicesRecord> cursor : deviceServicesMap
                .entrySet()) {
            device = getEnabledDevice(cursor);
            if (device != null) {
                DeviceServicesRecord services = cursor.getValue();
                list.add(new DeviceServices(device, services.getServices()));
            }
        }
        return list;
    }

    /**
     * Get all devices and their exposed services in the local cache. Input:
     * none Output: a list of device/services objects
     *
     * @return list of device services
     */
    public synchronized List<DeviceServices> getAllExposedDeviceServices() {
        List<DeviceServices> list = new ArrayList<DeviceServices>();
        Device device;
        for (Entry<String, DeviceServicesRecord> cursor : deviceServicesMap
                .entrySet()) {
            device = getEnabledDevice(cursor);
            if (device != null) {
                DeviceServicesRecord r = cursor.getValue();
                List<Description> services = r.getServices();
                // The services are filtered by the auth level hinted for the device that owns
                // them.
                list.add(new DeviceServices(device, getExposedServices(
                        services, device)));
            }
        }
        return list;
    }

    public synchronized Device getDevice(DeviceServicesRecord r,
            String deviceId, String sid, boolean onlyAlive) {
        Device device = null;
        if (r != null && r.hasService(sid)) {
            // The local device is always taken from WhisperLinkUtil, so onlyAlive does not apply
            // to it. It is only returned if its record lists the sid.
            if (WhisperLinkUtil.isLocalDevice(deviceId)) {
                device = WhisperLinkUtil.getLocalDevice(true);
            } else {
                device = r.getDevice(onlyAlive);
            }
        }
        return device;
    }

    /**
     * Get the device with a specific available(or not) service. Input: the id
     * of the device, the specific service id Output: a device object
     *
     * @param sid
     *            - service id
     * @param onlyAlive
     *            - flag
     * @param deviceId
     *            - device id
     * @return device with the specific id and a certain service
     */
    public synchronized Device getDevice(String deviceId, String sid,
            boolean onlyAlive) {
        DeviceServicesRecord r = getDeviceServicesRecord(deviceId);
        return getDevice(r, deviceId, sid, onlyAlive);
    }

    /**
     * @param deviceId
     * @param onlyAlive
     * @return device
     */
    public synchronized Device getDevice(String deviceId, boolean onlyAlive) {
        if (StringUtil.isEmpty(deviceId)) {
            return null;
        }
        // Checked before the map lookup, so the local device is returned even when onlyAlive is
        // set.
        if (deviceId.equals(WhisperLinkUtil.getLocalDeviceUUID())) {
            return WhisperLinkUtil.getLocalDevice(true);
        }
        DeviceServicesRecord r = getDeviceServicesRecord(deviceId);
        if (r == null) {
            return null;
        } else if (onlyAlive && !r.isEnabled()) {
            return null;
        }
        return r.getDevice(onlyAlive);
    }

    public synchronized Device getDevice(Entry<String, DeviceServicesRecord> cursor,
            boolean onlyAlive) {
        if (cursor == null) {
            return null;
        }
        String deviceId = cursor.getKey();
        DeviceServicesRecord r = cursor.getValue();
        if (StringUtil.isEmpty(deviceId) || r == null) {
            return null;
        }
        // The local device is returned whatever onlyAlive is. Other devices need an enabled record
        // when onlyAlive is set.
        if (WhisperLinkUtil.getLocalDeviceUUID().equals(deviceId)) {
            return WhisperLinkUtil.getLocalDevice(true);
        } else if (!onlyAlive || r.isEnabled()) {
            return r.getDevice(onlyAlive);
        }
        return null;
    }

    public synchronized DeviceServicesRecord getDeviceServicesRecord(
            String deviceId) {
        return deviceServicesMap.get(deviceId);
    }

    /**
     * Get alive devices that provide a specific service; this is named after
     * "find some" operator Input: the service id. Output: a list of device
     * objects.
     *
     * @param sid
     *            service id
     * @return the devices providing the service sid
     */
    public synchronized List<Device> getDevices(String sid) {
        return getDevices(sid, true);
    }

    /**
     * Get devices that provide a specific service; this is named after
     * "find some" operator Input: the service id. Output: a list of device
     * objects.
     *
     * @param sid
     *            service id
     * @param onlyAlive
     * @return the devices providing the service sid
     */
    public synchronized List<Device> getDevices(String sid, boolean onlyAlive) {
        Device device;
        List<Device> devices = new ArrayList<Device>();
        for (Entry<String, DeviceServicesRecord> cursor : deviceServicesMap
                .entrySet()) {
            DeviceServicesRecord r = cursor.getValue();
            device = getDevice(r, cursor.getKey(), sid, onlyAlive);
            if (device != null) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * Get all devices, or only the alive ones Input: none Output: a list of
     * device objects
     *
     * @param onlyAlive
     * @return all devices
     */
    public synchronized List<Device> getDevices(boolean onlyAlive) {
        List<Device> list = new ArrayList<Device>(deviceServicesMap.size());
        for (Entry<String, DeviceServicesRecord> cursor : deviceServicesMap
                .entrySet()) {
            Device d = getDevice(cursor, onlyAlive);
            if (d != null) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * Get devices that have a certain service, as that is exposed to them
     *
     * @param sid
     *            - the certain service
     * @param onlyAlive
     *            - if a device is alive
     * @return devices that have the service exposed to them
     */
    public synchronized List<Device> getDevicesWithExposedService(String sid, boolean onlyAlive) {
        List<Device> deviceList = new ArrayList<Device>();
        for (Entry<String, DeviceServicesRecord> cursor : deviceServicesMap
                .entrySet()) {
            DeviceServicesRecord record = cursor.getValue();
            Device device = record != null ? record.getDevice(onlyAlive) : null;
            if (device == null) {
                continue;
            }
            // An empty sid means any device with a device entry matching onlyAlive, with no
            // service or access check.
            if (StringUtil.isEmpty(sid)) {
                deviceList.add(device);
                continue;
            }
            Description s = record.getService(onlyAlive, sid);
            // Each device's own hinted auth level decides whether the service counts as exposed to
            // it.
            if (s != null && WhisperLinkUtil.isServiceWithinAccessLevel(s,
                    WhisperLinkUtil.getHintedAuthLevel(device))) {
                deviceList.add(device);
            }
        }
        return deviceList;
    }

    /**
     * Get disabled versions of disabled devices
     *
     * @param deviceId
     * @return disabled device with Id
     */
    public synchronized Device getDisabledDevice(String deviceId) {
        if (StringUtil.isEmpty(deviceId)) {
            return null;
        }
        DeviceServicesRecord r = getDeviceServicesRecord(deviceId);
        // Null for an empty id or an unknown device.
        return r != null ? r.getDisabledDevice() : null;
    }

    /**
     * @param cursor
     * @return device
     */
    public synchronized Device getEnabledDevice(Entry<String, DeviceServicesRecord> cursor) {
        return getDevice(cursor, true);
    }

    /**
     * Get a service of an enabled device. Input: the id of the device and the
     * service id Output: a service description.
     *
     * @param deviceId - id of device
     * @param sid - service id
     * @return the service with the sid, or null if the device is not enabled
     */
    public synchronized Description getEnabledService(String deviceId, String sid) {
        Description ret = null;
        DeviceServicesRecord r = getDeviceServicesRecord(deviceId);
        // Returns null for a disabled device even when its record still holds the service.
        if (r != null && r.isEnabled()) {
            ret = r.getService(sid);
        }
        return ret;
    }

    /**
     * @return snapshot hash
     */
    public synchronized String getLocalSnapshotHash() {
        return getSnapshotHash(getPublicServicesOnLocalDevice());
    }

    /**
     * @return list of public services
     */
    public synchronized List<Description> getPublicServicesOnLocalDevice() {
        DeviceServicesRecord r = getDeviceServicesRecord(WhisperLinkUtil.getLocalDeviceUUID());
        // Needs the local record added in the constructor to be present.
        return r.getPublicServices(true);
    }

    /**
     * Get all services provided by a device; Input: the id of the device.
     * Output: a list of services.
     *
     * @param deviceId - id of device
     * @return list of service Descriptions
     */
    public synchronized List<Description> getServices(String deviceId) {
        DeviceServicesRecord r = getDeviceServicesRecord(deviceId);
        // Returns an empty list, not null, for an unknown device.
        return r != null ? r.getServices() : Collections.<Description> emptyList();
    }

    /**
     * @param serviceHash
     * @return list of Description
     */
    public List<Description> getServicesByHash(String serviceHash) {
        // Returns an empty list, never null, for an empty hash, a missing manager or provider, or
        // a provider null result.
        if (StringUtil.isEmpty(serviceHash)) {
            return Collections.emptyList();
        }
        PlatformManager pm = PlatformCoreManager.getPlatformManager();
        if (pm != null) {
            HashServicesProvider hsp = pm.getFeature(
                    PersistentDiscoveryFeature.class).getHashServicesProvider();
            if (hsp != null) {
                List<Description> ds = hsp.getServicesByHash(serviceHash);
                if (ds != null) {
                    return ds;
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * @param serviceHash
     *            hash
     * @return true if has hash
     */
    public boolean hasHash(String serviceHash) {

        PlatformManager pm = PlatformCoreManager.getPlatformManager();
        if (pm != null) {
            HashServicesProvider hsp = pm.getFeature(
                    PersistentDiscoveryFeature.class).getHashServicesProvider();
            if (hsp != null) {
                // Returns false when there is no provider, which cannot be told apart from an
                // unknown hash.
                return hsp.hasHash(serviceHash);
            } else {
                Log.debug(TAG, "hash service provider doesn't exist");
            }
        }
        return false;
    }

    // Purge timer task
    public synchronized void purgeDisabledEntries() {
        // Purge the disabled
        if (deviceServicesMap.size() > maxDeviceCacheSize) {
            // purge
            Iterator<Entry<String, DeviceServicesRecord>> itr = deviceServicesMap
                    .entrySet().iterator();
            while (itr.hasNext()) {
                DeviceServicesRecord r = itr.next().getValue();
                // Only purge devices that are disabled
                if (r != null && !r.isEnabled()) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the map.
                    itr.remove();
                }
            }
        }
    }

    /**
     * remove a device Input: deviceId Output:
     *
     * @param d
     *            explorer
     * @param device
     * @return true if removed
     */
    public synchronized boolean removeDevice(Explorer d, Device device) {
        String deviceId = device.getUuid();
        if (deviceServicesMap.containsKey(deviceId)) {
            // Only this explorer is detached. The record stays in the map until a purge drops it
            // as disabled.
            return deviceServicesMap.get(deviceId).removeDevice(d);
        }
        return false;
    }

    /**
     * Remove a service Input: device_id, service_id Output: no
     *
     * @param deviceId
     *            - device id
     * @param sid
     *            - service id
     * @return true if removed
     */
    public synchronized boolean removeService(String deviceId, String sid) {
        DeviceServicesRecord r = getDeviceServicesRecord(deviceId);
        return r != null && r.removeService(sid);
    }

    /**
     * A comparator that compares services
     */
    private static ServiceComparator serviceComparator = new ServiceComparator();

    /**
     * A comparator that compares services by service ids.
     *
     */
    public static class ServiceComparator implements Comparator<Description> {

        @Override
        public int compare(Description sc1, Description sc2) {
            // Orders by sid only. Both sids must be non-null.
            return sc1.getSid().compareTo(sc2.getSid());
        }
    }
}
