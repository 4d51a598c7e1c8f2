/*
 * Keeps a live map from device UUID to the service id each device was matched on. The map is
 * seeded by a registrar query and then kept current by the service added and removed callbacks.
 * setUp, tearDown and each full fill run as tasks on a one-worker executor, so they happen in the
 * order they were queued. A full fill replaces the map under the object lock and then sends
 * observers a single update. The service callbacks edit the same map and send per-device added or
 * removed notices. A registrar device is kept only if one of its routes uses a supported transport
 * whose external channel reports ready.
 */
package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.TransportUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.thrift.TException;

/**
 * This class implements the default processing of {@link DeviceDataSource}. It
 * fills out the initial set {@link DeviceDataSource#getDevices} by processing
 * response from {@link Registrar#getKnownDevices} call. After the set is setup,
 * it will listen for service and device changes and update its own set to
 * reflect those changes.
 */
public class DefaultDeviceDataSource implements DeviceDataSource {

    private static final String TAG = "DefaultDeviceDataSource";

    /**
     * With one worker, setUp, tearDown and the queued fill tasks run one at a time, in submission
     * order.
     */
    private static final int NUMBER_OF_THREADS = 1;

    /**
     * Both this and TOTAL_TIMEOUT are handed to the executor's shutDown in tearDown.
     */
    private static final long TIMEOUT_BEFORE_FORCE = 2000; // milliseconds

    private static final long TOTAL_TIMEOUT = 5000; // milliseconds

    /**
     * Value stored for devices added without a service filter, and for the forced local device.
     * ConcurrentHashMap rejects null values, so this marker is used instead, and
     * getDevicePrimarySid maps it back to null.
     */
    private static final String NULL_SID = "";

    /**
     * A null or empty list means no filtering, so every known device is taken.
     */
    private final List<String> filterSids;

    private final List<DeviceDataSourceObserver> observerList;

    // Maps a device UUID to the service id it was matched on.
    private final Map<String, String> deviceToSidMap;

    /**
     * Transport ids that a device route must use. The defaults are inet and cloud, and
     * setTransports replaces them.
     */
    private final Set<String> supportedTransports;

    /**
     * Created on the first setUp and reused by later setUp calls.
     */
    private WPServer mCallbackHandler;

    private RegistrarCB mRegistrarCB;

    private boolean showLocalDevice;

    /**
     * Set by the setUp task and cleared by the tearDown task. refreshDeviceDataList reads it to
     * choose between filling now and deferring the fill.
     */
    private volatile boolean isWhisperPlayReady;

    /**
     * Starts true so that the first setUp performs the initial fill.
     */
    private volatile boolean isFillDataListRequired;

    private final TaskExecutor singleThreadedExecutor = new TaskExecutor(TAG);

    /**
     * Unsupported; use DefaultDeviceDataSourceCache.getDataSource instead.
     */
    @Deprecated
    public DefaultDeviceDataSource() {
        throw new UnsupportedOperationException("Please use DefaultDeviceDataSourceCache.getDataSource to get DefaultDeviceDataSource instance.");
    }

    /**
     * Creates a data source limited to devices providing one of the given
     * service ids.
     * 
     * @param filterSids the list of service ids
     */
    protected DefaultDeviceDataSource(List<String> filterSids) {
        // Request 1 thread.
        singleThreadedExecutor.initialize(NUMBER_OF_THREADS);
        this.filterSids = filterSids;
        this.observerList = new CopyOnWriteArrayList<DeviceDataSourceObserver>();
        this.deviceToSidMap = new ConcurrentHashMap<String, String>();
        this.supportedTransports = new HashSet<String>();

        setUpDefaultTransports();
        isWhisperPlayReady = false;
        isFillDataListRequired = true;
    }

    /**
     * This method populates the data list of devices.
     */
    private void fillDataList() {
        // The fill, the observer update and the connectivity check run on the executor thread, so
        // they stay ordered with the setUp and tearDown tasks.
        singleThreadedExecutor.execute(new Runnable() {

            @Override
            public void run() {
                fillDeviceList(filterSids);
                notifyChanged();
                WhisperLinkUtil.verifyConnectivity(getDevices());
            }
        });
    }

    /**
     * Replaces the whole map with the registrar's answer. When showLocalDevice is set, the local
     * device is added under NULL_SID even if the registrar did not return it, and no transport
     * check is applied to it.
     */
    private void fillDeviceList(List<String> filterSids) {
        Log.debug(TAG, "fillDeviceList");
        Map<String, String> deviceToSids = getDeviceToServiceMapFromRegistrar(filterSids);
        // A null result means the registrar call threw a TException.
        if (deviceToSids == null) {
            // The registrar query failed; keep the current list.
            return;
        }

        // Locked on this so that clear and putAll cannot interleave with serviceAdded or
        // serviceRemoved, which lock the same object.
        synchronized (this) {
            deviceToSidMap.clear();
            deviceToSidMap.putAll(deviceToSids);

            if (showLocalDevice && !deviceToSidMap.containsKey(WhisperLinkUtil.getLocalDeviceUUID())) {
                deviceToSidMap.put(WhisperLinkUtil.getLocalDeviceUUID(), NULL_SID);
            }
        }
        Log.debug(TAG, "Devices running, count=" + deviceToSidMap.size());
    }

    /**
     * With filters, it makes one registrar query per sid. Because shallAddDevice rejects UUIDs
     * already present, the first matching sid in list order wins. For example, with filters [a, b]
     * and a device offering both, the device maps to a. Returns null on TException, and the
     * connection is closed in every case.
     */
    private Map<String, String> getDeviceToServiceMapFromRegistrar(List<String> filterSids) {
        Map<String, String> deviceToSids = new HashMap<String, String>();
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        List<Device> knownDevices;
        try {
            conn = WhisperLinkUtil.getRegistrarConnection();

            if (filterSids != null && !filterSids.isEmpty()) {
                for (String sid : filterSids) {
                    knownDevices = conn.getClient().getKnownDevices(new SimpleFilter.ServiceIdFilter(sid));
                    for (Device device : knownDevices) {
                        // The local device is never listed for the amzn.wcast service.
                        if (isLocalWhisperCastService(sid, device)) {
                            continue;
                        }
                        if (shallAddDevice(deviceToSids, device)) {
                            deviceToSids.put(device.getUuid(), sid);
                        }
                    }
                }
            } else {
                // A null filter asks the registrar for every known device.
                knownDevices = conn.getClient().getKnownDevices(null);
                for (Device d : knownDevices) {
                    if (shallAddDevice(deviceToSids, d)) {
                        deviceToSids.put(d.getUuid(), NULL_SID);
                    }
                }
            }
        } catch (TException e) {
            Log.error(TAG, "Exception when filling device list:", e);
            deviceToSids = null;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        return deviceToSids;
    }

    /**
     * UUIDs that WhisperLinkUtil.getDevice no longer resolves are dropped, so the result can be
     * smaller than the input set.
     */
    private Set<Device> getDevices(Set<String> deviceUUIDs) {
        Set<Device> devices = new HashSet<Device>();
        for (String deviceUuid : deviceUUIDs) {
            Device d = WhisperLinkUtil.getDevice(deviceUuid);
            if (d != null) {
                devices.add(d);
            }
        }
        return devices;
    }

    private boolean isExplorerSupported(String explorerId) {
        boolean supported = false;
        // The explorer id is translated to a transport id before checking it against
        // supportedTransports.
        String transportId = TransportUtil.getTransportIdByExplorerId(explorerId);
        supported = supportedTransports.contains(transportId);
        return supported;
    }

    /**
     * Returns true only if a platform exists, it has a channel factory for this transport, and
     * that channel reports ready.
     */
    private boolean isTransportReadyForConnection(String transport) {
        boolean isReadyForConnection = false;
        PlatformManager p = PlatformManager.getPlatform();
        if (null != p) {
            TExternalCommunicationChannelFactory f = p.getExternalChannel(transport);
            if (null != f && f.isChannelReady()) {
                isReadyForConnection = true;
            }
        }
        return isReadyForConnection;
    }

    private void notifyAdded(Device device) {
        for (DeviceDataSourceObserver o : observerList) {
            o.deviceAdded(this, device);
        }
    }

    private void notifyRemoved(Device device) {
        for (DeviceDataSourceObserver o : observerList) {
            o.deviceRemoved(this, device);
        }
    }

    private void setUpDefaultTransports() {
        supportedTransports.add("inet");
        supportedTransports.add("cloud");
    }

    private boolean shallAddDevice(Map<String, String> deviceToSids, Device d) {
        // Rejects a UUID already in the given map, as well as any device with no ready route on a
        // supported transport.
        boolean shallAddDevice = !deviceToSids.containsKey(d.getUuid())
                && isDeviceConnectableOnSupportedTransports(d);
        return shallAddDevice;
    }

    /**
     * A tracked device is removed when there is no filter. With filters, it is removed when the
     * lost service is any of the filters, not only the sid it was stored under: a device stored
     * under a is still removed when b is lost, if b is also a filter. The explorer's transport
     * must also be supported.
     */
    private synchronized boolean shallRemoveDevice(Device d, String descriptionSid,
            String explorerId) {
        boolean shallRemoveDevice = deviceToSidMap.containsKey(d.getUuid());
        if (shallRemoveDevice) {
            if (filterSids == null || filterSids.isEmpty()) {
                shallRemoveDevice = true;
            } else {
                shallRemoveDevice = filterSids.contains(descriptionSid);
            }
        }

        shallRemoveDevice = shallRemoveDevice && isExplorerSupported(explorerId);
        return shallRemoveDevice;
    }

    private void startRegistrarCallbackServer() {
        // The server and callback are built once; later setUp calls only restart serving if it has
        // stopped.
        if (mCallbackHandler == null) {
            mRegistrarCB = new RegistrarCB(this);
            mCallbackHandler = WhisperLinkUtil.createDefaultServer(new WPProcessor[] { mRegistrarCB });
        }
        if (!mCallbackHandler.isServing()) {
            try {
                Log.debug(TAG, "setUp - starting callback:" + mCallbackHandler);
                mCallbackHandler.start();
                // The callback is registered only after the server has started, so the registrar
                // has a live endpoint to call. A TException here is logged and not rethrown.
                WhisperLinkUtil.addRegistrarCallback(mRegistrarCB.getRegisteredCallback());
            } catch (TException e) {
                Log.error(TAG, "Internal Error. Registrar down after got service up notification.",
                        e);
            }
        }
    }

    private void stopRegistrarCallbackServer() {
        if (mCallbackHandler != null) {
            Log.debug(TAG, "tearDown - regular tearDown");
            try {
                // If unregistering fails, the exception is logged and the server is still stopped.
                WhisperLinkUtil.removeRegistrarCallback(mRegistrarCB.getRegisteredCallback());
            } catch (TException e) {
                Log.error(TAG, "exception in tearDown", e);
            }
            Log.debug(TAG, "tearDown - stopping callback:" + mCallbackHandler);
            mCallbackHandler.stop();
        }
    }

    @Override
    public void addObserver(DeviceDataSourceObserver o) {
        // Duplicate observers are ignored. The copy-on-write list lets notification loops run
        // while observers are added or removed.
        if (!observerList.contains(o)) {
            observerList.add(o);
        }
    }

    /**
     * Returns null for an empty id, for an untracked device, or for a device stored under
     * NULL_SID.
     */
    String getDevicePrimarySid(String deviceId) {
        if (StringUtil.isEmpty(deviceId)) {
            return null;
        }

        String sid = deviceToSidMap.get(deviceId);
        if (NULL_SID.equals(sid)) {
            sid = null;
        }

        return sid;
    }

    @Override
    public List<Device> getDevices() {
        List<Device> result = new ArrayList<Device>();

        // After resolving the map's UUIDs, the first local device found is moved to index 0. For
        // example, [A, L, B] becomes [L, A, B].
        result.addAll(getDevices(deviceToSidMap.keySet()));
        int localIndex = -1;
        for (int i = 0; i < result.size(); ++i) {
            if (WhisperLinkUtil.isLocalDevice(result.get(i))) {
                localIndex = i;
                break;
            }
        }

        if (localIndex >= 0) {
            // Add to the beginning of the list.
            result.add(0, result.remove(localIndex));
        }
        return result;
    }

    List<String> getServiceIds() {
        // Returns a copy, which DefaultDeviceDataSourceCache uses as its map key.
        return filterSids == null ? null : new ArrayList<String>(filterSids);
    }

    boolean isDeviceConnectableOnSupportedTransports(Device d) {
        // Returns true at the first route whose transport is both supported and ready.
        if (d == null || d.getRoutesSize() == 0) {
            return false;
        }
        for (String transport : d.getRoutes().keySet()) {
            if (supportedTransports.contains(transport)) {
                if (isTransportReadyForConnection(transport)) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean isLocalWhisperCastService(String service, Device device) {
        return "amzn.wcast".equals(service) && WhisperLinkUtil.isLocalDevice(device);
    }

    // Checks if the two service ids match, checking for null and empty pointers
    protected boolean isSameServiceIds(List<String> serviceIds) {
        // True when both lists are null or empty, or when they are equal. With this list null and
        // the argument [], the first clause is false, so the result is true. With this list null
        // and the argument [a], both clauses hold, so the result is false.
        return !(((this.filterSids != null && !this.filterSids.isEmpty()) || (serviceIds != null && !serviceIds
                .isEmpty())) && (this.filterSids == null || !this.filterSids
                .equals(serviceIds)));
    }

    @Override
    public void notifyChanged() {
        for (DeviceDataSourceObserver o : observerList) {
            o.update(this);
        }
    }

    /**
     * Before setUp has run, this only marks a fill as pending; the next setUp performs it.
     */
    protected synchronized void refreshDeviceDataList() {
        if (isWhisperPlayReady) {
            fillDataList();
        } else {
            isFillDataListRequired = true;
        }
    }

    public void removeObserver(DeviceDataSourceObserver o) {
        observerList.remove(o);
    }

    /**
     * Only logs; the device list is left unchanged.
     */
    void searchComplete() {
        Log.debug(TAG, "searchComplete");
    }

    /**
     * With filters, the device is added only when the announced sid is one of them, and the loop
     * stops at the first match. Without filters, any service adds it under NULL_SID. Observers get
     * deviceAdded, not update.
     */
    synchronized void serviceAdded(Device device, Description description, String explorerId) {
        Log.debug(TAG, "serviceAdded - " + description.toString() + " ; " +
                WhisperLinkUtil.printDeviceUuid(device) + ", explorer=" + explorerId);

        if (shallAddDevice(deviceToSidMap, device)) {
            // Only add the device if the added service is one of the filtered
            // services
            if (filterSids != null && !filterSids.isEmpty()) {
                for (String service : filterSids) {
                    if (service.equals(description.sid)
                            && !isLocalWhisperCastService(service, device)) {
                        deviceToSidMap.put(device.getUuid(), service);
                        notifyAdded(device);
                        return;
                    }
                }
            } else {
                deviceToSidMap.put(device.getUuid(), NULL_SID);
                notifyAdded(device);
            }
        }
    }

    synchronized void serviceRemoved(Device device, Description description, String explorerId) {
        Log.debug(TAG, "serviceRemoved - " + description.toString() + " ; " +
                WhisperLinkUtil.printDeviceUuid(device) + ", explorer=" + explorerId);

        if (shallRemoveDevice(device, description.getSid(), explorerId)) {
            // The removed service is one of the services the device was shown for
            Log.debug(TAG, "serviceRemoved - removing matching device:" +
                    WhisperLinkUtil.printDeviceUuid(device) + ", explorer=" + explorerId);
            // The whole device entry is dropped even if the device still offers other filtered
            // services.
            deviceToSidMap.remove(device.getUuid());
            notifyRemoved(device);
        }
    }

    /**
     * Refreshes the device list. The given service ids are ignored.
     * 
     * @param sids the list of service ids
     */
    @Deprecated
    public void setServiceIds(List<String> sids) {
        refreshDeviceDataList();
    }

    /**
     * Devices already in the map are not rechecked; the new set applies to later adds, removals
     * and fills. A null argument restores the defaults.
     */
    public final synchronized void setTransports(Set<String> transports) {
        supportedTransports.clear();
        if (transports == null) {
            setUpDefaultTransports();
        } else {
            supportedTransports.addAll(transports);
        }
    }

    /**
     * fillDataList queues another task from within this one, so the fill runs after this task
     * finishes.
     */
    public void setUp() {
        singleThreadedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "setUp");
                isWhisperPlayReady = true;
                startRegistrarCallbackServer();
                if (isFillDataListRequired) {
                    fillDataList();
                    // The pending flag is cleared right after the fill task is queued.
                    isFillDataListRequired = false;
                }
            }
        });
    }

    /**
     * Takes effect at the next full fill.
     */
    public void showLocalDevice(boolean showLocalDevice) {
        this.showLocalDevice = showLocalDevice;
    }

    public void tearDown() {
        // The tearDown task is queued before the executor shuts down, so it runs after any earlier
        // setUp or fill tasks.
        singleThreadedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "tearDown");
                isWhisperPlayReady = false;
                stopRegistrarCallbackServer();
                isFillDataListRequired = false;
            }
        });

        // Shut down the executor thread.
        singleThreadedExecutor.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);
    }
}
