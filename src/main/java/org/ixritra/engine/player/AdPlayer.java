/*
 * Adapts the IMA SDK's VideoAdPlayer interface to the ad media player and views owned by
 * VideoPlayerActivity. Load and play requests are deferred onto the activity's handler by
 * adLimits.handlerDelay and carried out by LoadAdRunnable and PlayAdRunnable, which read adUri
 * from this object. Pause, resume and stop act at once. Besides reporting position, getAdProgress
 * drives the on-screen time-left label and the skip countdown. Registered SDK callbacks live in
 * the activity's adPlayerCallbacks list.
 */
package org.ixritra.engine.player;

import android.view.View;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.engine.R;
import org.ixritra.engine.logging.EngineLog;
import org.ixritra.sdk.utils.NetworkTypes;

class AdPlayer implements VideoAdPlayer {
    final VideoPlayerActivity activity;

    private Runnable playRunnable;
    private Runnable loadRunnable;
    /**
     * Set by loadAd and read by both runnables when they run.
     */
    String adUri;

    AdPlayer(VideoPlayerActivity activity) {
        this.activity = activity;
        this.playRunnable = new PlayAdRunnable(this);
        this.loadRunnable = new LoadAdRunnable(this);
    }

    @Override
    public void addCallback(VideoAdPlayerCallback callback) {
        // Duplicates are ignored, so each callback is held once.
        EngineLog.debug("AS/Player", "ads:ima_ad_player:addCallback: callback=" + callback);
        if(!activity.adPlayerCallbacks.contains(callback)) {
            activity.adPlayerCallbacks.add(callback);
        }
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        // Until the player reports a positive length, the SDK gets VIDEO_TIME_NOT_READY and the
        // labels are left unchanged.
        if(activity.adMediaPlayer == null || activity.adMediaPlayer.getLength() <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        long position = activity.adMediaPlayer.getTime();
        long duration = activity.adMediaPlayer.getLength();
        long timeLeft = duration - position;

        // These defaults apply when no current ad is known: the ad counts as not skippable and the
        // label gets no pod prefix.
        double skipOffset = 0;
        boolean skippable = false;
        int adPod = 0;
        int adPodSize = 0;

        Ad ad = activity.getCurrentAd();
        if(ad != null) {
            skippable = ad.isSkippable();
            skipOffset = ad.getSkipTimeOffset();
            if(ad.getAdPodInfo() != null) {
                adPod = ad.getAdPodInfo().getAdPosition();
                adPodSize = ad.getAdPodInfo().getTotalAds();
            }
        }

        // Position is divided by 1000 so it can be compared with the skip offset. At position 3500
        // with skipOffset 5.0, skipTimeLeft is 1.5, which rounds up below to a 2-second countdown.
        double skipTimeLeft = skipOffset - (double) position / 1000.0;

        String timeLeftText = NetworkTypes.formatDuration(timeLeft);
        // A pod prefix is added only for pods of two or more ads, for example "Ad 2 of 3: " before
        // the formatted time.
        if(adPodSize > 1) {
            timeLeftText = "Ad " + adPod + " of " + adPodSize + ": " + timeLeftText;
        }

        activity.adTimeLeftText.setText(timeLeftText);
        activity.adTimeLeftText.setVisibility(View.VISIBLE);

        // For ads that are not skippable, the skip text and container keep whatever visibility
        // they already have.
        if(skippable) {
            if (skipTimeLeft > 0.0) {
                long secondsLeft = (long) Math.ceil(skipTimeLeft);
                String text = activity.getResources().getString(R.string.you_can_skip_this_ad_in, secondsLeft);

                activity.adSkipText.setText(text);
                activity.adSkipText.setVisibility(View.VISIBLE);
                activity.adSkipContainer.setVisibility(View.GONE);
            } else {
                activity.adSkipText.setText("");
                activity.adSkipText.setVisibility(View.GONE);

                // The container is shown, and on the TV UI focused, only on its first change to
                // visible, so later polls do not pull focus back to it.
                if(activity.adSkipContainer.getVisibility() != View.VISIBLE) {
                    activity.adSkipContainer.setVisibility(View.VISIBLE);

                    if(IxriTraEngineBaseApplication.showTvUi()) {
                        activity.adSkipContainer.requestFocus();
                    }
                }
            }
        }

        return new VideoProgressUpdate(position, duration);
    }

    @Override
    public int getVolume() {
        // Reports 0 while no ad media player exists.
        if(activity.adMediaPlayer == null) {
            return 0;
        }
        else {
            return activity.adMediaPlayer.getVolume();
        }
    }

    @Override
    public void loadAd(String uri) {
        EngineLog.debug("AS/Player", "ads:ima_ad_player:loadAd: uri=" + uri);
        adUri = uri;

        // A pending load is cancelled first, so repeated calls produce one load after
        // adLimits.handlerDelay.
        activity.handler.removeCallbacks(loadRunnable);
        activity.handler.postDelayed(loadRunnable, activity.adLimits.handlerDelay);
    }

    @Override
    public void pauseAd() {
        EngineLog.debug("AS/Player", "ads:ima_ad_player:pauseAd");
        // The SDK is told of the pause only when a player exists to pause.
        if(activity.adMediaPlayer != null) {
            activity.adMediaPlayer.pause();

            activity.notifyImaSdkPause();
        }
    }

    @Override
    public void playAd() {
        EngineLog.debug("AS/Player", "ads:ima_ad_player:playAd");

        // As with loadAd, repeated calls within the delay collapse into one play.
        activity.handler.removeCallbacks(playRunnable);
        activity.handler.postDelayed(playRunnable, activity.adLimits.handlerDelay);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback callback) {
        EngineLog.debug("AS/Player", "ads:ima_ad_player:removeCallback: callback=" + callback);
        activity.adPlayerCallbacks.remove(callback);
    }

    @Override
    public void resumeAd() {
        EngineLog.debug("AS/Player", "ads:ima_ad_player:resumeAd");
        // Resumes directly, without the delay that playAd uses.
        if(activity.adMediaPlayer != null) {
            activity.adMediaPlayer.play();

            activity.notifyImaSdkPlay();
        }
    }

    @Override
    public void stopAd() {
        EngineLog.debug("AS/Player", "ads:ima_ad_player:stopAd");
        if(activity.adMediaPlayer != null) {
            // Stops at once and reports the end to the SDK; without a player nothing happens.
            activity.adMediaPlayer.stop();

            activity.notifyImaSdkEnded();
        }
    }
}
