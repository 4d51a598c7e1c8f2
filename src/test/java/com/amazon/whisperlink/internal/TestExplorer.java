package com.amazon.whisperlink.internal;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.RuntimeEnvironment;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.platform.AndroidPlatformContext;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;

/**
 * Test helper: the platform's "mdns" explorer on inet, without the multicast part, recording what
 * the platform asks of it. Other devices on 127.0.0.1 reach the platform through its DeviceManager.
 */
public class TestExplorer implements Explorer {
    public volatile DiscoveryManager manager;
    /** Starts, stops and network changes, as they come. */
    public final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

    /** Creates the process's platform (not started) with a TestExplorer as its only explorer, once; returns that explorer. */
    public static TestExplorer install() {
        System.setProperty(AndroidPlatformContext.INET_ADDRESS_PROPERTY, "127.0.0.1");
        if (PlatformManager.getPlatformManager() == null) {
            PlatformManager.initialize(new AndroidPlatformContext(RuntimeEnvironment.getApplication()) {
                @Override
                public Map<String, Explorer> createExplorers() {
                    return Collections.<String, Explorer>singletonMap("mdns", new TestExplorer());
                }
            });
        }
        return (TestExplorer) PlatformCoreManager.getPlatformManager().getExplorer("mdns");
    }

    /** Another device on this machine: its own uuid, an inet route to 127.0.0.1:port. */
    public static Device device(String uuid, int port) {
        Device device = new Device("Device " + uuid, uuid, 1);
        Route route = new Route();
        route.setIpv4("127.0.0.1");
        route.setUnsecurePort(port);
        device.putToRoutes("inet", route);
        return device;
    }

    public String getExplorerIdentifier() {
        return "mdns";
    }

    public String[] getAssociatedTransportIdentifiers() {
        return new String[] {"inet"};
    }

    public void start(DiscoveryManager manager) {
        this.manager = manager;
        events.add("start");
    }

    public void stop(boolean sleeping) {
        events.add(sleeping ? "sleep" : "stop");
    }

    public void search(Description filter) {
        events.add("search");
        manager.searchComplete(this);
    }

    public void stopSearch() {
    }

    public void startDiscoverable(int maxWaitSeconds) {
        manager.discoverableComplete(this);
    }

    public void stopDiscoverable() {
    }

    public void reAnnounce(boolean reset) {
    }

    public void onNetworkConnected(String network) {
        events.add("connected " + network);
    }

    public void onNetworkDisconnected(String network) {
        events.add("disconnected " + network);
    }
}
