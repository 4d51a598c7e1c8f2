// Stand-in for the Google IMA ads SDK (an ad service, not rebuilt): an ad's description.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    boolean isSkippable();

    double getSkipTimeOffset();

    AdPodInfo getAdPodInfo();

    String getSurveyUrl();

    String getTraffickingParameters();
}
