// Stand-in for Google Play Billing's BillingResult.
package com.android.billingclient.api;

public class BillingResult {
    private final int mResponseCode;

    private BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    static BillingResult of(int responseCode) {
        return new BillingResult(responseCode);
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Built from the code, not the store's message as in Play Billing.
     */
    public String getDebugMessage() {
        return "code=" + mResponseCode;
    }
}
