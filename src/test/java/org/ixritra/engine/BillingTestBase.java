/*
 * Each test gets a fresh EngineApiServer whose URL is stored under EngineApi.PREF_ENGINE_API_URL
 * in the default preferences, and tearDown stops it and clears BillingClient.testPurchases.
 * Helpers sign a user in and wait for the result, build purchases, and count the server's
 * validate_in_app_purchase calls. Others run handlePurchase with callbacks that record into ran,
 * and read the engine Application's private billing client by reflection.
 */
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

/** The engine stand-in and the billing stand-in's purchases for the purchase-check tests. */
public abstract class BillingTestBase {
    protected final Context app = RuntimeEnvironment.getApplication();
    protected EngineApiServer engine;
    /**
     * The callbacks in handle append "success" or "failure" here; tests compare the list and clear
     * it between cases.
     */
    protected final List<String> ran = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        engine = new EngineApiServer();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(EngineApi.PREF_ENGINE_API_URL, engine.url()).commit();
    }

    @After
    public void tearDown() {
        BillingClient.testPurchases.clear();
        engine.stop();
    }

    /**
     * Sets the level the server reports, asks for a new auth and drives the main looper until it
     * has arrived.
     */
    protected void signIn(int authLevel) throws InterruptedException {
        engine.setAuthLevel(authLevel);
        PlaybackManager.getInstance().updateAuth();
        // Later checks read the config, so waiting for the auth level alone could leave it still
        // null.
        TestUtil.idleUntil(() -> PlaybackManager.getInstance().getAuthLevel() == authLevel
                && PlaybackManager.getInstance().getConfig() != null);
    }

    /**
     * Every purchase built here is INAPP; products come as varargs so one purchase can carry
     * several.
     */
    protected static Purchase purchase(String token, int state, String... products) {
        return new Purchase(BillingClient.ProductType.INAPP, Arrays.asList(products), token, 1L, state, false);
    }

    protected int validations() {
        // Read under the map's lock; getOrDefault gives 0 before any call was recorded.
        synchronized (engine.calls) {
            return engine.calls.getOrDefault("validate_in_app_purchase", 0);
        }
    }

    protected void handle(Purchase purchase) throws InterruptedException {
        IxriTraEngineBaseApplicationPrivate.handlePurchase(new EngineApi(app), null, purchase, false,
                () -> ran.add("success"), () -> ran.add("failure"), false);
        // Returns once either callback has run; if neither does, it gives up after 500 rounds and
        // ran stays empty.
        TestUtil.idleUntil(() -> !ran.isEmpty());
    }

    protected static Object billingClient() throws Exception {
        // The field is private, so it is opened by reflection; the tests read null as no billing
        // connection being open.
        Field field = IxriTraEngineBaseApplicationPrivate.class.getDeclaredField("mBillingClient");
        field.setAccessible(true);
        return field.get(IxriTraEngineBaseApplication.getInstance());
    }
}
