/*
 * Builds Route values from a MAC and an IP address string, and reads addresses back out of Route
 * and Device values. Both one-argument creators delegate to createRoute(macAddr, ipAddress), which
 * puts the address in the IPv4 or IPv6 field according to its format; the MAC getters search a
 * Device's route map.
 */
package com.amazon.whisperlink.android.util;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.StringUtil;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Supply utility functions for {@link Route}
 */
public class RouteUtil {

    /**
     * Check the route contains the ip.
     */
    public static boolean containsIp(Route device, String targetIp) {

        // A null route, a null target, or a target that StringUtil reports as empty gives false;
        // otherwise the target must equal one of the two address fields exactly.
        if (device != null && targetIp != null && !StringUtil.isEmpty(targetIp)) {
            if (targetIp.equals(device.ipv4) || targetIp.equals(device.ipv6)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Create a route from an IPv4 or IPv6 address without hardware address.
     *
     * @see #createRoute(String, String)
     */
    public static Route createRoute(String ipAddress) {
        return createRoute(null, ipAddress);
    }

    /**
     * An address that is neither valid IPv4 nor valid IPv6, such as a host name, is dropped; for
     * example, ("aa:bb", "fe80::1") yields a route with only hardwareAddr and ipv6 set.
     */
    public static Route createRoute(String macAddr, String ipAddress) {
        String ipAddr = null;
        String ipAddr6 = null;

        if (ipAddress != null) {
            if (InetAddressUtils.isIPv4Address(ipAddress)) {
                ipAddr = ipAddress;
            } else if (InetAddressUtils.isIPv6Address(ipAddress)) {
                ipAddr6 = ipAddress;
            }
        }

        // With no usable IP and no MAC, callers get null; for example, createRoute("myhost")
        // returns null.
        if (StringUtil.isEmpty(ipAddr) && StringUtil.isEmpty(ipAddr6) && StringUtil.isEmpty(macAddr)) {
            // No route information. Return null
            return null;
        }

        // Create Route
        Route route = new Route();
        route.setHardwareAddr(macAddr);
        route.setIpv4(ipAddr);
        route.setIpv6(ipAddr6);

        return route;
    }

    public static Route createRouteWithMacAddr(String macAddr) {
        return createRoute(macAddr, null);
    }

    public static String getAnyMac(Device dev) {
        String mac = null;
        if (dev != null) {
            Map<String, Route> routes = dev.routes;
            if (routes != null && !routes.isEmpty()) {
                // Takes the first route, in the map's iteration order, that has a non-empty
                // hardwareAddr, so with several such routes the result depends on the map.
                Iterator<String> itr = dev.routes.keySet().iterator();
                for (Route route; itr.hasNext(); ) {
                    route = dev.routes.get(itr.next());
                    if (route != null && !StringUtil.isEmpty(route.hardwareAddr)) {
                        mac = route.hardwareAddr;
                        break;
                    }
                }
            }
        }
        return mac;
    }

    public static String getWfdMac(Device dev) {
        String mac = null;
        if (dev != null) {
            Map<String, Route> routes = dev.routes;
            if (routes != null && !routes.isEmpty()) {
                // Only the route stored under the key "wfd" is consulted, so MACs on other routes
                // are ignored.
                Route wfdRoute = dev.routes.get("wfd");
                if (wfdRoute != null && !StringUtil.isEmpty(wfdRoute.hardwareAddr)) {
                    mac = wfdRoute.hardwareAddr;
                }
            }
        }
        return mac;
    }
}
