/*
 * Reads and writes ad settings in the app's default SharedPreferences, each method one boolean key
 * with its own default, looked up again on every call.
 */
package org.ixritra.sdk.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The person's ad choices in the default preferences. Ads show unless turned off; the per-kind
 * switches matter for a person who has no-ads.
 */
public class AdPreferences {
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean shouldShowAds(Context context) {
        // Defaults to true, so ads show until the key is stored false.
        return prefs(context).getBoolean("show_ads", true);
    }

    public static boolean isBonusAdsAllowed(Context context) {
        return prefs(context).getBoolean("allow_bonus_ads", true);
    }

    public static void setBonusShown(Context context, boolean shown) {
        // apply writes to disk asynchronously and returns at once; a read right after already sees
        // the new value in memory.
        prefs(context).edit().putBoolean("bonus_ads_shown", shown).apply();
    }

    /**
     * The interstitial switches for preroll, pause and close each have their own key and default
     * to true.
     */
    public static boolean showInterstitialPreroll(Context context) {
        return prefs(context).getBoolean("show_interstitial_preroll", true);
    }

    public static boolean showInterstitialPause(Context context) {
        return prefs(context).getBoolean("show_interstitial_pause", true);
    }

    public static boolean showInterstitialClose(Context context) {
        return prefs(context).getBoolean("show_interstitial_close", true);
    }

    /**
     * These placement switches use keys separate from the show_interstitial ones above, so the two
     * sets can differ.
     */
    public static boolean isPrerollEnabled(Context context) {
        return prefs(context).getBoolean("ads_preroll", true);
    }

    public static boolean isPauseEnabled(Context context) {
        return prefs(context).getBoolean("ads_pause", true);
    }

    public static boolean isCloseEnabled(Context context) {
        return prefs(context).getBoolean("ads_close", true);
    }

    public static boolean isCustomAdsWaterfallEnabled(Context context) {
        // The only switch here that defaults to false: the custom waterfall stays off until the
        // key is stored true.
        return prefs(context).getBoolean("custom_ads_waterfall", false);
    }
}
