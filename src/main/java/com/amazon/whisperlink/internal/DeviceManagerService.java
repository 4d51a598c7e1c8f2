/*
 * Implements the DeviceManager Thrift service: it answers queries about the local device and its
 * registered services, and feeds services reported by remote devices into the discovery manager
 * under a given explorer. exchangeDeviceServices checks its input, queues the remote record on the
 * worker pool and replies at once with the local device and services. The queued task calls
 * remoteServicesFound, which resolves the explorer id and reports the device and then its
 * services. onServerStart sizes the worker pool at five threads, and onServerStop shuts it down
 * with the two timeout values.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.UserInfo;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

public class DeviceManagerService extends DefaultSystemService implements DeviceManager.Iface {
    private static final String TAG = "DeviceManagerService";
    private static final int NUM_HELPER_THREADS = 5;
    /**
     * The values 2000 and 5000 are passed in this order as the two limits of executor.shutDown in
     * onServerStop.
     */
    private static final long TIMEOUT_BEFORE_FORCE = 2 * 1000;
    private static final long TOTAL_TIMEOUT = 5 * 1000;
    private final DiscoveryManager discoveryManager;
    private final TaskExecutor executor;

    public DeviceManagerService(DiscoveryManager discoveryManager) {
        Log.info(TAG, "DeviceManagerService instanciating");
        this.discoveryManager = discoveryManager;
        this.executor = new TaskExecutor(TAG);
    }

    public void deregisterUserListener(final DeviceCallback callback) {

    }

    /**
     * Null checks run on the caller's thread, so a bad record fails the call itself. Adding the
     * remote services runs later on a worker, so the reply does not wait for it, and a TException
     * from it is only logged.
     */
    public DeviceServices exchangeDeviceServices(final DeviceServices record, final String explorerId) throws TException {
        if (record == null || record.getDevice() == null || record.getServices() == null || explorerId == null) {
            throw new TException("Illegal Arguments. Device/Services/ExplorerId cannot be null :" + record);
        }
        // Add the remote services on a worker thread
        TaskExecutor.Task task = new TaskExecutor.Task() {
            @Override
            public void doRun() {
                try {
                    remoteServicesFound(record.getDevice(), record.getServices(), explorerId);
                } catch (TException e) {
                    Log.error(TAG, "Exception when adding services from device :" + WhisperLinkUtil.printDeviceUuid(record.getDevice()), e);
                }
            }
        };
        executor.execute(task);
        // The reply is built from the local registrar at call time, independent of whether the
        // queued task has run yet.
        return new DeviceServices(WhisperLinkUtil.getLocalDevice(false), getLocalServices());
    }

    public UserInfo getCurrentUserInfo(boolean flag) {
        return null;
    }

    public DeviceCallback getDataExporterFor(String serviceId) {
        return new DeviceCallback(WhisperLinkUtil.getLocalDevice(false), RegistrarStore.getRegistrarStore().getDataExporterFor(serviceId));
    }

    public DeviceServices getDeviceServices() {
        return new DeviceServices(WhisperLinkUtil.getLocalDevice(false), getLocalServices());
    }

    /**
     * Returns the full device info with a list of at most one service; an unknown or empty sid
     * yields an empty list rather than null.
     */
    public DeviceServices getDeviceServicesBySid(String sid) {
        List<Description> services = new ArrayList<Description>();
        Description service = getLocalService(sid);
        if (service != null) {
            services.add(service);
        }

        Device device = getFullDeviceInfo();
        return new DeviceServices(device, services);
    }

    public Device getFullDeviceInfo() {
        return WhisperLinkUtil.getLocalDevice(true);
    }

    /**
     * A null or empty sid returns null before the registrar is read; otherwise the scan returns
     * the first service whose sid matches, so duplicates after it are ignored.
     */
    public Description getLocalService(String sid) {
        if (StringUtil.isEmpty(sid)) {
            return null;
        }

        List<Description> localServices = getLocalServices();
        for (Description service : localServices) {
            if (sid.equals(service.getSid())) {
                return service;
            }
        }

        return null;
    }

    public TProcessor createProcessor() {
        // The processor dispatches incoming DeviceManager calls to this instance.
        return new DeviceManager.Processor<DeviceManagerService>(this);
    }

    public Object getProcessorImpl() {
        return this;
    }

    public Description getSystemServiceDescription() {
        return WhisperLinkUtil.getDeviceManagerServiceDescription();
    }

    @Override
    public void onServerStart() {
        // Initialize the task executor for the DeviceManagerService with designated number of workers
        executor.initialize(NUM_HELPER_THREADS);
    }

    public void onServerStop() {
        // Clean shutdown
        executor.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);
    }

    public void registerUserListener(final DeviceCallback callback, boolean flag) {

    }

    public void remoteServicesFound(final Device device, final List<Description> services, final String explorerId) throws TException {

        // Null arguments throw, but an empty service list is only logged, and the device is still
        // reported as found.
        if (services == null || explorerId == null || device == null) {
            throw new TException("None of the arguments can be null");
        }

        if (services.isEmpty()) {
            Log.debug(TAG, "Number of services advertised device :" + WhisperLinkUtil.printDeviceUuid(device) + " is empty");
        }

        Explorer explorer = discoveryManager.getExplorerById(explorerId);
        // An unknown explorer id is logged and ignored rather than thrown, so the remote caller
        // sees success.
        if (explorer == null) {
            Log.error(TAG, "Explorer with Id :" + explorerId + ", could not be found");
            return;
        }

        // The device is reported before any of its services, and the services follow in list
        // order.
        discoveryManager.deviceFound(explorer, device);
        for (Description service : services) {
            discoveryManager.serviceFound(explorer, service, device);
        }
    }

    public void remoteServicesLost(Device device, List<Description> services, String explorerId) throws TException {
        if (services == null || explorerId == null || device == null) {
            throw new TException("None of the arguments can be null");
        }

        if (services.isEmpty()) {
            Log.debug(TAG, "Number of services advertised device :" + WhisperLinkUtil.printDeviceUuid(device) + " is 0");
        }

        Explorer explorer = discoveryManager.getExplorerById(explorerId);
        if (explorer == null) {
            Log.error(TAG, "Explorer with Id :" + explorerId + ", could not be found");
            return;
        }

        // Unlike remoteServicesFound, the device itself is not reported lost; only each listed
        // service is removed for this explorer.
        for (Description service : services) {
            discoveryManager.serviceLost(explorer, service, device);
        }
    }

    /**
     * Reads the registrar's current list on every call, so results reflect registrations made
     * since the server started.
     */
    private List<Description> getLocalServices() {
        PlatformCoreManager platformManager = PlatformCoreManager.getPlatform();
        return platformManager.getRegistrar().getLocalRegisteredServices();
    }
}
