// Stand-in for Google Play Billing's Purchase: a test's own call creates one; the store never does.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    final String productType;
    private final List<String> mProducts;
    private final String mPurchaseToken;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final boolean mAcknowledged;

    public Purchase(String productType, List<String> products, String purchaseToken, long purchaseTime,
                    int purchaseState, boolean acknowledged) {
        this.productType = productType;
        mProducts = products;
        mPurchaseToken = purchaseToken;
        mPurchaseTime = purchaseTime;
        mPurchaseState = purchaseState;
        mAcknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return mProducts;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    /**
     * Derived from the token here; Play Billing reports the order id that the store assigned.
     */
    public String getOrderId() {
        return "order-" + mPurchaseToken;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }
}
