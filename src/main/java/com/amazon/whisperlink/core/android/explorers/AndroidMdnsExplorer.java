package com.amazon.whisperlink.core.android.explorers;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import org.apache.thrift.TException;

import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.internal.DiscoveryStore;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/**
 * The "mdns" explorer on inet. It announces the local device as one mDNS service named
 * sid:uuid:hash:sequence (the DeviceManager's sid, the hash of the public local services, a
 * sequence that grows with each announcement) on the inet channel's own address and port, and
 * exchanges device services with the DeviceManager of each device it finds announced that way.
 */
public class AndroidMdnsExplorer implements Explorer, ServiceListener {
    private static final String TAG = "AndroidMdnsExplorer";
    private static final String SERVICE_TYPE = "_whisperlink._tcp.local.";
    private static final String INET = "inet";
    private final AndroidMdnsStore store = new AndroidMdnsStore();
    /** Every name of another device that mDNS resolved and has not reported withdrawn. */
    private final AndroidMdnsStore announced = new AndroidMdnsStore();
    private final AndroidMdnsRecord local = new AndroidMdnsRecord(WhisperLinkUtil.getDeviceManagerServiceId());
    /** The names the local device was announced under before the current one, withdrawn once that one is heard. */
    private final List<String> superseded = new ArrayList<String>();
    private volatile DiscoveryManager manager;
    private volatile Device self;
    private JmDNS jmdns;

    public String getExplorerIdentifier() {
        return "mdns";
    }

    public String[] getAssociatedTransportIdentifiers() {
        return new String[] {INET};
    }

    /** The local device's inet route, as read once at start. */
    private Route localRoute() {
        Device device = self;
        return device == null || device.getRoutes() == null ? null : device.getRoutes().get(INET);
    }

    public void start(DiscoveryManager manager) {
        this.manager = manager;
        self = WhisperLinkUtil.getLocalDevice(true);
        Route route = localRoute();
        if (route == null) {
            return;
        }
        synchronized (this) {
            if (jmdns != null) {
                return;
            }
            try {
                jmdns = JmDNS.create(InetAddress.getByName(route.getIpv4()));
                jmdns.addServiceListener(SERVICE_TYPE, this);
            } catch (IOException e) {
                Log.warning(TAG, "No mDNS on " + route.getIpv4(), e);
                return;
            }
        }
        announce(true);
    }

    public synchronized void stop(boolean sleeping) {
        if (jmdns == null) {
            return;
        }
        try {
            jmdns.close();
        } catch (IOException e) {
            Log.warning(TAG, "Fail to close mDNS", e);
        }
        jmdns = null;
        store.clear();
        announced.clear();
        superseded.clear();
        local.setAvahiServiceName(null);
    }

    /** Asks the network again; the answers come to the listener, which stays for as long as the explorer runs. */
    public void search(Description filter) {
        synchronized (this) {
            if (jmdns != null) {
                jmdns.removeServiceListener(SERVICE_TYPE, this);
                jmdns.addServiceListener(SERVICE_TYPE, this);
            }
        }
        manager.searchComplete(this);
    }

    public void stopSearch() {
    }

    public void startDiscoverable(int maxWaitSeconds) {
        announce(true);
        manager.discoverableComplete(this);
    }

    public synchronized void stopDiscoverable() {
        if (jmdns != null) {
            jmdns.unregisterAllServices();
            superseded.clear();
            local.setAvahiServiceName(null);
        }
    }

    public void reAnnounce(boolean reset) {
        announce(reset);
    }

    /**
     * Announces the local device under a new sequence when its services changed, or always on
     * reset. The previous name stays until the new one is heard on the network.
     */
    private void announce(boolean reset) {
        Route route = localRoute();
        String uuid = route == null ? null : self.getUuid();
        String hash = DiscoveryStore.getSnapshotHash(manager.getLocalServices());
        synchronized (this) {
            if (jmdns == null || route == null || !reset && hash.equals(local.getHash())) {
                return;
            }
            if (local.getAvahiServiceName() != null) {
                superseded.add(local.getAvahiServiceName());
            }
            local.setUuid(uuid);
            local.setHash(hash);
            local.setSequence(local.getSequence() + 1);
            local.setAvahiServiceName(AndroidMdnsRecord.compileAvahiServiceName(local.getSid(), uuid, hash, local.getSequence()));
            try {
                jmdns.registerService(ServiceInfo.create(SERVICE_TYPE, local.getAvahiServiceName(), route.getUnsecurePort(), ""));
            } catch (IOException e) {
                Log.warning(TAG, "Fail to announce " + local, e);
            }
        }
    }

    public void onNetworkConnected(String network) {
        if (INET.equals(network)) {
            stop(false);
            start(manager);
        }
    }

    public void onNetworkDisconnected(String network) {
        if (INET.equals(network)) {
            stop(false);
        }
    }

    public void serviceAdded(ServiceEvent event) {
    }

    /**
     * A device's announcement, new or newer than the one known: its services are exchanged with
     * it, and those it no longer lists are lost before the device and its services are found.
     */
    public void serviceResolved(ServiceEvent event) {
        AndroidMdnsRecord record = AndroidMdnsRecord.getInstance(event.getName());
        Inet4Address[] addresses = event.getInfo().getInet4Addresses();
        Device localDevice = self;
        if (record == null || addresses.length == 0 || localDevice == null) {
            return;
        }
        if (record.getUuid().equals(localDevice.getUuid())) {
            withdrawSuperseded(event.getName());
            return;
        }
        synchronized (store) {
            announced.addRecord(record);
            AndroidMdnsRecord known = store.getMatchingRecord(record);
            if (known == null) {
                store.addRecord(record);
            } else if (event.getName().equals(known.getAvahiServiceName())
                    || !record.hasDefaultSequence() && record.getSequence() <= known.getSequence()) {
                return;
            } else {
                store.updateMatchingRecord(known, record);
            }
        }
        Route route = new Route();
        route.setIpv4(addresses[0].getHostAddress());
        route.setUnsecurePort(event.getInfo().getPort());
        Device device = new Device();
        device.setUuid(record.getUuid());
        device.putToRoutes(INET, route);
        Connection<DeviceManager.Iface, DeviceManager.Client> connection = WhisperLinkUtil.getDeviceManagerServiceConnection(device);
        try {
            DeviceServices found = connection.connect().exchangeDeviceServices(
                    new DeviceServices(localDevice, manager.getLocalServices()), getExplorerIdentifier());
            found.getDevice().putToRoutes(INET, route);
            List<String> sids = new ArrayList<String>();
            for (Description service : found.getServices()) {
                sids.add(service.getSid());
            }
            for (Description service : manager.getServices(found.getDevice().getUuid())) {
                if (!sids.contains(service.getSid())) {
                    // A copy: the registrar takes the explorer's routes off the device it is given.
                    manager.serviceLost(this, service, found.getDevice().deepCopy());
                }
            }
            manager.deviceFound(this, found.getDevice());
            for (Description service : found.getServices()) {
                manager.serviceFound(this, service, found.getDevice());
            }
        } catch (TException e) {
            Log.warning(TAG, "No services from " + record, e);
            store.removeRecord(record.getAvahiServiceName());
        } finally {
            connection.close();
        }
    }

    /**
     * The local device's current name is heard: the names before it are withdrawn now, so a peer
     * hears the newer announcement before their goodbyes and does not take the device for gone.
     */
    private synchronized void withdrawSuperseded(String heard) {
        if (jmdns == null || !heard.equals(local.getAvahiServiceName())) {
            return;
        }
        for (String name : superseded) {
            jmdns.unregisterService(ServiceInfo.create(SERVICE_TYPE, name, 0, ""));
        }
        superseded.clear();
    }

    /**
     * A device withdrew its announcement: it is lost (and verified) unless a newer one took its
     * place. If another of its names is still announced (a restarted device announces its earlier
     * names again, which mDNS may still hold from before and so does not resolve anew), it stays
     * found only if it still answers: that name may be left from before the device was killed.
     */
    public void serviceRemoved(ServiceEvent event) {
        AndroidMdnsRecord record;
        AndroidMdnsRecord other;
        synchronized (store) {
            announced.removeRecord(event.getName());
            record = store.removeRecord(event.getName());
            other = announced.getMatchingRecord(record);
            if (other != null) {
                store.addRecord(other);
            }
        }
        if (record == null) {
            return;
        }
        try {
            Device device = manager.getDevice(record.getUuid());
            if (other == null) {
                manager.deviceLost(this, device);
            } else {
                manager.verifyConnectivity(Collections.singletonList(device));
            }
        } catch (TException e) {
            Log.debug(TAG, "Device already gone: " + record);
        }
    }
}
