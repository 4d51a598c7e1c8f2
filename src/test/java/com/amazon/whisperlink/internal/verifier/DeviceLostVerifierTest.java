/*
 * Runs the whole platform with a TestExplorer, makes two devices lost and lets a
 * DeviceLostVerifier retry them over inet. One device points at this platform's own inet port and
 * is found again; the other points at a port where nothing listens and stays lost. knownDevices
 * reads the registrar's view sorted by uuid, and knownDevicesOnceThere polls it so the assertions
 * wait for the verifier's asynchronous work.
 */
package com.amazon.whisperlink.internal.verifier;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.internal.TestExplorer;
import com.amazon.whisperlink.port.android.transport.ShadowLocalSockets;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformTest;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/** Lost devices are tried again on their channel: one that answers is found again, one that does not stays lost. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {ShadowLocalSockets.ShadowLocalServerSocket.class, ShadowLocalSockets.ShadowLocalSocket.class})
public class DeviceLostVerifierTest {
    // Collects the uuids of the devices the registrar lists for sid; sorting makes the result
    // comparable with an expected list whatever order the registrar uses.
    private static List<String> knownDevices(String sid) {
        List<String> uuids = new ArrayList<String>();
        for (Device device : PlatformCoreManager.getPlatformManager().getRegistrar()
                .getKnownDevices(new SimpleFilter.ServiceIdFilter(sid))) {
            uuids.add(device.getUuid());
        }
        Collections.sort(uuids);
        return uuids;
    }

    // Polls every 50 ms for up to 20 s until the list equals expected, then returns a fresh read
    // either way, so a timeout shows up as an assertion failure that prints the actual list.
    public static List<String> knownDevicesOnceThere(String sid, List<String> expected) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!knownDevices(sid).equals(expected) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        return knownDevices(sid);
    }

    @Test
    public void lostDeviceThatAnswersIsFoundAgainOneThatDoesNotStaysLost() throws Exception {
        TestExplorer explorer = TestExplorer.install();
        WhisperLinkPlatformTest.Events app = new WhisperLinkPlatformTest.Events();
        WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), app);
        // Waits until the app is connected to the platform before touching the platform's
        // discovery manager.
        assertEquals("connected", app.next());
        DeviceLostVerifier verifier = null;
        try {
            DiscoveryManager discovery = PlatformCoreManager.getPlatformManager().getRegistrar().getDiscoveryManager();
            int closedPort;
            // Binds a free loopback port and closes it at once, leaving a port number with no
            // listener, so connecting to "gone" fails.
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                closedPort = socket.getLocalPort();
            }
            Description service = new Description();
            service.setSid("example.verified");
            service.setAccessLevel(AccessLevel.ALL.getValue());
            // "back" is reached through this platform's own inet port, so it answers.
            for (Device device : Arrays.asList(
                    TestExplorer.device("back", WhisperLinkUtil.getLocalDevice(true).getRoutes().get("inet").getUnsecurePort()),
                    TestExplorer.device("gone", closedPort))) {
                // Found, then lost: each device is recorded with the service and then disabled, so
                // neither is known afterwards.
                discovery.serviceFound(explorer, service, device);
                discovery.deviceLost(explorer, device);
            }
            assertEquals(Collections.emptyList(), knownDevices("example.verified"));

            verifier = new DeviceLostVerifier(discovery, 300);
            verifier.start();
            verifier.addNewTask("back", "inet");
            verifier.addNewTask("gone", "inet");
            // The cloud task is not counted, so the size stays 2, one inet task per device.
            verifier.addNewTask("gone", "cloud");
            assertEquals(2, verifier.getSize());
            assertEquals(Arrays.asList("back"), knownDevicesOnceThere("example.verified", Arrays.asList("back")));

            Thread.sleep(4000); // the checks after 300, 600 and 1200 ms all fail for "gone"
            // Both tasks have left the verifier by now: "back" succeeded on its first check, and
            // "gone" used up its checks without reappearing.
            assertEquals(0, verifier.getSize());
            assertEquals(Arrays.asList("back"), knownDevices("example.verified"));
        } finally {
            // Stops the verifier only if it was created, and before unbinding the app from the
            // platform.
            if (verifier != null) {
                verifier.stop();
            }
            WhisperLinkPlatform.unbind(app);
        }
    }
}
