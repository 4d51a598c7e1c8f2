package com.amazon.whisperlink.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.thrift.TException;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.verifier.DeviceLostVerifier;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/**
 * Runs the platform's explorers and keeps what they find in the DiscoveryStore, telling the
 * DescriptionProvider (the registrar) of every change. A device an explorer loses is disabled and
 * handed to the DeviceLostVerifier, which restores it if it still answers.
 */
public class DiscoveryManager {
    private static final String TAG = "DiscoveryManager";
    private static final int CONNECTIVITY_TIMEOUT_MS = 10000;
    private final DescriptionProvider provider;
    private final DeviceLostVerifier verifier;
    private final TaskExecutor connectivityChecks = new TaskExecutor("ConnectivityCheck");
    private boolean started;

    /** The registrar is the provider too; it owns this manager. */
    public DiscoveryManager(DescriptionProvider provider, RegistrarService registrar) {
        this.provider = provider;
        this.verifier = new DeviceLostVerifier(this);
        connectivityChecks.initialize(1);
    }

    private DiscoveryStore store() {
        return provider.getDiscoveryStore();
    }

    private Collection<Explorer> explorers() {
        PlatformCoreManager platform = PlatformCoreManager.getPlatformManager();
        return platform == null ? Collections.<Explorer>emptyList() : platform.getExplorers();
    }

    /** The explorers named by ids, all of them for null; an unknown id is an IllegalStateException. */
    private List<Explorer> explorers(List<String> ids) {
        if (ids == null) {
            return new ArrayList<Explorer>(explorers());
        }
        List<Explorer> chosen = new ArrayList<Explorer>();
        for (String id : ids) {
            Explorer explorer = getExplorerById(id);
            if (explorer == null) {
                throw new IllegalStateException("No explorer " + id);
            }
            chosen.add(explorer);
        }
        return chosen;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        provider.getCachedServiceUpdates().setAnnouncing(true);
        for (Explorer explorer : explorers()) {
            explorer.start(this);
        }
        verifier.start();
    }

    public synchronized void stop(boolean sleeping) {
        if (!started) {
            return;
        }
        started = false;
        provider.getCachedServiceUpdates().setAnnouncing(false);
        verifier.stop();
        verifier.clear();
        for (Explorer explorer : explorers()) {
            explorer.stop(sleeping);
        }
    }

    public void startSearch(Description filter, List<String> explorerIds, boolean async) {
        for (Explorer explorer : explorers(explorerIds)) {
            explorer.search(filter);
        }
    }

    public void stopSearch(List<String> explorerIds) {
        for (Explorer explorer : explorers(explorerIds)) {
            explorer.stopSearch();
        }
    }

    public void startDiscoverable(int maxWaitSeconds, List<String> explorerIds) {
        for (Explorer explorer : explorers(explorerIds)) {
            explorer.startDiscoverable(maxWaitSeconds);
        }
    }

    public void stopDiscoverable(List<String> explorerIds) {
        for (Explorer explorer : explorers(explorerIds)) {
            explorer.stopDiscoverable();
        }
    }

    /** The local services changed: the explorers announce them again, and the pending changes are done. */
    public void reAnnounceDiscoveryRecords(boolean reset) {
        for (Explorer explorer : explorers()) {
            explorer.reAnnounce(reset);
        }
        provider.getCachedServiceUpdates().clear();
    }

    public void clearExternalDevices() {
        store().clearExternalDevices();
    }

    /** A device that connected to us; the explorers of the channel it came on now know it. */
    public void deviceFoundFromConnection(Device device, String servicesHash) {
        if (device == null || device.getRoutesSize() == 0) {
            return;
        }
        for (String channel : device.getRoutes().keySet()) {
            for (Explorer explorer : getExplorersByTransport(channel)) {
                deviceFound(explorer, device);
                if (servicesHash != null && store().hasHash(servicesHash)) {
                    for (Description service : store().getServicesByHash(servicesHash)) {
                        serviceFound(explorer, service, device);
                    }
                }
            }
        }
    }

    public void onNetworkConnected(String network) {
        for (Explorer explorer : explorers()) {
            explorer.onNetworkConnected(network);
        }
    }

    public void onNetworkDisconnected(String network) {
        verifier.clear(network);
        for (Explorer explorer : explorers()) {
            explorer.onNetworkDisconnected(network);
        }
    }

    /**
     * Checks in the background that the devices still answer on each of their channels; on a
     * channel where one does not, its explorers lose it (and the verifier tries it again later).
     */
    public void verifyConnectivity(List<Device> devices) {
        for (final Device device : devices) {
            if (device == null || device.getRoutesSize() == 0 || WhisperLinkUtil.isLocalDevice(device)) {
                continue;
            }
            for (final String channel : device.getRoutes().keySet()) {
                connectivityChecks.execute(new TaskExecutor.Task() {
                    @Override
                    protected void doRun() {
                        if (!WhisperLinkUtil.checkConnectivity(device, channel, CONNECTIVITY_TIMEOUT_MS)) {
                            for (Explorer explorer : getExplorersByTransport(channel)) {
                                deviceLost(explorer, device);
                            }
                        }
                    }
                });
            }
        }
    }

    public List<String> getAvailableExplorers() {
        List<String> ids = new ArrayList<String>();
        for (Explorer explorer : explorers()) {
            ids.add(explorer.getExplorerIdentifier());
        }
        return ids;
    }

    public Device getDevice(String uuid) throws TException {
        Device device = store().getDevice(uuid, true);
        if (device == null) {
            throw new TException("No device " + uuid);
        }
        return device;
    }

    public List<Description> getServices(String uuid) {
        return store().getServices(uuid);
    }

    public Device getDisabledDevice(String uuid) {
        return store().getDisabledDevice(uuid);
    }

    public Explorer getExplorerById(String id) {
        PlatformCoreManager platform = PlatformCoreManager.getPlatformManager();
        return platform == null ? null : platform.getExplorer(id);
    }

    public Iterable<Explorer> getExplorersByTransport(String transport) {
        PlatformCoreManager platform = PlatformCoreManager.getPlatformManager();
        return platform == null ? Collections.<Explorer>emptyList() : platform.getExplorersHavingTransport(transport);
    }

    /**
     * An explorer sees device (again); a device being verified as lost is found. A lost device
     * that is enabled again has its services found again.
     */
    public void deviceFound(Explorer explorer, Device device) {
        for (String channel : explorer.getAssociatedTransportIdentifiers()) {
            verifier.removeTask(device.getUuid(), channel);
        }
        boolean lost = store().getDevice(device.getUuid(), true) == null;
        if (store().addOrUpdateDevice(explorer, device)) {
            provider.deviceFound(explorer, device);
            if (lost) {
                for (Description service : store().getServices(device.getUuid())) {
                    provider.serviceFound(explorer, service, device);
                }
            }
        }
    }

    /**
     * An explorer no longer sees device: its record stops counting this explorer (once no explorer
     * sees it, its services are lost), and the verifier tries the device again on the explorer's
     * channels before giving it up.
     */
    public void deviceLost(Explorer explorer, Device device) {
        if (store().removeDevice(explorer, device)) {
            provider.deviceLost(explorer, device);
            if (store().getDevice(device.getUuid(), true) == null) {
                for (Description service : store().getServices(device.getUuid())) {
                    // A copy: the registrar takes the explorer's routes off the device it is given.
                    provider.serviceLost(explorer, service, device.deepCopy());
                }
            }
        }
        for (String channel : explorer.getAssociatedTransportIdentifiers()) {
            if (device.getRoutes() != null && device.getRoutes().containsKey(channel)) {
                verifier.addNewTask(device.getUuid(), channel);
            }
        }
    }

    public void serviceFound(Explorer explorer, Description service, Device device) {
        store().addOrUpdateDevice(explorer, device);
        if (store().addOrUpdateService(service, device)) {
            Log.debug(TAG, "Service " + service.getSid() + " found on " + device.getUuid());
            provider.serviceFound(explorer, service, device);
        }
    }

    public void serviceLost(Explorer explorer, Description service, Device device) {
        if (store().getDeviceServicesRecord(device.getUuid()) != null
                && store().removeService(device.getUuid(), service.getSid())) {
            provider.serviceLost(explorer, service, device);
        }
    }

    public void searchComplete(Explorer explorer) {
        provider.searchComplete(explorer);
    }

    public void discoverableComplete(Explorer explorer) {
        provider.discoverableComplete(explorer);
    }

    /** The local device and the services to announce for it. */
    public List<Description> getLocalServices() {
        return store().getPublicServicesOnLocalDevice();
    }
}
