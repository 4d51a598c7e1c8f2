// Stand-in for the Google IMA ads SDK (an ad service, not rebuilt): the view and player that show ads.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
    ViewGroup container;
    VideoAdPlayer player;

    public void setAdContainer(ViewGroup container) {
        this.container = container;
    }

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }
}
