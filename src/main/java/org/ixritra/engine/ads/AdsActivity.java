/*
 * Shows a web page in a WebView, loading the URL from the launching intent's "url" extra, and
 * finishes with a result code when it is closed or setup fails. onCreate inflates the layout, sets
 * up the WebView clients and user agent, and attaches the script bridge before loading the page,
 * so scripts on the first page can reach it. Link navigations go to outside apps, and requests to
 * hosts Resolver knows can be served by CustomNetworkHandler.
 */
package org.ixritra.engine.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.ixritra.engine.R;
import org.ixritra.resolver.CustomNetworkHandler;
import org.ixritra.resolver.Resolver;
import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.utils.Logger;

public class AdsActivity extends Activity implements AdsActivityInterface {
    private final static String TAG = "AS/AA";
    private WebView webView;
    private JsObject jsObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.ads_activity);
        }
        catch(Throwable t) {
            Logger.e(TAG, "Failed to create activity", t);
            exitError("init_activity_failed");
            // If the layout cannot be inflated, the activity finishes at once; the return keeps
            // onCreate from touching a WebView that was never found.
            return;
        }

        webView = findViewById(R.id.webview);
        setupWebView();
        initJavascriptInterface();
        loadAds();
    }

    private void setupWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.v(TAG + "/Console", consoleMessage.message() + " at " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
                // Returning true marks the message as handled, so it is logged only through this
                // verbose tag.
                return true;
            }
        });

        WebSettings settings = webView.getSettings();
        // The suffix is joined to the stock WebView agent with one space, and the stock part stays
        // first.
        String userAgent = settings.getUserAgentString() + " " + IxriTra.getUserAgentSuffix();
        Logger.v(TAG, "startNavigation: userAgent=" + userAgent);
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(userAgent);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    startActivity(intent);
                }
                catch(Throwable t) {
                    Logger.e(TAG, "Failed to open URL in an external browser: " + t.getMessage());
                }
                // Returning true cancels the navigation inside the WebView, so the page stays
                // where it is whether or not an outside app opened the link.
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    if (request != null) {
                        String host = request.getUrl().getHost();
                        Resolver resolver = Resolver.getInstance(AdsActivity.this);
                        if (resolver.useCustomResolverForWebView() && resolver.has(host)) {
                            return CustomNetworkHandler.handle(AdsActivity.this, request, false);
                        }
                    }
                } catch (Throwable ignored) {
                }
                // Null tells the WebView to load the resource itself; any exception above also
                // falls through to this default.
                return null;
            }
        });
    }

    /**
     * Page scripts reach jsObject as window.ixritraAppHost. onCreate adds it before loadAds, so
     * it is present for the first page.
     */
    protected void initJavascriptInterface() {
        jsObject = new JsObject(this, webView);
        webView.addJavascriptInterface(jsObject, "ixritraAppHost");
    }

    private void loadAds() {
        Intent intent = getIntent();
        if (intent == null) {
            exitError("no_intent");
            return;
        }

        String sourceUrl = intent.getStringExtra("url");
        // TextUtils.isEmpty catches both a missing extra (null) and an empty string, and either
        // one ends the activity through exitError.
        if (TextUtils.isEmpty(sourceUrl)) {
            exitError("empty_url");
            return;
        }

        webView.loadUrl(sourceUrl);
    }

    private void exitError(String error) {
        Logger.e(TAG, "error: " + error);
        // Every setup failure finishes the activity through closeAds with result code 4, so the
        // launching activity receives it as the result.
        closeAds(4);
    }

    @Override
    public void showAds() {
        View decorView = getWindow().getDecorView();
        // The cast assumes the WebView's parent supplies MarginLayoutParams; any other params type
        // would throw ClassCastException here.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        layoutParams.setMarginStart(0);

        Logger.v(TAG, "show: w=" + decorView.getWidth() + " h=" + decorView.getHeight());

        // Changing the params does not lay the view out again by itself; requestLayout makes the
        // zero start margin take effect.
        webView.requestLayout();
    }

    @Override
    public void closeAds(int result) {
        // setResult has to run before finish for the code to reach the launching activity.
        setResult(result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // prevent leaving activity by hitting "back" button
    }
}
