/*
 * Checks in one Robolectric test what starting the app sets up: a CoreApplicationGoogle
 * Application, the private engine Application singleton, the SDK context, three notification
 * channels and one unique "update_app" work. It then signs a user in against a local
 * EngineApiServer and adds one subscription purchase. Next it sends the do_internal_maintain
 * broadcast and waits until the server has seen a validate_in_app_purchase call. tearDown clears
 * the static purchase list and stops the server so the next test starts without them.
 */
package org.ixritra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkManager;
import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Collections;

import org.ixritra.TestUtil;
import org.ixritra.engine.BuildConfig;
import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.engine.IxriTraEngineBaseApplicationPrivate;
import org.ixritra.engine.PlaybackManager;
import org.ixritra.engine.python.EngineApiServer;
import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.controller.EngineApi;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Stays null if the test fails before building it, hence the check in tearDown.
     */
    private EngineApiServer engine;

    @After
    public void tearDown() {
        BillingClient.testPurchases.clear();
        if (engine != null) engine.stop();
    }

    @Test
    public void hostStartsApplicationEngineChannelsAndMaintenanceLoop() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CoreApplicationGoogle);
        assertTrue(IxriTraEngineBaseApplication.getInstance() instanceof IxriTraEngineBaseApplicationPrivate);
        assertEquals(app, IxriTra.context());

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel(BuildConfig.DEFAULT_NOTIFICATION_CHANNEL_ID));
        assertNotNull(nm.getNotificationChannel(BuildConfig.SERVICE_NOTIFICATION_CHANNEL_ID));
        assertNotNull(nm.getNotificationChannel(BuildConfig.ALERTS_NOTIFICATION_CHANNEL_ID));
        // get() blocks on the work query; exactly one entry means the update work was enqueued
        // once under that name.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("update_app").get().size());

        // A signed-in user with one purchase: the broadcast makes maintenance validate it with the engine.
        engine = new EngineApiServer();
        engine.setAuthLevel(1);
        // commit writes synchronously, so the URL is stored before updateAuth runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(EngineApi.PREF_ENGINE_API_URL, engine.url()).commit();
        PlaybackManager.getInstance().updateAuth();
        // The auth answer arrives through the main looper, which idleUntil keeps running until the
        // level reads 1.
        TestUtil.idleUntil(() -> PlaybackManager.getInstance().getAuthLevel() == 1);
        BillingClient.testPurchases.add(new Purchase(BillingClient.ProductType.SUBS,
                Collections.singletonList("sub.month"), "token-1", 1L, Purchase.PurchaseState.PURCHASED, false));

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("do_internal_maintain"));
        // idleUntil returns without failing after 500 rounds, so the assertion below is what fails
        // the test if no validation came.
        TestUtil.idleUntil(() -> engine.calls.containsKey("validate_in_app_purchase"));
        assertTrue(engine.calls.containsKey("validate_in_app_purchase"));
    }
}
