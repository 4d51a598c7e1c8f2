package org.ixritra.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.ixritra.sdk.controller.api.response.AdConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsWaterfallTest {
    /** A failed inventory passes the turn to the next one in order; when all have failed the ads are finished. */
    @Test
    public void failedInventoryPassesToNext() throws Exception {
        List<String> loading = new ArrayList<>();
        boolean[] finished = {false};
        AdsWaterfall waterfall = new AdsWaterfall(new AdConfig(), new Handler(Looper.getMainLooper()), new AdsWaterfall.Listener() {
            @Override
            public boolean loadInventory(String inventory) {
                loading.add(inventory);
                return true;
            }

            @Override
            public boolean showInventory(String placement, String inventory) {
                return false;
            }

            @Override
            public void onAdsFinished() {
                finished[0] = true;
            }
        });
        waterfall.setPlacement("preroll");

        assertTrue(waterfall.requestAds(false, false, false));
        assertEquals(Arrays.asList("vast"), loading);
        waterfall.onInventoryFailed("vast");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("vast", "admob_interstitial_preroll"), loading);

        for (String inventory : new String[]{"admob_interstitial_preroll", "admob_rv", "custom"}) {
            waterfall.onInventoryFailed(inventory);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("vast", "admob_interstitial_preroll", "admob_rv", "custom"), loading);
        assertTrue(finished[0]);
    }
}
