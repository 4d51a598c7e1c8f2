package org.ixritra.engine.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.ixritra.engine.logging.EngineLog;
import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.controller.api.response.AdConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The AdMob interstitials (one per placement) and the rewarded video, under the engine's ad
 * config.
 */
public class AdManager {
    private final AdConfig config;
    private final Map<String, InterstitialAd> interstitials = new HashMap<>();
    private RewardedVideoAd rewardedVideoAd;

    public AdManager(AdConfig config) {
        this.config = config;
    }

    /** A screen that shows ads starts and stops using the ad SDK; the SDK here needs no set-up. */
    public static void start(Context context) {
    }

    public static void stop(Context context) {
    }

    public boolean isProviderEnabled(String provider) {
        return config != null && config.isProviderEnabled(provider);
    }

    public boolean isPlacementEnabled(String placement) {
        return config != null && config.isPlacementEnabled(placement);
    }

    /** Creates and loads the interstitial of a placement; a missing unit id loads nothing. */
    public void initInterstitial(String placement, String unitId, AdListener listener) {
        if (unitId == null) {
            EngineLog.info("AS/Ads", "initInterstitial: no unit id: placement=" + placement);
            return;
        }
        InterstitialAd ad = new InterstitialAd(IxriTra.context());
        ad.setAdUnitId(unitId);
        ad.setAdListener(listener);
        interstitials.put(placement, ad);
        ad.loadAd();
    }

    public boolean isInterstitialLoaded(String placement) {
        InterstitialAd ad = interstitials.get(placement);
        return ad != null && ad.isLoaded();
    }

    public boolean showInterstitial(String placement) {
        if (!isInterstitialLoaded(placement)) {
            return false;
        }
        interstitials.get(placement).show();
        return true;
    }

    public String getRewardedUnitId() {
        return IxriTra.getStringAppMetadata("adMobRewardedVideoId");
    }

    /** Loads the rewarded video; true when one is already loaded. */
    public boolean loadRewardedAd(Context context, String unitId, RewardedVideoAdListener listener) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        rewardedVideoAd.setRewardedVideoAdListener(listener);
        if (rewardedVideoAd.isLoaded()) {
            return true;
        }
        rewardedVideoAd.loadAd(unitId);
        return false;
    }

    public boolean isRewardedVideoLoaded() {
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    public boolean showRewardedVideo() {
        if (!isRewardedVideoLoaded()) {
            return false;
        }
        rewardedVideoAd.show();
        return true;
    }

    /** A placement's ad point passed (the screen closes); its interstitial is dropped. */
    public void reportEvent(String placement) {
        interstitials.remove(placement);
    }
}
