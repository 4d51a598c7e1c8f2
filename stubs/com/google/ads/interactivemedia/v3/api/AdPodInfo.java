// Stand-in for the Google IMA ads SDK (an ad service, not rebuilt): an ad's place in its pod.
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
    int getAdPosition();

    int getTotalAds();

    int getPodIndex();
}
