/*
 * Converts an inet route to a cloud URI string and back while the shadow Wi-Fi reports a given
 * SSID. The URI records the SSID, and parsing it on a different SSID yields no route.
 */
package com.amazon.whisperlink.port.android.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.amazon.whisperlink.service.Route;

/** An inet route as a cloud URI and back, accepted only on the same Wi-Fi network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK runs without the app's own Application
public class CloudInetUriTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test starts on the SSID home:net, whose colon shows how the URI escapes separators.
        onNetwork("home:net");
    }

    /**
     * Replaces the connection info of the shadow WifiManager, so CloudInetUri objects created
     * afterwards read this SSID.
     */
    private void onNetwork(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void routeTravelsAsUriOnTheSameNetworkOnly() {
        Route route = new Route();
        route.setIpv4("10.0.0.2");
        route.setHardwareAddr("00:11:22:33:44:55");
        route.setUnsecurePort(4000);
        route.setSecurePort(4001);

        String uri = new CloudInetUri(route, context).getUri();
        // Colons inside the SSID and the MAC are escaped with a backslash and the SSID is quoted,
        // so the colon-separated fields still split correctly; parsing then gives back a route
        // equal to the original.
        assertEquals("uri:urn:inet-endpoint:ssid:\"home\\:net\":mac:00\\:11\\:22\\:33\\:44\\:55:ipv4:10.0.0.2:unsec:4000:sec:4001", uri);
        assertEquals(route, new CloudInetUri(uri, context).getRoute());

        onNetwork("elsewhere");
        // The same URI read on another network gives null.
        assertNull(new CloudInetUri(uri, context).getRoute());
    }
}
