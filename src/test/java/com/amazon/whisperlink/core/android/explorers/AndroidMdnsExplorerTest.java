package com.amazon.whisperlink.core.android.explorers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.impl.ServiceEventImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.devicepicker.android.DefaultDeviceDataSource;
import com.amazon.whisperlink.devicepicker.android.DefaultDeviceDataSourceCache;
import com.amazon.whisperlink.devicepicker.android.DevicePickerTest;
import com.amazon.whisperlink.internal.TestExplorer;
import com.amazon.whisperlink.internal.verifier.DeviceLostVerifierTest;
import com.amazon.whisperlink.platform.AndroidPlatformContext;
import com.amazon.whisperlink.port.android.transport.ShadowLocalSockets;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.LoopbackThrift;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformTest;
import com.amazon.whisperlink.transport.TExternalSocketFactory;
import com.amazon.whisperlink.transport.TThreadPoolServer2;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/**
 * The platform's mDNS explorer on the loopback: a second device on this machine (its own uuid, its
 * DeviceManager on its own inet port, its own mDNS announcement) is found with its services, and
 * sees the platform's announcement; a newer announcement of either side replaces the older one, and
 * a device restarted under its earlier names stays found while it answers. The platforms of other
 * test JVMs find the second device too, so its uuid and service ids are used by no other test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {ShadowLocalSockets.ShadowLocalServerSocket.class, ShadowLocalSockets.ShadowLocalSocket.class})
public class AndroidMdnsExplorerTest {
    private static final String TYPE = "_whisperlink._tcp.local.";

    /** The next of what the second device's mDNS tells of the platform's announcements. */
    private static String nextOfPlatform(LinkedBlockingQueue<String> announced) throws InterruptedException {
        String event;
        do {
            event = announced.poll(20, TimeUnit.SECONDS);
        } while (event != null && !event.contains(" amzn.dmgr:" + WhisperLinkUtil.getLocalDeviceUUID() + ":"));
        return String.valueOf(event);
    }

    /**
     * Waits up to 20 s for the platform's n-th exchange with the second device; false if fewer came.
     * A platform of another test JVM on this loopback may exchange with it too, under its own uuid.
     */
    private static boolean awaitExchanges(List<String> calls, int n) throws InterruptedException {
        String local = "uuid:" + WhisperLinkUtil.getLocalDeviceUUID() + ",";
        for (long deadline = System.currentTimeMillis() + 20000; System.currentTimeMillis() < deadline; Thread.sleep(10)) {
            synchronized (calls) {
                if (calls.stream().filter(call -> call.startsWith("exchangeDeviceServices[") && call.contains(local)).count() >= n) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void devicesFindEachOtherAndANewerAnnouncementReplacesTheOlder() throws Exception {
        System.setProperty(AndroidPlatformContext.INET_ADDRESS_PROPERTY, "127.0.0.1");
        WhisperLinkPlatformTest.Events app = new WhisperLinkPlatformTest.Events();
        WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), app);
        assertEquals("connected", app.next());

        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        Description player = new Description("example.mdns.player", "Player", AccessLevel.ALL.getValue(), 0, 0, (short) 1);
        Description other = new Description("example.mdns.other", "Other", AccessLevel.ALL.getValue(), 0, 0, (short) 1);
        DeviceServices second = new DeviceServices(new Device("Second", "mdns-device", 1), new ArrayList<Description>(Arrays.asList(player, other)));
        TExternalSocketFactory inet = new TExternalSocketFactory();
        inet.initialize(InetAddress.getLoopbackAddress(), null);
        TThreadPoolServer2 server = new TThreadPoolServer2(new TThreadPoolServer2.Args(
                new TWhisperLinkServerTransport(inet.getServerTransport(), "inet", false)).processor(
                new DeviceManager.Processor<DeviceManager.Iface>(LoopbackThrift.recorder(DeviceManager.Iface.class, calls, (name, args) -> second))));
        new Thread(server::serve).start();
        JmDNS mdns = JmDNS.create(InetAddress.getLoopbackAddress());
        final LinkedBlockingQueue<String> announced = new LinkedBlockingQueue<String>();
        mdns.addServiceListener(TYPE, new ServiceListener() {
            public void serviceAdded(ServiceEvent event) {
            }

            public void serviceRemoved(ServiceEvent event) {
                announced.add("removed " + event.getName());
            }

            public void serviceResolved(ServiceEvent event) {
                announced.add("resolved " + event.getName() + " " + event.getInfo().getPort());
            }
        });
        DevicePickerTest.Picker picker = new DevicePickerTest.Picker();
        DefaultDeviceDataSource source = DefaultDeviceDataSourceCache.getDataSource(Arrays.asList("example.mdns.player"));
        source.addObserver(picker);
        try {
            mdns.registerService(ServiceInfo.create(TYPE, "amzn.dmgr:mdns-device:a1b2c3:0", inet.getLocalConnInfo().getUnsecurePort(), ""));
            assertEquals(Arrays.asList("mdns-device"), DeviceLostVerifierTest.knownDevicesOnceThere("example.mdns.other", Arrays.asList("mdns-device")));
            assertTrue(calls.toString(), awaitExchanges(calls, 1));

            String platform = nextOfPlatform(announced);
            assertTrue(platform, platform.startsWith("resolved ") && platform.endsWith(" " + DevicePickerTest.inetPort()));
            PlatformCoreManager.getPlatformManager().getRegistrar().reAnnounceDiscoveryRecords(true);
            assertTrue(nextOfPlatform(announced).startsWith("resolved "));
            assertEquals("removed " + platform.split(" ")[1], nextOfPlatform(announced));

            // The second device stops example.mdns.other: a newer announcement, then the goodbye of the first.
            source.setUp();
            assertEquals("update", picker.events.poll(20, TimeUnit.SECONDS));
            second.getServices().remove(other);
            mdns.registerService(ServiceInfo.create(TYPE, "amzn.dmgr:mdns-device:d4e5f6:1", inet.getLocalConnInfo().getUnsecurePort(), ""));
            assertEquals(Collections.emptyList(), DeviceLostVerifierTest.knownDevicesOnceThere("example.mdns.other", Collections.<String>emptyList()));
            ((AndroidMdnsExplorer) PlatformCoreManager.getPlatformManager().getExplorer("mdns")).serviceRemoved(
                    new ServiceEventImpl((JmDNSImpl) mdns, TYPE, "amzn.dmgr:mdns-device:a1b2c3:0", null));
            DevicePickerTest.announce(TestExplorer.device("third-device", DevicePickerTest.inetPort()), "example.mdns.player");
            assertEquals("added third-device", picker.events.poll(20, TimeUnit.SECONDS));
            assertEquals(Arrays.asList("mdns-device", "third-device"), DeviceLostVerifierTest.knownDevicesOnceThere("example.mdns.player", Arrays.asList("mdns-device", "third-device")));

            // The second device restarts: a name of sequence 0 again (a default, taken as newer) while
            // its :1 is still announced; once that name is resolved (a third exchange), its goodbye
            // leaves the device found.
            mdns.registerService(ServiceInfo.create(TYPE, "amzn.dmgr:mdns-device:a7b8c9:0", inet.getLocalConnInfo().getUnsecurePort(), ""));
            awaitExchanges(calls, 3);
            ((AndroidMdnsExplorer) PlatformCoreManager.getPlatformManager().getExplorer("mdns")).serviceRemoved(
                    new ServiceEventImpl((JmDNSImpl) mdns, TYPE, "amzn.dmgr:mdns-device:a7b8c9:0", null));
            DevicePickerTest.announce(TestExplorer.device("fourth-device", DevicePickerTest.inetPort()), "example.mdns.player");
            assertEquals("added fourth-device", picker.events.poll(20, TimeUnit.SECONDS));

            // Found under a newer :2 (a fourth exchange), the second device stops answering: the
            // goodbye of :2 loses it, though its :1 is left announced.
            mdns.registerService(ServiceInfo.create(TYPE, "amzn.dmgr:mdns-device:a7b8c9:2", inet.getLocalConnInfo().getUnsecurePort(), ""));
            awaitExchanges(calls, 4);
            server.stop();
            inet.stop();
            ((AndroidMdnsExplorer) PlatformCoreManager.getPlatformManager().getExplorer("mdns")).serviceRemoved(
                    new ServiceEventImpl((JmDNSImpl) mdns, TYPE, "amzn.dmgr:mdns-device:a7b8c9:2", null));
            assertEquals("removed mdns-device", picker.events.poll(20, TimeUnit.SECONDS));
        } finally {
            DefaultDeviceDataSourceCache.removeDataSource(source);
            mdns.close();
            server.stop();
            inet.stop();
            WhisperLinkPlatform.unbind(app);
        }
    }
}
