/*
 * Checks how DiscoveryStore keeps devices and services reported by the installed TestExplorer. A
 * report returns true only when it changes what is stored. A removed device keeps its services for
 * when it comes back. The purge drops disabled devices from a store whose first constructor limit
 * is reached, but keeps them in a larger one. Each test builds its own stores and calls cleanUp on
 * them in finally.
 */
package com.amazon.whisperlink.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.amazon.whisperlink.port.android.transport.ShadowLocalSockets;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

/** What the store keeps of the devices and services explorers report, and what its purge drops. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {ShadowLocalSockets.ShadowLocalServerSocket.class, ShadowLocalSockets.ShadowLocalSocket.class})
public class DiscoveryStoreTest {
    private TestExplorer explorer;

    @Before
    public void platform() {
        // Installs the platform once per process and returns its single mdns explorer, so every
        // report below comes from that same explorer object.
        explorer = TestExplorer.install();
    }

    @Test
    public void purgeDropsDisabledDevicesOnceTheCacheIsFull() throws Exception {
        // The two stores differ only in the first constructor argument, 2 against 10; with two
        // devices added, only the first store is at that limit.
        DiscoveryStore full = new DiscoveryStore(2, 10, 50);
        DiscoveryStore roomy = new DiscoveryStore(10, 10, 50);
        try {
            for (DiscoveryStore store : new DiscoveryStore[] {full, roomy}) {
                store.addOrUpdateDevice(explorer, TestExplorer.device("kept", 1000));
                store.addOrUpdateDevice(explorer, TestExplorer.device("lost", 1001));
                store.removeDevice(explorer, TestExplorer.device("lost", 1001));
            }
            // Gives the purge time to run before the checks. The full store has dropped the
            // disabled "lost" record entirely, while the roomy one still lists it as disabled;
            // "kept", still enabled, stays in the full store.
            Thread.sleep(500);
            assertNull(full.getDeviceServicesRecord("lost"));
            assertNotNull(full.getDevice("kept", true));
            assertNotNull(roomy.getDisabledDevice("lost"));
        } finally {
            full.cleanUp();
            roomy.cleanUp();
        }
    }

    @Test
    public void reportsChangeTheStoreOnlyWhenTheyDiffer() {
        DiscoveryStore store = new DiscoveryStore();
        try {
            assertTrue(store.addOrUpdateDevice(explorer, TestExplorer.device("d", 1000)));
            // An identical report returns false, while moving the port from 1000 to 1001 counts as
            // a change and is stored.
            assertFalse(store.addOrUpdateDevice(explorer, TestExplorer.device("d", 1000)));
            assertTrue(store.addOrUpdateDevice(explorer, TestExplorer.device("d", 1001)));
            assertEquals(1001, store.getDevice("d", true).getRoutes().get("inet").getUnsecurePort());

            Description service = new Description();
            service.setSid("example.player");
            assertTrue(store.addOrUpdateService(service, TestExplorer.device("d", 1001)));
            // A copy of the stored description changes nothing and a raised version does; a
            // description with no sid set is not stored.
            assertFalse(store.addOrUpdateService(new Description(service), TestExplorer.device("d", 1001)));
            Description newer = new Description(service);
            newer.setVersion((short) 2);
            assertTrue(store.addOrUpdateService(newer, TestExplorer.device("d", 1001)));
            assertFalse(store.addOrUpdateService(new Description(), TestExplorer.device("d", 1001)));

            // Removal returns true only the first time. Afterwards the device and its service are
            // hidden, yet adding the device again brings the service back, so the store kept it
            // across the removal.
            assertTrue(store.removeDevice(explorer, TestExplorer.device("d", 1001)));
            assertFalse(store.removeDevice(explorer, TestExplorer.device("d", 1001)));
            assertNull(store.getDevice("d", true));
            assertEquals(0, store.getDevices("example.player").size());
            assertTrue(store.addOrUpdateDevice(explorer, TestExplorer.device("d", 1001)));
            assertEquals(1, store.getDevices("example.player").size());
        } finally {
            store.cleanUp();
        }
    }
}
