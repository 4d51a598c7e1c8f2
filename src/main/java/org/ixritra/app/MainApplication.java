/*
 * Sets up the app on top of the engine base: it registers the app's activity classes, forwards
 * local add_coins broadcasts to a PurchaseController and checks subscription purchases during
 * engine maintenance. On each maintenance pass with an auth level above zero, doInternalMaintain
 * builds a PrivateEngineApi and calls queryInAppProducts. The first such call only starts the
 * billing client, and the client's ready callback calls queryInAppProducts again to list
 * purchases. The first purchase that is not in the cache and has the packagesmartandroid. prefix
 * goes through handlePurchase for server validation, and every path ends in shutdownBilling.
 * Failures call requestMaintenance, which cuts the next maintenance interval from fifteen minutes
 * to one.
 */
package org.ixritra.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.j;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ixritra.app.notification.ExternalPlayerDeniedNotificationActivityPrivate;
import org.ixritra.app.notification.WebViewNotificationActivityPrivate;
import org.ixritra.app.player.VideoPlayerActivityPrivate;
import org.ixritra.app.ui.auth.LoginActivityPrivate;
import org.ixritra.engine.IxriTraEngineBaseApplication;
import org.ixritra.engine.PlaybackController;
import org.ixritra.engine.PlaybackManager;
import org.ixritra.engine.python.PyEmbedded;
import org.ixritra.privatesdk.controller.api.response.ValidateInAppPurchaseResponse;
import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.controller.api.response.AndroidConfig;
import org.ixritra.sdk.interfaces.DebugSink;
import org.ixritra.sdk.utils.AppLogger;

public class MainApplication extends IxriTraEngineBaseApplication {
    /**
     * Set by sendMaintainBroadcast and cleared when queryInAppProducts reaches its purchase loop;
     * while true, internalMaintainInterval returns the one-minute interval.
     */
    private static boolean maintenanceRequested;
    /**
     * Null until initBilling builds it, and set back to null by shutdownBilling or the state
     * listener's disconnect callback; a null here makes the next queryInAppProducts call start a
     * new client.
     */
    private com.android.billingclient.api.d_2 billingClient = null;
    /**
     * Created for each maintenance pass in doInternalMaintain and cleared by shutdownBilling;
     * queryInAppProducts closes billing when it finds this null.
     */
    private PrivateEngineApi engineApi = null;

    // kept in memory
    private static Set<String> acknowledgedTokens = new HashSet<>();

    /**
     * After the base setup, logs the native and device ABI details, subscribes addCoinsReceiver to
     * local add_coins broadcasts and registers the activity classes for the engine base to launch.
     */
    protected MainApplication(Context context) {
        super(context);

        AppLogger.log("AS/App", "init:pb", true);

        // The returned instance is discarded; logEvent fetches it again on each call.
        FirebaseAnalytics.getInstance(IxriTraEngineBaseApplication.context());

        String compiledAbi = "";
        try {
            // A missing or failing native library throws UnsatisfiedLinkError. It is caught so
            // construction goes on, and the log shows the error text in place of the ABI.
            compiledAbi = PyEmbedded.getCompiledABI();
        }
        catch(UnsatisfiedLinkError e) {
            compiledAbi = "[error: " + e.getMessage() + "]";
        }

        String supportedAbi = "";
        // Build.SUPPORTED_ABIS exists only from API 21, so older devices log an empty supported
        // list and rely on CPU_ABI and CPU_ABI2 below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                supportedAbi = TextUtils.join(",", Build.SUPPORTED_ABIS);
            } catch (Exception e) {
                supportedAbi = "[error: " + e.getMessage() + "]";
            }
        }

        Log.d("AS/App", "id=" + IxriTra.getApplicationId()
                + " build=" + IxriTra.getStringAppMetadata("arch")
                + " compiled=" + compiledAbi
                + " supported=" + supportedAbi
                + " ABI=" + Build.CPU_ABI + " ABI2=" + Build.CPU_ABI2);

        IntentFilter addCoinsFilter = new IntentFilter("add_coins");
        // This is a local broadcast manager, so only broadcasts sent inside this process reach
        // addCoinsReceiver.
        LocalBroadcastManager.getInstance(context()).
                registerReceiver(addCoinsReceiver, addCoinsFilter);

        // set activity classes
        setMainActivityClass(MainActivityPrivate.class);
        setWebViewActivityClass(WebViewActivityPrivate.class);
        setWebViewNotificationActivityClass(WebViewNotificationActivityPrivate.class);
        setVideoPlayerActivityClass(VideoPlayerActivityPrivate.class);
        setLoginActivityClass(LoginActivityPrivate.class);
        setResolverActivityClass(ResolverActivityPrivate.class);
        setBonusAdsActivityClass(BonusAdsActivityPrivate.class);
        setExternalPlayerDeniedNotificationActivityClass(ExternalPlayerDeniedNotificationActivityPrivate.class);

    }

    /**
     * Package-wide way to ask for a sooner maintenance pass; it only delegates to
     * sendMaintainBroadcast.
     */
    static void requestMaintenance() {
        sendMaintainBroadcast();
    }

    private BroadcastReceiver addCoinsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or null action is ignored, which also keeps the string switch below
            // from throwing on null.
            if(intent == null) {
                return;
            }

            if(intent.getAction() == null) {
                return;
            }

            switch(intent.getAction()) {
                case "add_coins":
                    // Missing extras fall back to a null source, an amount of 0 and needNoAds
                    // true.
                    addCoins(
                            intent.getStringExtra("source"),
                            intent.getIntExtra("amount", 0),
                            intent.getBooleanExtra("need_noads", true)
                    );
                    break;
            }
        }
    };

    /**
     * Stores the purchase's f() value in the in-memory set read by isAcknowledged, so later passes
     * in this process skip the purchase while the config enables the cache. The set is empty again
     * after a restart.
     */
    private static void acknowledgePurchase(Purchase purchase) {
        AppLogger.info("AS/App", "acknowledgePurchase: token=" + purchase.f());
        acknowledgedTokens.add(purchase.f());
    }

    /**
     * Each call opens a new engine connection. Once it connects, a fresh PurchaseController makes
     * the grant and a maintenance pass is requested. The amount arrives in cents.
     */
    private void addCoins(String source, int amount, boolean needNoAds) {
        new PlaybackConnector(context()) {
            @Override
            public void onConnected(PlaybackManager playbackManager) {
                // Each call builds a new controller, whose privateApi starts null and is filled
                // only by its engine-connected listener; its addCoins returns early while that
                // field is still null.
                new PurchaseController(playbackManager)
                        .addCoins(source, amount, needNoAds);

                MainApplication.requestMaintenance();
            }
        };
    }

    /**
     * Base class for one-shot connections to the playback manager. The constructor connects at
     * once, subclasses supply onConnected, and disconnection is ignored.
     */
    private static abstract class PlaybackConnector implements PlaybackManager.Client.Callback {
        protected PlaybackManager.Client connection;

        private PlaybackConnector(Context context) {
            connection = new PlaybackManager.Client(context, this);
            connection.connect();
        }

        @Override
        public void onDisconnected() {

        }
    }

    // -------------
    // Purchases
    // -------------

    public static boolean handlePurchase(
            final PrivateEngineApi engineApi,
            final com.android.billingclient.api.d_2 client,
            final Purchase purchase,
            boolean showToast,
            final Runnable onSuccess,
            final Runnable onFailure) {
        Log.v("AS/App", "billing:handlePurchase: sku=" + purchase.h()
                + " purchaseTime=" + purchase.e()
                + " orderId=" + purchase.b()
                + " purchaseToken=" + purchase.f()
                + " state=" + purchase.d()
                + " ack(goo)=" + purchase.i()
                + " ack(ace)=" + isAcknowledged(purchase));

        // Only purchases whose d() equals 1 are processed. Any other value is treated as finished:
        // onSuccess runs and true is returned, so the caller's flow ends normally.
        if(purchase.d() != 1) {
            AppLogger.info("AS/App", "handlePurchase: skip: state=" + purchase.d());
            if(onSuccess != null) {
                onSuccess.run();
            }
            return true;
        }

        // The playback controller gets the SKU and time before the cache check, so this also
        // happens for purchases that are already cached.
        PlaybackController playbackController = PlaybackManager.getInstance();
        if(playbackController != null) {
            playbackController.updatePurchaseInfo(
                    purchase.h(),
                    purchase.e()
            );
        }

        // If the token cache is enabled and already holds this purchase, no server call is made.
        if(isAcknowledged(purchase)) {
            // already acknowledged
            AppLogger.info("AS/App", "handlePurchase: skip acknowledged");
            if(onSuccess != null) {
                onSuccess.run();
            }
            return true;
        }

        // Without an API object the purchase can't be validated, so onFailure runs and a sooner
        // pass is requested. This is the method's only false return.
        if(engineApi == null) {
            AppLogger.info("AS/App", "handlePurchase: missing engine api controller");
            if(onFailure != null) {
                onFailure.run();
            }
            MainApplication.requestMaintenance();
            return false;
        }

        // validate with API
        engineApi.validatePurchase(
                purchase.h(),
                purchase.f(),
                new org.ixritra.sdk.interfaces.Callback<ValidateInAppPurchaseResponse>() {
                    @Override
                    public void onSuccess(ValidateInAppPurchaseResponse response) {
                        // Only STATUS_SUCCESS counts as valid. The token is cached before the
                        // billing call below is made, so it stays cached even if client is null or
                        // that call fails.
                        if(response.status == org.ixritra.sdk.interfaces.DebugSink.STATUS_SUCCESS) {
                            acknowledgePurchase(purchase);

                            // acknowledge
                            com.android.billingclient.api.a.b builder = com.android.billingclient.api.a.e();
                            // The builder gets the same purchase value that was sent for
                            // validation, plus the server's user_key_hash.
                            builder.c(purchase.f());
                            builder.b(response.user_key_hash);

                            if(client != null) {
                                // The result of this call is only logged; onSuccess runs straight
                                // after, without waiting for it.
                                client.a(builder.a(), new com.android.billingclient.api.b() {
                                    @Override
                                    public void a(g_2 result) {
                                        AppLogger.info("AS/App", "purchase ack result: " + result.c());
                                    }
                                });
                            }
                            AppLogger.info("AS/App", "Successful purchase");
                            if(showToast) {
                                IxriTraEngineBaseApplication.toast("Successful purchase");
                            }
                            if(onSuccess != null) {
                                onSuccess.run();
                            }
                        }
                        else {
                            // A rejected validation runs onFailure and requests maintenance.
                            // Because the flag is set after queryInAppProducts has cleared it, the
                            // next pass comes after about one minute.
                            Log.e("AS/App", "Failed to validate purchase: status=" + response.status + " err=" + response.error);
                            if(showToast) {
                                IxriTraEngineBaseApplication.toast("Purchase failed");
                            }
                            if(onFailure != null) {
                                onFailure.run();
                            }
                            MainApplication.requestMaintenance();
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // A request error is handled the same way as a rejected status.
                        Log.e("AS/App", "Failed to validate purchase: " + errorMessage);
                        if(showToast) {
                            IxriTraEngineBaseApplication.toast("Purchase failed");
                        }
                        if(onFailure != null) {
                            onFailure.run();
                        }
                        MainApplication.requestMaintenance();
                    }
                }
        );

        // Here true only means validation has started; the outcome arrives later through the
        // callbacks.
        return true;
    }

    /**
     * Builds the billing client once, with purchaseListener attached, and starts its connection;
     * readiness is reported to billingStateListener, which continues with queryInAppProducts.
     */
    private void initBilling() {
        AppLogger.info("AS/App", "billing: init");

        // If a client already exists, the method returns without starting a second connection.
        if(billingClient != null) {
            return;
        }

        com.android.billingclient.api.d_2.b builder = com.android.billingclient.api.d_2.f(IxriTraEngineBaseApplication.context());
        builder.c(purchaseListener);
        builder.b();
        billingClient = builder.a();
        // The connection is made asynchronously. queryInAppProducts returns straight after this
        // call, and the listener calls it again once the client is ready.
        billingClient.i(billingStateListener);
    }

    // purchase updates are ignored, purchases are queried in queryInAppProducts
    private final j purchaseListener = new j() {
        @Override
        public void x(g_2 result, List<Purchase> list) {

        }
    };

    /**
     * On setup it checks the result and may query purchases; on disconnect it drops the client.
     */
    private final e_2 billingStateListener = new e_2() {
        @Override
        public void a(g_2 result) {
            // shutdownBilling may already have cleared the client when this callback arrives; in
            // that case nothing is queried.
            if(billingClient == null) {
                AppLogger.info("AS/App", "billing: stopped when ready");
                return;
            }

            // Purchases are queried only when both the setup result and the c("subscriptions")
            // check return 0. Otherwise the client stays open, and the next maintenance pass finds
            // it non-null and queries directly.
            if(result.d() == 0 && billingClient.c("subscriptions").d() == 0) {
                AppLogger.info("AS/App", "billing: client ready");
                queryInAppProducts();
            }
        }

        @Override
        public void b() {
            AppLogger.info("AS/App", "billing: client disconnected");
            // Clearing the field makes the next queryInAppProducts call start a new client through
            // initBilling.
            billingClient = null;
        }
    };

    /**
     * The cache is consulted only when a playback controller exists and its Android config sets
     * use_acknowledged_purchase_cache. Otherwise every purchase counts as unacknowledged, even one
     * validated earlier in this process.
     */
    private static boolean isAcknowledged(Purchase purchase) {
        PlaybackController playbackController = PlaybackManager.getInstance();
        if(playbackController != null) {
            AndroidConfig config = playbackController.getAndroidConfig();
            if(config != null && config.use_acknowledged_purchase_cache) {
                return acknowledgedTokens.contains(purchase.f());
            }
        }
        return false;
    }

    private static void sendMaintainBroadcast() {
        // The flag is set before the broadcast, so internalMaintainInterval already returns the
        // short interval for the next scheduling.
        maintenanceRequested = true;
        LocalBroadcastManager.getInstance(IxriTraEngineBaseApplication.context()).sendBroadcast(new Intent("do_internal_maintain"));
    }

    /**
     * Load owned items from Google Store
     */
    private void queryInAppProducts() {
        // On a pass's first call this only starts billing. The ready callback then calls the
        // method again with a client present.
        if(billingClient == null) {
            AppLogger.info("AS/App", "queryInAppProducts: init billing");
            initBilling();
            return;
        }

        // Without an API object nothing can be validated, so the client is closed.
        if(engineApi == null) {
            AppLogger.info("AS/App", "queryInAppProducts: missing engine api");
            shutdownBilling();
            return;
        }

        // Any non-zero c() code from listing subscription purchases closes billing and ends this
        // pass.
        Purchase.a result = billingClient.g("subs");
        if(result.c() != 0) {
            Log.w("AS/App", "Failed to get list of purchases: code=" + result.c());
            shutdownBilling();
            return;
        }

        boolean validateResult = false;
        // Cleared before the loop, so the interval goes back to fifteen minutes unless a failure
        // below requests maintenance again.
        maintenanceRequested = false;

        for(Purchase purchase : result.b()) {
            // The age in milliseconds is used only in the log line.
            long purchaseAge = System.currentTimeMillis() - purchase.e();
            String sku = purchase.h();

            AppLogger.debug("AS/App", "queryInAppProducts: sku=" + sku
                    + " state=" + purchase.d()
                    + " age=" + purchaseAge + " ack(goo)=" + purchase.i() + " ack(ace)=" + isAcknowledged(purchase)
                    + " payload=" + purchase.a());

            // Purchases already in the cache are skipped without validation.
            if(isAcknowledged(purchase)) {
                continue;
            }

            // Only SKUs with this prefix are validated, and only the first of them in each pass,
            // because the break stops the loop. For example, if two purchases match, the second is
            // reached on a later pass only after the first is cached.
            if(sku != null && sku.startsWith("packagesmartandroid.")) {
                // found valid purchase
                validateResult = true;
                // showToast is false for this background check. Both outcomes shut billing down,
                // and success also makes the playback manager reload the user.
                handlePurchase(engineApi, billingClient, purchase, false, new Runnable() {
                    @Override
                    public void run() {
                        PlaybackManager playbackManager = PlaybackManager.getInstance();
                        if(playbackManager != null) {
                            playbackManager.reloadUser();
                        }

                        shutdownBilling();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        shutdownBilling();
                    }
                });
                break;
            }
        }

        // When no purchase was passed to handlePurchase, no callback will shut billing down, so it
        // is done here.
        if(!validateResult) {
            shutdownBilling();
        }
    }

    /**
     * Drops both the billing client and the API object, so the next maintenance pass starts with a
     * new client and a new API.
     */
    private void shutdownBilling() {
        AppLogger.info("AS/App", "shutdownBilling");
        if(billingClient != null) {
            billingClient.b();
            // The field is cleared so that the state listener and queryInAppProducts treat the
            // client as gone.
            billingClient = null;
        }

        engineApi = null;
    }

    // -------------
    // Maintain
    // -------------

    @Override
    public void doInternalMaintain(PlaybackController playbackController) {
        // The engine base calls this with its controller. Without a debug sink there is no service
        // to build the API from, so the pass does nothing.
        DebugSink debugSink = playbackController.getDebugSink();
        if(debugSink == null) {
            return;
        }

        // check in-app purchases only when user is authenticated
        if(playbackController.getAuthLevel() > 0) {
            // The new API object replaces any object left by an earlier pass that never reached
            // shutdownBilling.
            engineApi = new PrivateEngineApi(debugSink.getService());
            queryInAppProducts();
        }
    }

    @Override
    public long internalMaintainInterval() {
        // 60 * 1000 = 60,000 ms (one minute) after a maintenance request; otherwise 15 * 60 * 1000
        // = 900,000 ms (fifteen minutes).
        if(maintenanceRequested) {
            return 60 * 1000;
        }
        else {
            return 15 * 60 * 1000;
        }
    }

    @Override
    public void logEvent(String eventName, Bundle params) {
        // The base class logs the event first, then the same name and bundle are sent to Firebase
        // Analytics.
        super.logEvent(eventName, params);

        FirebaseAnalytics.getInstance(IxriTraEngineBaseApplication.context()).a(eventName, params);
    }
}
