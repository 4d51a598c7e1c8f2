package org.ixritra.sdk.controller.api.response;

import java.util.List;

/**
 * Ad settings from the engine: limits, timings and the enabled ad providers.
 */
public class AdConfig {
    public int max_ads = 2;
    public int ima_sdk_handler_delay = 250;
    public int admob_interstitial_background_load_interval;
    public List<String> providers;
    public List<String> placements;

    public boolean isProviderEnabled(String name) {
        return providers != null && providers.contains(name);
    }

    public boolean isPlacementEnabled(String name) {
        return placements != null && placements.contains(name);
    }
}
