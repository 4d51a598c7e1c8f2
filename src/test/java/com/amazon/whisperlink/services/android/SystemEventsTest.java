/*
 * Drives the Android platform with system broadcasts under Robolectric and checks how its
 * discovery explorer and inet channel respond. After bind, screen-off and screen-on intents and
 * connectivity changes are sent one at a time. Each reaction is read from TestExplorer's event
 * queue, and the inet route is probed through answersOnInet. After unbind, another screen-on must
 * produce no event at all.
 */
package com.amazon.whisperlink.services.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.amazon.whisperlink.internal.TestExplorer;
import com.amazon.whisperlink.port.android.transport.ShadowLocalSockets;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/** The platform sleeps while the screen is off and follows the network, as the system tells it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {ShadowLocalSockets.ShadowLocalServerSocket.class, ShadowLocalSockets.ShadowLocalSocket.class})
public class SystemEventsTest {
    // Robolectric delivers broadcasts on the main looper, so idling it runs the receivers before
    // the test goes on to wait for their effect.
    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whether another device on this machine reaches the platform's DeviceManager over inet, asked
     * until the answer is the expected one or 10 s have passed.
     */
    private static boolean answersOnInet(boolean expected) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // The local device description is reused under another uuid, so checkConnectivity targets
        // this machine's inet endpoint as if calling a different device.
        Device seen = WhisperLinkUtil.getLocalDevice(true);
        seen.setUuid("another-device");
        boolean answers = WhisperLinkUtil.checkConnectivity(seen, "inet", 2000);
        // One check can run ahead of the platform's reaction, so it is repeated every 50 ms; the
        // result may still differ from expected at the deadline, and the caller's assertion then
        // reports it.
        while (answers != expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            answers = WhisperLinkUtil.checkConnectivity(seen, "inet", 2000);
        }
        return answers;
    }

    @Test
    public void screenOffPutsThePlatformToSleepAndNetworkChangesReachDiscovery() throws Exception {
        TestExplorer explorer = TestExplorer.install();
        WhisperLinkPlatformTest.Events app = new WhisperLinkPlatformTest.Events();
        WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), app);
        assertEquals("connected", app.next());
        try {
            assertEquals("start", explorer.events.poll(20, TimeUnit.SECONDS));
            assertTrue(answersOnInet(true));

            broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            assertEquals("sleep", explorer.events.poll(20, TimeUnit.SECONDS));
            assertFalse("inet still served while asleep", answersOnInet(false));
            broadcast(new Intent(Intent.ACTION_SCREEN_ON));
            assertEquals("start", explorer.events.poll(20, TimeUnit.SECONDS));
            assertTrue(answersOnInet(true));

            // With EXTRA_NO_CONNECTIVITY set, the intent reports the network lost; the next
            // intent, without the extra, reports it back. Each must yield one explorer event for
            // inet.
            broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
            assertEquals("disconnected inet", explorer.events.poll(20, TimeUnit.SECONDS));
            broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertEquals("connected inet", explorer.events.poll(20, TimeUnit.SECONDS));
        } finally {
            WhisperLinkPlatform.unbind(app);
        }
        // Unbinding stops the explorer, after which a screen-on must reach nothing, leaving the
        // queue empty for a full second.
        assertEquals("stop", explorer.events.poll(20, TimeUnit.SECONDS));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(null, explorer.events.poll(1, TimeUnit.SECONDS));
    }
}
