/*
 * Checks how WPDeviceUtil merges a freshly seen Device into the kept one: updateDeviceRoutes adds,
 * changes or removes the route of one channel, and updateDeviceInfo copies the name and type. Each
 * call returns true only when the kept record changed, which the tests check by repeating a call
 * with nothing new.
 */
package com.amazon.whisperlink.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;

/** Merging what is learned of a device into the record kept of it. */
public class WPDeviceUtilTest {
    /**
     * Only the IPv4 address and unsecure port are set, which is enough for the equality checks.
     */
    private static Route route(String ipv4, int port) {
        Route route = new Route();
        route.setIpv4(ipv4);
        route.setUnsecurePort(port);
        return route;
    }

    /**
     * Both devices share name, uuid and type, so only the fields a test changes differ.
     */
    private static Device device(String channel, Route route) {
        Device device = new Device("TV", "uuid-1", 1);
        if (route != null) {
            device.putToRoutes(channel, route);
        }
        return device;
    }

    @Test
    public void routesAreAddedUpdatedAndRemoved() {
        Device kept = device("inet", null);
        Device seen = device("inet", route("10.0.0.2", 4000));

        assertTrue(WPDeviceUtil.updateDeviceRoutes(kept, seen, "inet", true));
        assertEquals(route("10.0.0.2", 4000), kept.getRoutes().get("inet"));
        // Kept holds its own copy, so editing seen's route afterwards leaves kept unchanged until
        // the next update.
        assertFalse("a copy is kept", kept.getRoutes().get("inet") == seen.getRoutes().get("inet"));

        // A repeat with the same route changes nothing and returns false.
        assertFalse(WPDeviceUtil.updateDeviceRoutes(kept, seen, "inet", true));
        seen.getRoutes().get("inet").setIpv4("10.0.0.3");
        assertTrue(WPDeviceUtil.updateDeviceRoutes(kept, seen, "inet", true));
        assertEquals("10.0.0.3", kept.getRoutes().get("inet").getIpv4());

        // false as the last argument removes kept's route for the channel even though seen still
        // has one.
        assertTrue(WPDeviceUtil.updateDeviceRoutes(kept, seen, "inet", false));
        assertNull(kept.getRoutes().get("inet"));
        // Neither device has a "bt" route, so there is nothing to change.
        assertFalse(WPDeviceUtil.updateDeviceRoutes(kept, seen, "bt", true));
    }

    @Test
    public void deviceInfoTakesTheNewValues() {
        Device kept = device("inet", null);
        Device seen = device("inet", null);
        // Identical devices give false; only the changed name and type below make it true.
        assertFalse(WPDeviceUtil.updateDeviceInfo(kept, seen));
        seen.setFriendlyName("Living room TV");
        seen.setDeviceType(2);
        assertTrue(WPDeviceUtil.updateDeviceInfo(kept, seen));
        assertEquals("Living room TV", kept.getFriendlyName());
        assertEquals(2, kept.getDeviceType());
    }
}
