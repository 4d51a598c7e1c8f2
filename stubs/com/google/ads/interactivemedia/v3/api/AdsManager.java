// Stand-in for the Google IMA ads SDK (an ad service, not rebuilt): the manager of loaded ads (none load here, so it holds no ad).
package com.google.ads.interactivemedia.v3.api;

public class AdsManager {
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
    }

    public void init(AdsRenderingSettings settings) {
    }

    public void start() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void skip() {
    }

    public void destroy() {
    }

    public Ad getCurrentAd() {
        return null;
    }
}
