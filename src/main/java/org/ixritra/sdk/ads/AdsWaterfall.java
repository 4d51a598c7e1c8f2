package org.ixritra.sdk.ads;

import android.os.Handler;

import org.ixritra.sdk.controller.api.response.AdConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Goes through the ad inventories of one placement (preroll, pause, unpause, close) in order:
 * the first loaded one is shown, the first untried one is loaded, a failed one is passed over.
 * When all have failed the listener hears onAdsFinished. At most max_ads ads show per placement.
 */
public class AdsWaterfall {
    public interface Listener {
        /** Starts loading an inventory; false when it cannot be loaded now. */
        boolean loadInventory(String inventory);

        /** Shows a loaded inventory; false when it did not show. */
        boolean showInventory(String placement, String inventory);

        void onAdsFinished();
    }

    /** Thrown when the placement has shown as many ads as the config allows. */
    public static class FrequencyCapError extends Exception {
        public FrequencyCapError(String message) {
            super(message);
        }
    }

    private static final int NONE = 0;
    private static final int REQUESTED = 1;
    private static final int LOADED = 2;
    private static final int FAILED = 3;

    private final AdConfig config;
    private final Handler handler;
    private final Listener listener;
    private final List<String> inventories = new ArrayList<>();
    private final Map<String, Integer> states = new HashMap<>();
    private String placement;
    private int shown;

    public AdsWaterfall(AdConfig config, Handler handler, Listener listener) {
        this.config = config;
        this.handler = handler;
        this.listener = listener;
    }

    public void setPlacement(String placement) {
        setPlacement(placement, false);
    }

    /** Switches to a placement; with reset (or a new placement) every inventory is untried again. */
    public void setPlacement(String placement, boolean reset) {
        if (reset || !placement.equals(this.placement)) {
            states.clear();
            shown = 0;
            inventories.clear();
            inventories.add("vast");
            if (!"unpause".equals(placement)) {
                inventories.add("admob_interstitial_" + placement);
            }
            if ("preroll".equals(placement)) {
                inventories.add("admob_rv");
            }
            inventories.add("custom");
        }
        this.placement = placement;
    }

    public String getPlacement() {
        return placement;
    }

    private int state(String inventory) {
        Integer state = states.get(inventory);
        return state == null ? NONE : state;
    }

    public boolean hasInventory(String placement, String inventory) {
        return placement.equals(this.placement) ? state(inventory) == LOADED : false;
    }

    public void startLoading(String inventory) {
        states.put(inventory, REQUESTED);
    }

    public void setVastTagsCount(int count) {
        if (count == 0) {
            states.put("vast", FAILED);
        }
    }

    public void onInventoryRequested(String inventory) {
        states.put(inventory, REQUESTED);
    }

    public void onInventoryLoaded(String inventory) {
        states.put(inventory, LOADED);
    }

    public void onInventoryFailed(String inventory) {
        boolean waiting = state(inventory) == REQUESTED;
        states.put(inventory, FAILED);
        if (waiting) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        }
    }

    public void resetInventory(String inventory) {
        states.remove(inventory);
    }

    /** Moves an inventory to the head of the order. */
    public void setPriorityInventory(String inventory) {
        if (inventories.remove(inventory)) {
            inventories.add(0, inventory);
        }
    }

    /** An interstitial inventory may show when AdMob is enabled and the placement has it. */
    public boolean isInterstitialAllowed(String placement, String inventory) {
        return config.isProviderEnabled("admob") && placement.equals(this.placement) && inventories.contains(inventory);
    }

    public boolean shouldShow(String placement, String inventory) {
        return isInterstitialAllowed(placement, inventory) && state(inventory) != FAILED;
    }

    public boolean isEmpty() {
        return inventories.isEmpty();
    }

    public int getCount() {
        return inventories.size();
    }

    public boolean showInterstitial(String inventory) {
        return listener.showInventory(placement, inventory);
    }

    public boolean loadInterstitial(String inventory) {
        states.put(inventory, REQUESTED);
        return listener.loadInventory(inventory);
    }

    public void skipPlacement(String inventory) {
        states.put(inventory, FAILED);
    }

    public boolean showCustomInventory() {
        return state("custom") == LOADED && listener.showInventory(placement, "custom");
    }

    /**
     * Takes the next step of the waterfall. forceVast limits it to VAST; true when an ad is shown
     * or loading.
     */
    public boolean requestAds(boolean isLoop, boolean forceVast, boolean isPlaylist) throws FrequencyCapError {
        if (shown >= config.max_ads) {
            throw new FrequencyCapError("max ads shown: " + shown);
        }
        return next(forceVast);
    }

    /** Continues the waterfall after an inventory result. */
    public void start() {
        if (shown < config.max_ads) {
            next(false);
        } else {
            listener.onAdsFinished();
        }
    }

    private boolean next(boolean onlyVast) {
        for (String inventory : new ArrayList<>(inventories)) {
            if (onlyVast && !"vast".equals(inventory)) {
                continue;
            }
            int state = state(inventory);
            if (state == REQUESTED) {
                return true;
            }
            if (state == LOADED) {
                states.remove(inventory);
                if (listener.showInventory(placement, inventory)) {
                    shown++;
                    return true;
                }
                states.put(inventory, FAILED);
            } else if (state == NONE) {
                // A false return still waits when the listener reported the inventory requested:
                // its result comes later.
                if (listener.loadInventory(inventory) || state(inventory) == REQUESTED) {
                    states.put(inventory, REQUESTED);
                    return true;
                }
                states.put(inventory, FAILED);
            }
        }
        listener.onAdsFinished();
        return false;
    }
}
