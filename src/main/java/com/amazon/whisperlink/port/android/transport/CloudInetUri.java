/*
 * Converts between a Route describing a local network endpoint and a colon-separated URI string
 * bound to the Wi-Fi SSID the device is currently on. Each constructor takes one form and derives
 * the other once, storing both in final fields. A failed derivation leaves that field null, except
 * that a non-numeric port while parsing throws NumberFormatException. Building escapes backslashes
 * and colons in the values. Parsing walks key/value pairs with getNextField, which honours that
 * escaping, and it keeps a route only if its SSID equals the live one.
 */
package com.amazon.whisperlink.port.android.transport;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

public class CloudInetUri {
    private static final String INET_ROUTE_URI_PREFIX = "uri:urn:inet-endpoint";
    private static final String TAG = "CloudInetUri";
    private static final String URI_FIELD_IPV4 = "ipv4";
    private static final String URI_FIELD_MAC = "mac";
    private static final String URI_FIELD_SEC_PORT = "sec";
    private static final String URI_FIELD_UNSEC_PORT = "unsec";
    private final Context context;
    private final Route inetRoute;
    private final String inetUri;

    public CloudInetUri(Route route, Context context) {
        this.inetRoute = route;
        this.context = context;
        this.inetUri = buildInetUri(route, context);
    }

    public CloudInetUri(String uri, Context context) {
        this.inetUri = uri;
        this.context = context;
        this.inetRoute = convertUriToInetRoute(uri, context);
    }

    private String buildInetUri(Route route, Context context) {
        // Requires an IPv4 address and at least one port that is both set and not negative;
        // anything less yields a null URI.
        if (route == null || !route.isSetIpv4() || ((!route.isSetUnsecurePort() || route.getUnsecurePort() < 0) && (!route.isSetSecurePort() || route.getSecurePort() < 0))) {
            Log.info(TAG, "Incomplete or null inet route");
            return null;
        }
        // The SSID is read from the live Wi-Fi connection each time, so a device with no
        // connection info produces a null URI.
        String ssid = escape(getSsid());
        if (StringUtil.isEmpty(ssid)) {
            Log.info(TAG, "Invalid local SSID");
            return null;
        }
        String hwAddr = escape(route.getHardwareAddr());
        String ip = route.getIpv4();
        int unsecPort = route.getUnsecurePort();
        int secPort = route.getSecurePort();
        Log.debug(TAG, "Created uri for local inet route");
        return "uri:urn:inet-endpoint:ssid:" + ssid + (hwAddr != null ? ":mac:" + hwAddr : "") + ":ipv4:" + ip + ":unsec:" + unsecPort + ":sec:" + secPort;
    }

    private Route convertUriToInetRoute(String uri, Context context) {
        // 22 is the prefix length of 21 plus the colon that follows it, so parsing starts at the
        // first key.
        int pos = 22;
        if (uri == null || !uri.startsWith(INET_ROUTE_URI_PREFIX)) {
            Log.debug(TAG, "Inet uri is null or has invalid prefix");
            return null;
        }
        Route route = new Route(); // Converts a uri to a valid route, or returns null
        boolean ssidMatch = false;
        while (pos < uri.length()) {
            String key = getNextField(uri, pos);
            // Each step skips the field and its trailing colon; the loop ends once pos passes the
            // end of the string.
            pos += key.length() + 1;
            String value = getNextField(uri, pos);
            pos += value.length() + 1;
            if (key.equals("ssid")) {
                String ssid = unescape(value);
                // A URI from a different network, or one with an empty SSID, rejects the whole
                // route.
                if (StringUtil.isEmpty(ssid) || !StringUtil.sameString(ssid, getSsid())) {
                    Log.debug(TAG, "Device is not in the same network as the local one " + ssid);
                    return null;
                }
                ssidMatch = true;
            } else if (key.equals(URI_FIELD_MAC)) {
                route.setHardwareAddr(unescape(value));
            } else if (key.equals(URI_FIELD_IPV4)) {
                route.setIpv4(value);
            } else if (key.equals(URI_FIELD_UNSEC_PORT)) {
                // Ports of zero or below are skipped, so a URI built from a route whose port is 0
                // parses back with that port unset. NumberFormatException from a non-numeric value
                // is not caught here.
                int port = Integer.valueOf(value).intValue();
                if (port > 0) {
                    route.setUnsecurePort(port);
                }
            } else if (key.equals(URI_FIELD_SEC_PORT)) {
                int port = Integer.valueOf(value).intValue();
                if (port > 0) {
                    route.setSecurePort(port);
                }
            } else {
                Log.debug(TAG, "Unknown field");
            }
        }
        // Unlike building, parsing also requires a hardware address, so a URI built without the
        // mac segment never parses back into a route.
        if (route.isSetHardwareAddr() && route.isSetIpv4() && ssidMatch && (route.isSetUnsecurePort() || route.isSetSecurePort())) {
            return route;
        }
        Log.debug(TAG, "Incomplete inet route");
        return null;
    }

    private String escape(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslash later inserted before each colon
        // cannot merge with one already in the value.
        return value.replaceAll("\\\\", "\\\\\\\\").replaceAll(":", "\\\\:");
    }

    private String getNextField(String comm, int start) {
        if (comm == null || start >= comm.length()) {
            return null;
        }
        int end = start;
        while (end < comm.length()) {
            char currentChar = comm.charAt(end);
            if (currentChar == ':') {
                break;
            } else if (currentChar == '\\') {
                // A backslash consumes itself and the character after it, so an escaped colon
                // stays inside the field. For example, "a\:b:x" read from position 0 yields
                // "a\:b".
                end += 2;
            } else {
                end++;
            }
        }
        return comm.substring(start, end);
    }

    private String getSsid() {
        WifiManager wifiMgr = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = wifiMgr.getConnectionInfo();
        if (wifi != null) {
            return wifi.getSSID();
        }
        return null;
    }

    private String unescape(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("\\\\\\\\", "\\\\").replaceAll("\\\\:", ":");
    }

    public Route getRoute() {
        return this.inetRoute;
    }

    public String getUri() {
        return this.inetUri;
    }
}
