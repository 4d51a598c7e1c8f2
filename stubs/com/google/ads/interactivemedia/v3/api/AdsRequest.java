// Stand-in for the Google IMA ads SDK (an ad service, not rebuilt): an ad request.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {
    String adTagUrl;
    AdDisplayContainer container;
    ContentProgressProvider progressProvider;

    public void setAdTagUrl(String url) {
        adTagUrl = url;
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
        this.container = container;
    }

    public void setContentProgressProvider(ContentProgressProvider provider) {
        progressProvider = provider;
    }
}
