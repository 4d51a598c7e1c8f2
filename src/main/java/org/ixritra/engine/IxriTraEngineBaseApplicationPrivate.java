/*
 * Sets up analytics and the activity classes for the engine singleton, and checks store purchases
 * against the engine server. doInternalMaintain, for users with an auth level above zero, stores
 * the engine API and calls queryInAppProducts. That method connects the billing client if needed,
 * then queries subscriptions and then one-time products. checkPurchaseList passes the first
 * unacknowledged single-product purchase to handlePurchase, which validates it with the server,
 * records its token, acknowledges it with the store and publishes refresh events. Failures set a
 * static flag that shortens the maintenance interval and broadcast a request for another
 * maintenance run, and billing is closed after the in-app pass.
 */
package org.ixritra.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ixritra.engine.python.PyEmbedded;
import org.ixritra.engine.ui.auth.LoginActivityPrivate;
import org.ixritra.engine.webview.WebViewActivityPrivate;
import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.api.response.ValidateInAppPurchaseResponse;
import org.ixritra.sdk.controller.Callback;
import org.ixritra.sdk.controller.EngineApi;
import org.ixritra.sdk.controller.api.response.AndroidConfig;
import org.ixritra.sdk.events.AppEvent;
import org.ixritra.sdk.utils.Logger;
import org.ixritra.sdk.utils.MiscUtils;
import org.ixritra.sdk.utils.ThreadManager;

public class IxriTraEngineBaseApplicationPrivate extends IxriTraEngineBaseApplication {
    /**
     * Non-null only between initBilling and shutdownBilling or a disconnect; the null checks in
     * queryInAppProducts and the setup callback use it to tell whether a connection is live or was
     * stopped.
     */
    private BillingClient mBillingClient = null;
    /**
     * Set by doInternalMaintain and cleared by shutdownBilling; queryInAppProducts closes billing
     * when it is null.
     */
    private EngineApi mEngineApi = null;
    /**
     * Holds a notifySuccess request made while billing was still connecting, so setup can pass it
     * on; it is OR-ed so a pending true is not lost to a later false.
     */
    private boolean mPendingNotifySuccess = false;
    /**
     * Static so the static notifyPurchaseFailed can set it; it selects the shorter maintenance
     * interval and is reset at the start of each checkPurchaseList.
     */
    private static boolean sGotFailedPurchases = false;
    /**
     * Tokens of purchases the server accepted in this process; read only when the config enables
     * the acknowledged purchase cache, and lost when the process ends.
     */
    private static final Set<String> sAcknowledgedPurchases = new HashSet<>();

    protected IxriTraEngineBaseApplicationPrivate(Context context) {
        super(context);
        Logger.i("AS/App", "init:pb", true);

        // Obtains the analytics instance at startup; the result is not stored.
        FirebaseAnalytics.getInstance(context());

        String compiledABI;
        // ABI probing only feeds the log line below; a native load error becomes a text marker
        // instead of failing construction.
        try {
            compiledABI = IxriTra.isBaseApp() ? "base" : PyEmbedded.getCompiledABI();
        } catch(UnsatisfiedLinkError e) {
            compiledABI = "[error: "+e.getMessage()+"]";
        }

        String supportedABI;
        try {
            supportedABI = TextUtils.join(",", Build.SUPPORTED_ABIS);
        } catch(Exception e) {
            supportedABI = "[error: "+e.getMessage()+"]";
        }

        Log.d("AS/App", "id=" + IxriTra.getApplicationId() + " build=" + IxriTra.getStringAppMetadata("arch") + " compiled=" + compiledABI + " supported=" + supportedABI);

        // Registers the private activity variants so the base application opens these classes.
        IxriTraEngineBaseApplication.setWebViewActivityClass(WebViewActivityPrivate.class);
        IxriTraEngineBaseApplication.setLoginActivityClass(LoginActivityPrivate.class);
        IxriTraEngineBaseApplication.setResolverActivityClass(ResolverActivity.class);
    }

    /**
     * Creates the singleton once; later calls, even with another context, are ignored.
     */
    public static void initialize(Context context) {
        if(sInstance == null) {
            sInstance = new IxriTraEngineBaseApplicationPrivate(context);
        }
    }

    @Override
    public void logEvent(String name, Bundle bundle) {
        super.logEvent(name, bundle);
        // Each event goes both to the base handler and to Firebase Analytics.
        FirebaseAnalytics.getInstance(context()).logEvent(name, bundle);
    }

    /**
     * Outcome rules: non-purchased states and already cached purchases count as success at once, a
     * missing engine API counts as failure, and otherwise the result arrives asynchronously from
     * server validation. Callbacks may be null; showToast controls user messages and notifySuccess
     * whether a success event is published.
     */
    public static void handlePurchase(final EngineApi engineApi,
                                      final BillingClient billingClient,
                                      final Purchase purchase,
                                      final boolean showToast,
                                      final Runnable successCallback,
                                      final Runnable failureCallback,
                                      final boolean notifySuccess) {
        final String skuList = MiscUtils.dump(purchase.getProducts().toArray(new String[0]));

        Log.v("AS/App", "billing:handlePurchase:"
                + " sku=" + skuList
                + " purchaseTime=" + purchase.getPurchaseTime()
                + " orderId=" + purchase.getOrderId()
                + " state=" + purchase.getPurchaseState()
                + " ack(goo)=" + purchase.isAcknowledged()
                + " ack(ace)=" + isPurchaseAcknowledged(purchase)
                + " notifySuccess=" + notifySuccess);

        // Pending and other non-purchased states are treated as done, so a caller waiting on the
        // success callback, such as checkPurchaseList, can finish.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Logger.v("AS/App", "handlePurchase: skip: state=" + purchase.getPurchaseState());
            if(successCallback != null) {
                successCallback.run();
            }
            return;
        }

        // Only single-product purchases are handled; this path returns without running either
        // callback.
        if(purchase.getProducts().size() != 1) {
            Logger.e("AS/App", "handlePurchase: multiple skus are not supported");
            return;
        }

        final String sku = purchase.getProducts().get(0);

        // Stores product and purchase time locally before any check, so this happens even if the
        // purchase is then skipped or fails.
        PlaybackManager pm = PlaybackManager.getInstance();
        if(pm != null) {
            pm.setLocalPackageInfo(sku, purchase.getPurchaseTime());
        }

        // A token already accepted by the server in this process is not sent again.
        if (isPurchaseAcknowledged(purchase)) {
            Logger.v("AS/App", "handlePurchase: skip acknowledged");
            if(successCallback != null) {
                successCallback.run();
            }
            return;
        }

        if(engineApi == null) {
            Logger.v("AS/App", "handlePurchase: missing engine api controller");
            if(failureCallback != null) {
                failureCallback.run();
            }
            notifyPurchaseFailed();
            return;
        }

        // Server validation decides the outcome; the store acknowledgement is sent only after the
        // server reports STATUS_OK.
        engineApi.validateInAppPurchase(sku, purchase.getPurchaseToken(), new Callback<ValidateInAppPurchaseResponse>() {
            @Override
            public void onSuccess(ValidateInAppPurchaseResponse data) {
                if(data.status == EngineApi.STATUS_OK) {
                    // The token is recorded first so later scans skip this purchase whatever the
                    // store acknowledgement returns.
                    acknowledgePurchase(purchase);

                    AcknowledgePurchaseParams.Builder acknowledgePurchaseParamsBuilder = AcknowledgePurchaseParams.newBuilder();
                    acknowledgePurchaseParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
                    // The acknowledgement result is only logged; the success handling below does
                    // not wait for it.
                    if(billingClient != null) {
                        billingClient.acknowledgePurchase(acknowledgePurchaseParamsBuilder.build(), billingResult -> {
                            Logger.v("AS/App", "billing: purchase ack result:"
                                            + " skuList=" + skuList
                                            + " result=" + billingResult.getDebugMessage());
                        });
                    }

                    Logger.v("AS/App", "billing: successful purchase:"
                            + " skuList=" + skuList);

                    if(showToast) {
                        IxriTra.toast("Successful purchase");
                    }

                    if(successCallback != null) {
                        successCallback.run();
                    }

                    // Requests a forced auth refresh so account data reflects the new purchase.
                    AppEvent appEvent = AppEvent.create("refresh-auth");
                    appEvent.getParameters().putBoolean("forceRefresh", true);
                    IxriTra.publishAppEvent(appEvent);

                    if(notifySuccess) {
                        IxriTra.publishAppEvent(AppEvent.create("notify-purchase-success"));
                    }
                }
                else {
                    Logger.e("AS/App", "billing: failed to validate purchase:"
                            + " skuList=" + skuList
                            + " status=" + data.status
                            + " err=" + data.error);

                    if(showToast) {
                        IxriTra.toast("Purchase failed");
                    }

                    if(failureCallback != null) {
                        failureCallback.run();
                    }

                    notifyPurchaseFailed();
                }
            }

            @Override
            public void onError(String error) {
                Logger.e("AS/App", "billing: failed to validate purchase: " + error);

                if(showToast) {
                    IxriTra.toast("Purchase failed");
                }

                if(failureCallback != null) {
                    failureCallback.run();
                }

                notifyPurchaseFailed();
            }
        });
    }

    /**
     * Marks the failure for the shorter maintenance interval and broadcasts do_internal_maintain
     * to request a new check.
     */
    private static void notifyPurchaseFailed() {
        sGotFailedPurchases = true;
        LocalBroadcastManager.getInstance(context()).sendBroadcast(
                new Intent("do_internal_maintain"));
    }

    @Override
    public long internalMaintainInterval() {
        // 1000*60 = 60000 ms (one minute) after a failure, otherwise 1000*60*15 = 900000 ms
        // (fifteen minutes).
        return sGotFailedPurchases ? 1000*60 : 1000*60*15;
    }

    /**
     * Purchases are picked up by the queries in queryInAppProducts instead.
     */
    private final PurchasesUpdatedListener mPurchasesUpdatedListener =
            (billingResult, purchases) -> {
                // Purchase updates are not handled here.
            };

    private final BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // shutdownBilling may have run before setup finished; in that case the result is
            // ignored.
            if(mBillingClient == null) {
                Logger.v("AS/App", "billing: stopped when ready");
            }
            else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                // The billing client is ready.
                boolean billingSubsSupported = false;

                // Check if the billing API supports subscription purchases.
                BillingResult subsBillingSupportedResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                if (subsBillingSupportedResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingSubsSupported = true;
                }

                // Purchases are queried only when subscriptions are supported; otherwise the
                // client stays connected without a query.
                if(billingSubsSupported) {
                    Logger.v("AS/App", "billing: client ready");

                    // The pending flag is consumed so it is delivered once.
                    boolean notifySuccess = mPendingNotifySuccess;
                    mPendingNotifySuccess = false;

                    // get list of purchases immediately and validate them
                    queryInAppProducts(notifySuccess);
                }
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            Logger.v("AS/App", "billing: client disconnected");
            // Dropping the reference makes the next queryInAppProducts build and connect a new
            // client.
            mBillingClient = null;
        }
    };

    private void initBilling() {
        Logger.v("AS/App", "billing: init");

        // Prevents a second connection while one is open or still connecting.
        if(mBillingClient != null) {
            return;
        }

        // enablePendingPurchases lets the store report pending purchases; handlePurchase treats
        // them as done without validation.
        mBillingClient = BillingClient.newBuilder(context())
                .setListener(mPurchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        mBillingClient.startConnection(mBillingClientStateListener);
    }

    /**
     * With no client, this starts one and returns, and the setup callback calls back in with the
     * saved flag. Example: a first call with true stores mPendingNotifySuccess = true, then setup
     * passes true on and clears it.
     */
    private void queryInAppProducts(boolean notifySuccess) {
        if(mBillingClient == null) {
            Logger.v("AS/App", "queryInAppProducts: init billing, defer notifySuccess=" + notifySuccess);
            mPendingNotifySuccess = mPendingNotifySuccess || notifySuccess;
            initBilling();
            return;
        }

        // Without an engine API nothing can be validated, so the connection is closed.
        if(mEngineApi == null) {
            Logger.v("AS/App", "queryInAppProducts: missing engine api");
            shutdownBilling();
            return;
        }

        // Subscriptions are queried first and one-time products from inside that callback, so the
        // two checks run in sequence.
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (billingResult, purchases) -> {
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // shutdownOnFinish is false because the in-app query still needs the
                        // client.
                        checkPurchaseList("subs", purchases, false, notifySuccess);
                    }
                    else {
                        Log.w("AS/App", "Failed to get list of subscriptions: code=" + billingResult.getResponseCode());
                    }

                    // Re-checked because billing may have been shut down or disconnected while the
                    // first query ran.
                    if(mBillingClient != null) {
                        mBillingClient.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                                (billingResult1, purchases1) -> {
                                    if(billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        checkPurchaseList("inapp", purchases1, true, notifySuccess);
                                    }
                                    else {
                                        Log.w("AS/App", "Failed to get list of in-app purchases: code=" + billingResult1.getResponseCode());
                                        // A failed in-app query ends the pass and closes the
                                        // connection.
                                        shutdownBilling();
                                    }
                                });
                    }
                });
    }

    /**
     * Handles at most one purchase per call: the first unacknowledged single-product entry goes to
     * handlePurchase and the method returns, so any requested shutdown then comes from its
     * callbacks.
     */
    private void checkPurchaseList(final String productType, final List<Purchase> purchaseList, final boolean shutdownOnFinish, boolean notifySuccess) {
        // Called only after an OK query result, so the failure flag lasts until the next
        // successful query.
        sGotFailedPurchases = false;

        Logger.v("AS/App", "billing:checkPurchaseList:"
                + " productType=" + productType
                + " count=" + purchaseList.size()
                + " shutdownOnFinish=" + shutdownOnFinish
        );

        // check first non-acknowledged purchase
        for(final Purchase purchase: purchaseList) {
            // Age in milliseconds, used only for logging.
            long purchaseAge  = System.currentTimeMillis() - purchase.getPurchaseTime();

            Logger.i("AS/App", "billing:checkPurchaseList:"
                    + " skus=" + MiscUtils.dump(purchase.getProducts().toArray(new String[0]))
                    + " state=" + purchase.getPurchaseState()
                    + " age=" + purchaseAge
                    + " ack(goo)=" + purchase.isAcknowledged()
                    + " ack(ace)=" + isPurchaseAcknowledged(purchase));

            if(purchase.getProducts().size() != 1) {
                Logger.e("AS/App", "billing:checkPurchaseList: multiple skus are not supported");
                continue;
            }

            // skip acknowledged purchases
            if (!isPurchaseAcknowledged(purchase) && purchase.getProducts().get(0) != null) {
                // A background check, so no toast. Success requests fresh account info, and both
                // paths close billing 2000 ms later when this is the last list.
                handlePurchase(mEngineApi, mBillingClient, purchase, false, () -> {
                    PlaybackManager pm = PlaybackManager.getInstance();
                    if(pm != null) {
                        // request account info again
                        pm.updateAuth();
                    }
                    if(shutdownOnFinish) {
                        shutdownBillingDelayed();
                    }
                }, () -> {
                    Logger.e("AS/App", "billing:checkPurchaseList: handlePurchase failed");
                    if(shutdownOnFinish) {
                        shutdownBillingDelayed();
                    }
                }, notifySuccess);

                // Later purchases in the list wait for a later maintenance run.
                return;
            }
        }

        // Reached when no purchase needs handling.
        if(shutdownOnFinish) {
            shutdownBillingDelayed();
        }
    }

    /**
     * Posts shutdownBilling to the main thread 2000 ms later instead of closing at once.
     */
    private void shutdownBillingDelayed() {
        Logger.v("AS/App", "billing:shutdownBillingDelayed: delay=" + 2000);
        ThreadManager.getInstance().postOnMainThread(this::shutdownBilling, 2000L);
    }

    private void shutdownBilling() {
        Logger.v("AS/App", "billing:shutdownBilling");

        // Repeated calls only clear the engine API again.
        if(mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }

        // A new maintenance run must supply the engine API again before purchases are checked.
        mEngineApi = null;
    }

    @Override
    public void doInternalMaintain(IxriTraManagerImpl manager, boolean notifySuccess) {
        // Errors thrown during this call are logged instead of propagated.
        try {
            final EngineApi engineApi = manager.getEngineApi();
            if(engineApi == null) {
                Logger.v("AS/App", "doInternalMaintain: missing engine api");
                return;
            }

            // Check subscription
            if (manager.getAuthLevel() > 0) {
                mEngineApi = engineApi;
                queryInAppProducts(notifySuccess);
            }
        }
        catch(Throwable e) {
            Logger.e("AS/App", "doInternalMaintain:error: " + e.getMessage(), e);
        }
    }

    private static void acknowledgePurchase(Purchase purchase) {
        Logger.v("AS/App", "acknowledgePurchase");
        // A duplicate token leaves the set unchanged.
        sAcknowledgedPurchases.add(purchase.getPurchaseToken());
    }

    /**
     * Returns true only when a config exists with use_acknowledged_purchase_cache set and the
     * token was accepted in this process; without a manager or config, every purchase counts as
     * unacknowledged.
     */
    private static boolean isPurchaseAcknowledged(Purchase purchase) {
        PlaybackManager pm = PlaybackManager.getInstance();
        if(pm != null) {
            AndroidConfig config = pm.getConfig();
            if(config != null) {
                if(config.use_acknowledged_purchase_cache) {
                    return sAcknowledgedPurchases.contains(purchase.getPurchaseToken());
                }
            }
        }
        return false;
    }
}
