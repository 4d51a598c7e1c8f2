// Stand-in for the Google IMA ads SDK (an ad service, not rebuilt): the ad loader fetches the VAST tag URL and hands over its linear ads, or an ad error when it has none (no fill).
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AdsManager.VastAd> ads = new ArrayList<>();
                String error = null;
                // The tag's XML is parsed as given. VAST wrappers are not followed, and only the
                // first MediaFile of each Linear is kept. The IMA SDK resolves wrappers and
                // chooses a media file by type and size.
                try (InputStream in = new URL(request.adTagUrl).openStream()) {
                    NodeList linears = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                            .getElementsByTagName("Linear");
                    for (int i = 0; i < linears.getLength(); i++) {
                        Element linear = (Element) linears.item(i);
                        NodeList files = linear.getElementsByTagName("MediaFile");
                        if (files.getLength() > 0) {
                            ads.add(new AdsManager.VastAd(files.item(0).getTextContent().trim(), linear.getAttribute("skipoffset")));
                        }
                    }
                } catch (Exception e) {
                    error = "ad request failed: " + e;
                }
                final AdError adError = error != null ? new AdError(error) : ads.isEmpty() ? new AdError("no fill") : null;
                final AdsManager manager = adError == null ? new AdsManager(ads, request.container.player) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (manager != null) {
                            for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
                                listener.onAdsManagerLoaded(new AdsManagerLoadedEvent(manager));
                            }
                        } else {
                            for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                                listener.onAdError(new AdErrorEvent(adError));
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
