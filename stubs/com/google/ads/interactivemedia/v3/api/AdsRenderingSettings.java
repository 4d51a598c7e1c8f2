// Stand-in for the Google IMA ads SDK (an ad service, not rebuilt): rendering settings.
package com.google.ads.interactivemedia.v3.api;

public class AdsRenderingSettings {
    boolean preloading;
    boolean focusSkipButton;

    public void setEnablePreloading(boolean enable) {
        preloading = enable;
    }

    public void setFocusSkipButtonWhenAvailable(boolean focus) {
        focusSkipButton = focus;
    }
}
