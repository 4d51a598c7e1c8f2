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
public class PurchaseRulesTest extends BillingTestBase {
    /** The rules of one pass, in one process: auth level 0, pending, several products, the cache, no engine API. */
    @Test
    public void purchaseRules() throws Exception {
        // Nobody signed in: the maintenance pass opens no billing.
        signIn(0);
        BillingClient.testPurchases.add(purchase("t-1", Purchase.PurchaseState.PURCHASED, "p1"));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("do_internal_maintain"));
        TestUtil.settle();
        assertNull(billingClient());
        BillingClient.testPurchases.clear();

        signIn(1);
        // A pending purchase is reported as success without asking the engine.
        handle(purchase("t-pending", Purchase.PurchaseState.PENDING, "p1"));
        assertEquals(Collections.singletonList("success"), ran);

        // Several products on one purchase: neither callback.
        ran.clear();
        IxriTraEngineBaseApplicationPrivate.handlePurchase(new EngineApi(app), null,
                purchase("t-multi", Purchase.PurchaseState.PURCHASED, "p1", "p2"), false,
                () -> ran.add("success"), () -> ran.add("failure"), false);
        TestUtil.settle();
        assertTrue(ran.isEmpty());
        assertEquals(0, validations());

        // A token in the acknowledged cache is skipped while the engine's config allows the cache.
        Field field = IxriTraEngineBaseApplicationPrivate.class.getDeclaredField("sAcknowledgedPurchases");
        field.setAccessible(true);
        @SuppressWarnings("unchecked") Set<String> acknowledged = (Set<String>) field.get(null);
        acknowledged.add("t-known");
        handle(purchase("t-known", Purchase.PurchaseState.PURCHASED, "p1"));
        assertEquals(Collections.singletonList("success"), ran);
        assertEquals(0, validations());

        engine.setUseAcknowledgedPurchaseCache(false);
        signIn(1);
        TestUtil.idleUntil(() -> !PlaybackManager.getInstance().getConfig().use_acknowledged_purchase_cache);
        ran.clear();
        handle(purchase("t-known", Purchase.PurchaseState.PURCHASED, "p1"));
        assertEquals(Collections.singletonList("failure"), ran);
        assertEquals(1, validations());

        // No engine API: the failure path at once, with the one-minute interval.
        ran.clear();
        IxriTraEngineBaseApplicationPrivate.handlePurchase(null, null,
                purchase("t-noapi", Purchase.PurchaseState.PURCHASED, "p1"), false,
                () -> ran.add("success"), () -> ran.add("failure"), false);
        assertEquals(Collections.singletonList("failure"), ran);
        assertEquals(60000L, IxriTraEngineBaseApplication.getInstance().internalMaintainInterval());
    }
}
