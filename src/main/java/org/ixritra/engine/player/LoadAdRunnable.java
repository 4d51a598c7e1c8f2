/*
 * Carries out a deferred ad load for AdPlayer. It finds the click-through URL for the current ad
 * in the current VAST tag, starts ad playback in the activity, and then tells the IMA SDK the ad
 * is loaded.
 */
package org.ixritra.engine.player;

import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;

import org.ixritra.engine.logging.EngineLog;
import org.ixritra.sdk.controller.api.response.ClickThroughUrl;
import org.ixritra.sdk.controller.api.response.VastTag;

class LoadAdRunnable implements Runnable {
    final AdPlayer player;

    LoadAdRunnable(AdPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // These stay -1 and null when there is no current ad or the ad has no pod info; playback
        // still starts, with no click-through URL.
        int adIndex = -1;
        String clickThruUrl = null;

        Ad ad = player.activity.getCurrentAd();
        AdPodInfo adPodInfo;
        if (ad != null) {
            adPodInfo = ad.getAdPodInfo();
            if(adPodInfo != null) {
                adIndex = adPodInfo.getAdPosition();

                VastTag vastTag = player.activity.getCurrentVastTag();
                if(vastTag != null && vastTag.clickThroughUrls != null) {
                    for(ClickThroughUrl clickThroughUrl: vastTag.clickThroughUrls) {
                        // Pod positions and click-through indices are offset by one, so pod
                        // position 2 matches the entry with index 1; the first matching entry
                        // wins.
                        if(clickThroughUrl.index == adIndex - 1) {
                            clickThruUrl = clickThroughUrl.url;
                            break;
                        }
                    }
                }

                // The check avoids building log strings when debug logging is off.
                if(EngineLog.isDebugEnabled()) {
                    if(clickThruUrl == null) {
                        EngineLog.debug("AS/Player", "ads:ima_ad_player:loadAd: clickthrough not found: pos=" + adIndex);
                    }
                    else {
                        EngineLog.debug("AS/Player", "ads:ima_ad_player:loadAd: clickthrough found: pos=" + adIndex + " url=" + clickThruUrl);
                    }
                }
            }
        }

        EngineLog.debug("AS/Player", "ads:ima_ad_player:doLoad: pos=" + adIndex + " uri=" + player.adUri);

        // adUri was set by loadAd before this runnable was posted; the SDK hears of the load only
        // after the activity has been handed the parsed URI.
        player.activity.startAdPlayback(Uri.parse(player.adUri), clickThruUrl);
        player.activity.notifyImaSdkLoaded();
    }
}
