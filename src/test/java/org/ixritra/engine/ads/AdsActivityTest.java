/*
 * Starts AdsActivity under Robolectric with an Intent whose "url" extra names the page, and checks
 * the screen through its WebView's shadow. The first test drives the JavaScript bridge registered
 * as "ixritraAppHost": showAds from a background thread, then closeAds with a code that becomes
 * the activity's result. The second starts without a URL and expects the screen to finish at once
 * with result 4. The third stores a Resolver host mapping and checks that the WebViewClient
 * fetches a mapped host itself from a MockWebServer and returns null for any other host.
 */
package org.ixritra.engine.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.ixritra.engine.R;
import org.ixritra.resolver.Resolver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {
    /**
     * Only compared with the shadow's last loaded URL; no test here fetches it.
     */
    private static final String AD_URL = "http://127.0.0.1:9/ad?slot=1";

    private static AdsActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdsActivity.class);
        // A null url leaves the extra out entirely, which is the case the second test needs.
        if (url != null) {
            intent.putExtra("url", url);
        }
        // setup() takes the activity through create, start and resume, so onCreate has already
        // loaded the URL or finished.
        return Robolectric.buildActivity(AdsActivity.class, intent).setup().get();
    }

    @Test
    public void screenLoadsItsUrlThenThePageShowsAndClosesIt() throws Exception {
        AdsActivity activity = open(AD_URL);
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(AD_URL, shadowOf(webView).getLastLoadedUrl());

        // The page calls the bridge on a background thread; the screen acts on the UI thread.
        JsObject bridge = (JsObject) shadowOf(webView).getJavascriptInterface("ixritraAppHost");
        // Joined before idling so whatever the bridge posted to the main looper is queued when
        // idle runs.
        Thread page = new Thread(bridge::showAds);
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        // showAds takes effect only once the looper has run, seen as a start margin of 0.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) webView.getLayoutParams()).getMarginStart());

        // While the ad is shown, back does not close the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // The code given to closeAds is the one read back as the activity's result.
        bridge.closeAds(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
    }

    @Test
    public void screenWithoutUrlEndsWithError() {
        AdsActivity activity = open(null);
        assertTrue(activity.isFinishing());
        assertEquals(4, shadowOf(activity).getResultCode());
    }

    @Test
    public void resolverHostsAreFetchedAtTheResolversAddressOthersLeftToTheWebView() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<p>ad</p>"));
        // Mapping entries take the form name=address; both settings are committed before the
        // activity opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Resolver.PREF_HOSTS, "ads.test=127.0.0.1")
                .putBoolean(Resolver.PREF_WEBVIEW, true).commit();
        WebView webView = open(AD_URL).findViewById(R.id.webview);

        // Called directly, as the WebView would for a subresource, with a request that only
        // carries a URL.
        WebResourceResponse response = shadowOf(webView).getWebViewClient()
                .shouldInterceptRequest(webView, request("http://ads.test:" + server.getPort() + "/ad.html"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        response.getData().transferTo(body);
        assertEquals("<p>ad</p>", body.toString("UTF-8"));
        // The MIME type comes without the charset part of the Content-Type header.
        assertEquals("text/html", response.getMimeType());
        // The request went to the mapped address yet kept the original host name and port in its
        // Host header.
        assertEquals("ads.test:" + server.getPort(), server.takeRequest().getHeader("Host"));

        // null tells the WebView to load the unmapped host itself.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request("http://other.test/")));
        server.shutdown();
    }

    /**
     * Besides the URL, every field is a fixed value: a GET without gesture, redirect or headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
