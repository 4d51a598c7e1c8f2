// Stand-in for Google Play Billing's BillingClient: no Play Store here, so it answers unpaid (no purchases,
// no product details) unless a test's own call puts purchases or product details in.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String PRODUCT_DETAILS = "productDetails";
    }

    public static final class ProductType {
        public static final String SUBS = "subs";
        public static final String INAPP = "inapp";
    }

    /** Only tests set these; the store starts empty and working, that is unpaid. */
    public static final List<Purchase> testPurchases = new ArrayList<>();
    public static final List<ProductDetails> testProductDetails = new ArrayList<>();
    public static final Set<String> testUnsupportedFeatures = new HashSet<>();
    public static int testResponseCode = BillingResponseCode.OK;
    public static final List<String> acknowledgedTokens = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        /**
         * The listener is dropped, so onPurchasesUpdated is never called here; Play Billing keeps
         * it and reports purchase flows through it.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        mConnected = true;
        // Setup always succeeds here, posted to the main looper. onBillingServiceDisconnected is
        // never called, unlike Play Billing, where setup can fail and the connection can drop.
        mHandler.post(() -> listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK)));
    }

    public void endConnection() {
        mConnected = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return testUnsupportedFeatures.contains(feature) ? BillingResult.of(BillingResponseCode.FEATURE_NOT_SUPPORTED)
                : BillingResult.of(mConnected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /** Answers from the store's products with the asked ids, whatever their type. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails details : testProductDetails) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                if (details.getProductId().equals(product.productId)) {
                    found.add(details);
                }
            }
        }
        mHandler.post(() -> listener.onProductDetailsResponse(result(), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        mHandler.post(() -> {
            List<Purchase> found = new ArrayList<>();
            for (Purchase purchase : testPurchases) {
                if (purchase.productType.equals(params.productType)) {
                    found.add(purchase);
                }
            }
            listener.onQueryPurchasesResponse(result(), found);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (mConnected) {
            acknowledgedTokens.add(params.purchaseToken);
        }
        mHandler.post(() -> listener.onAcknowledgePurchaseResponse(result()));
    }

    private BillingResult result() {
        return BillingResult.of(mConnected ? testResponseCode : BillingResponseCode.SERVICE_DISCONNECTED);
    }
}
