// Stand-in for the Google IMA ads SDK (an ad service, not rebuilt): an ad event and its listener.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    public enum AdEventType { LOG, LOADED, SKIPPED, COMPLETED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType type;
    private final Ad ad;

    public AdEvent(AdEventType type, Ad ad) {
        this.type = type;
        this.ad = ad;
    }

    public AdEventType getType() {
        return type;
    }

    public Ad getAd() {
        return ad;
    }
}
