// Stand-in for the Google IMA ads SDK (an ad service, not rebuilt): the player an app hands the SDK to show ads.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onLoaded();

        void onEnded();

        void onError();
    }

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();

    int getVolume();

    void loadAd(String uri);

    void playAd();

    void pauseAd();

    void resumeAd();

    void stopAd();
}
