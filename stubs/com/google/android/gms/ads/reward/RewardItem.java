// Stand-in for play-services-ads (an ad service, not rebuilt): the reward for a watched video.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
