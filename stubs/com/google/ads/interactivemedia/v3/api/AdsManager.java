// Stand-in for the Google IMA ads SDK (an ad service, not rebuilt): plays the loaded linear ads one by one through the app's VideoAdPlayer and raises the SDK's events.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {
    /** One linear ad of the VAST response: its media file and skip offset (HH:MM:SS[.mmm], empty when not skippable). */
    static class VastAd implements Ad, AdPodInfo {
        final String mediaUrl;
        private final double skipOffset;
        int position;
        int total;

        VastAd(String mediaUrl, String skipOffset) {
            this.mediaUrl = mediaUrl;
            double seconds = -1;
            if (skipOffset.matches("\\d+:\\d+:\\d+(\\.\\d+)?")) {
                String[] parts = skipOffset.split(":");
                seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
            }
            this.skipOffset = seconds;
        }

        public boolean isSkippable() { return skipOffset >= 0; }
        public double getSkipTimeOffset() { return skipOffset; }
        public AdPodInfo getAdPodInfo() { return this; }
        public String getSurveyUrl() { return null; }
        public String getTraffickingParameters() { return null; }
        public int getAdPosition() { return position; }
        public int getTotalAds() { return total; }
        public int getPodIndex() { return 0; }
    }

    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final List<VastAd> ads;
    private final VideoAdPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int current;
    private boolean started;

    private final VideoAdPlayer.VideoAdPlayerCallback callback = new VideoAdPlayer.VideoAdPlayerCallback() {
        public void onPlay() {}
        public void onPause() {}
        public void onLoaded() {}

        public void onEnded() {
            next(AdEvent.AdEventType.COMPLETED);
        }

        public void onError() {
            for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                listener.onAdError(new AdErrorEvent(new AdError("ad playback failed")));
            }
            next(AdEvent.AdEventType.COMPLETED);
        }
    };

    /** While ads play, the SDK asks the player for their progress, as for its skip countdown. */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (started) {
                player.getAdProgress();
                handler.postDelayed(this, 250);
            }
        }
    };

    AdsManager(List<VastAd> ads, VideoAdPlayer player) {
        this.ads = ads;
        this.player = player;
        for (VastAd ad : ads) {
            ad.position = ads.indexOf(ad) + 1;
            ad.total = ads.size();
        }
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type, getCurrentAd());
        for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
            listener.onAdEvent(event);
        }
    }

    /** The first ad is ready once init returns, as the SDK reports it. */
    public void init(AdsRenderingSettings settings) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fire(AdEvent.AdEventType.LOADED);
            }
        });
    }

    /** Pauses the content and plays the first ad; the SDK's own player (none given) cannot render here. */
    public void start() {
        if (started) {
            return;
        }
        if (player == null) {
            callback.onError();
            return;
        }
        started = true;
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        player.addCallback(callback);
        play();
        handler.postDelayed(progressTask, 250);
    }

    private void play() {
        player.loadAd(ads.get(current).mediaUrl);
        player.playAd();
    }

    /** After one ad the next one plays; after the last the content resumes. */
    private void next(AdEvent.AdEventType type) {
        if (!started) {
            return;
        }
        fire(type);
        current++;
        if (current < ads.size()) {
            fire(AdEvent.AdEventType.LOADED);
            play();
            return;
        }
        started = false;
        // The player may be telling its callbacks of the end right now: the callback leaves after.
        handler.post(new Runnable() {
            @Override
            public void run() {
                player.removeCallback(callback);
            }
        });
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    public void pause() {
        if (started) {
            player.pauseAd();
        }
    }

    public void resume() {
        if (started) {
            player.resumeAd();
        }
    }

    /** Skips the ad playing once its skip offset has passed. */
    public void skip() {
        VastAd ad = current < ads.size() ? ads.get(current) : null;
        if (!started || ad == null || !ad.isSkippable() || player.getAdProgress().getCurrentTime() < ad.getSkipTimeOffset() * 1000) {
            return;
        }
        player.removeCallback(callback);
        player.stopAd();
        player.addCallback(callback);
        next(AdEvent.AdEventType.SKIPPED);
    }

    public void destroy() {
        if (started) {
            started = false;
            player.removeCallback(callback);
            player.stopAd();
        }
    }

    public Ad getCurrentAd() {
        return current < ads.size() ? ads.get(current) : null;
    }
}
