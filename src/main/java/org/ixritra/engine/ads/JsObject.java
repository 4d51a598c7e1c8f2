package org.ixritra.engine.ads;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The ad page's bridge (window.ixritraAppHost). The page calls it on a background thread, so each
 * call runs on the UI thread through the WebView.
 */
public class JsObject {
    private final AdsActivityInterface host;
    private final WebView webView;

    public JsObject(AdsActivityInterface host, WebView webView) {
        this.host = host;
        this.webView = webView;
    }

    @JavascriptInterface
    public void showAds() {
        webView.post(host::showAds);
    }

    @JavascriptInterface
    public void closeAds(int result) {
        webView.post(() -> host.closeAds(result));
    }
}
