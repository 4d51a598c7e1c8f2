package org.ixritra.engine.ads;

/** What the ad page may ask of the screen that hosts it. */
public interface AdsActivityInterface {
    void showAds();

    void closeAds(int result);
}
