package com.amazon.whisperlink.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.LazyStartableDialApplicationDescription;
import com.amazon.whisperlink.internal.LazyStartableServiceDescription;
import com.amazon.whisperlink.platform.AndroidPlatformContext;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.port.android.transport.ShadowLocalSockets;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.dial.ApplicationStatus;
import com.amazon.whisperlink.service.dial.DialClientService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/**
 * The example app: its service binds the platform and hosts the launcher; a client finds the
 * launcher through the registrar and calls it over 127.0.0.1, as another device would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, // the SDK runs without the app's own Application
        shadows = {ShadowLocalSockets.ShadowLocalServerSocket.class, ShadowLocalSockets.ShadowLocalSocket.class})
public class ExampleWhisperPlayServiceTest {
    private ServiceController<ExampleWhisperPlayService> app;
    private Connection<Registrar.Iface, Registrar.Client> registrar;

    @BeforeClass
    public static void onThisMachine() {
        System.setProperty(AndroidPlatformContext.INET_ADDRESS_PROPERTY, "127.0.0.1");
    }

    @Before
    public void startTheApp() throws Exception {
        app = Robolectric.buildService(ExampleWhisperPlayService.class).create();
        registrar = connectToRegistrar();
        assertEquals(1, knownHosts(LauncherService.SID, 1).size());
    }

    @After
    public void stopTheApp() {
        registrar.close();
        app.destroy();
    }

    private static Connection<Registrar.Iface, Registrar.Client> connectToRegistrar() throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                return WhisperLinkUtil.getRegistrarConnection();
            } catch (Exception notYet) {
                if (System.currentTimeMillis() > deadline) {
                    throw notYet;
                }
                Thread.sleep(50);
            }
        }
    }

    /** The devices offering sid, once there are as many as expected (or the wait ends). */
    private List<Device> knownHosts(String sid, int expected) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        List<Device> hosts = registrar.getClient().getKnownDevices(new SimpleFilter.ServiceIdFilter(sid));
        while (hosts.size() != expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            hosts = registrar.getClient().getKnownDevices(new SimpleFilter.ServiceIdFilter(sid));
        }
        return hosts;
    }

    /** The host as a second device on this machine sees it: another uuid, the same inet route. */
    private static Device seenFromAnotherDevice(Device host) {
        Device seen = new Device(host);
        seen.setUuid("another-device");
        seen.setRoutes(WhisperLinkUtil.getLocalDevice(true).getRoutes());
        return seen;
    }

    private Description serviceOn(Device host, String sid) {
        for (Description service : registrar.getClient().getServicesByDevice(host)) {
            if (service.getSid().equals(sid)) {
                return service;
            }
        }
        throw new AssertionError(sid + " not on " + host);
    }

    @Test
    public void clientFindsTheLauncherThroughTheRegistrarAndCallsIt() throws Exception {
        Device host = knownHosts(LauncherService.SID, 1).get(0);
        Connection<DialClientService.Iface, DialClientService.Client> connection = new Connection<DialClientService.Iface, DialClientService.Client>(
                seenFromAnotherDevice(host), serviceOn(host, LauncherService.SID), new DialClientService.Client.Factory());
        try {
            DialClientService.Iface launcher = connection.connect();
            assertTrue(launcher.launchApplication("Player", "v=1"));
            assertEquals(ApplicationStatus.RUNNING, launcher.getApplicationStatus("Player"));
            assertEquals("inet", connection.getChannel());
        } finally {
            connection.close();
        }
    }

    @Test
    public void deregisteredServiceIsNoLongerFound() throws Exception {
        Device host = knownHosts(LauncherService.SID, 1).get(0);
        registrar.getClient().deregisterService(serviceOn(host, LauncherService.SID));
        assertEquals(Collections.emptyList(), knownHosts(LauncherService.SID, 0));
    }

    @Test
    public void connectionInfoVersionGrowsWhenTheLocalDeviceChanges() throws Exception {
        String uuid = knownHosts(LauncherService.SID, 1).get(0).getUuid();
        int version = registrar.getClient().getConnectionInfo(uuid).getConnectionInfoVersion();
        PlatformManager.getPlatformManager().updateLocalDevice("Renamed " + uuid, null);
        assertEquals(version + 1, registrar.getClient().getConnectionInfo(uuid).getConnectionInfoVersion());
    }

    @Test
    public void connectionToAStartableServiceStartsIt() throws Exception {
        final List<WPServer> started = new ArrayList<WPServer>();
        final LauncherService startable = new LauncherService() {
            @Override
            public Description getDescription() {
                Description description = super.getDescription();
                description.setSid("example.startable");
                return description;
            }
        };
        LazyStartableServiceDescription installed = new LazyStartableServiceDescription() {
            public Description getDescription() {
                return startable.getDescription();
            }

            public String getApplicationId() {
                return RuntimeEnvironment.getApplication().getPackageName();
            }

            public void startService() {
                WPServer server = WhisperLinkUtil.createDefaultServer(new WPProcessor[] {startable});
                started.add(server);
                new Thread(() -> {
                    try {
                        server.start();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }).start();
            }
        };
        PlatformCoreManager.getPlatformManager().getRegistrar().addStartableServices(
                Collections.singletonList(installed), Collections.<LazyStartableDialApplicationDescription>emptyList());
        Device host = knownHosts("example.startable", 1).get(0);

        Connection<DialClientService.Iface, DialClientService.Client> connection = new Connection<DialClientService.Iface, DialClientService.Client>(
                seenFromAnotherDevice(host), serviceOn(host, "example.startable"), new DialClientService.Client.Factory());
        try {
            assertEquals(ApplicationStatus.NOT_INSTALLED, connection.connect().getApplicationStatus("Player"));
        } finally {
            connection.close();
            for (WPServer server : started) {
                server.stop();
            }
        }
        assertEquals(1, started.size());
    }
}
