package org.ixritra.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.ixritra.TestUtil;
import org.ixritra.engine.python.EngineApiServer;
import org.ixritra.sdk.controller.EngineApi;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseCheckTest extends BillingTestBase {
    @Test
    public void maintenancePassHasPurchaseRefusedThenRetriesEveryMinuteAndShutsBillingDown() throws Exception {
        signIn(1);
        BillingClient.testPurchases.add(new Purchase(BillingClient.ProductType.SUBS,
                Collections.singletonList("sub.month"), "token-1", 1L, Purchase.PurchaseState.PURCHASED, false));
        List<Long> intervalsAtRetry = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intervalsAtRetry.add(IxriTraEngineBaseApplication.getInstance().internalMaintainInterval());
                if (intervalsAtRetry.size() == 2) {
                    BillingClient.testPurchases.clear();
                }
            }
        }, new IntentFilter("do_internal_maintain"));

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("do_internal_maintain"));
        TestUtil.idleUntil(() -> intervalsAtRetry.size() == 2);

        // The first broadcast is the test's; the second is the failure path's, while the interval is one minute.
        assertEquals(Arrays.asList(900000L, 60000L), intervalsAtRetry);
        assertEquals(1, validations());
        assertTrue(BillingClient.acknowledgedTokens.isEmpty());
        TestUtil.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(billingClient());
    }
}
