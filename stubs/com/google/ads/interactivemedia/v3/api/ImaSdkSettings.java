// Stand-in for the Google IMA ads SDK (an ad service, not rebuilt): SDK settings.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    boolean autoPlayAdBreaks;
    boolean debugMode;

    public void setAutoPlayAdBreaks(boolean autoPlay) {
        autoPlayAdBreaks = autoPlay;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
