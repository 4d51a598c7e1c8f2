// Stand-in for Google Play Billing's ProductDetails: only a test's own call creates one; the store never does.
package com.android.billingclient.api;

import java.util.List;

public class ProductDetails {
    private final String mProductId;
    private final String mProductType;
    private final List<SubscriptionOfferDetails> mSubscriptionOfferDetails;
    private final OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails;

    public ProductDetails(String productId, String productType, List<SubscriptionOfferDetails> subscriptionOfferDetails,
                          OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails) {
        mProductId = productId;
        mProductType = productType;
        mSubscriptionOfferDetails = subscriptionOfferDetails;
        mOneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductType() {
        return mProductType;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOfferDetails;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimePurchaseOfferDetails;
    }

    public static class SubscriptionOfferDetails {
        private final String mOfferId;
        private final PricingPhases mPricingPhases;

        public SubscriptionOfferDetails(String offerId, List<PricingPhase> pricingPhases) {
            mOfferId = offerId;
            mPricingPhases = new PricingPhases(pricingPhases);
        }

        public String getOfferId() {
            return mOfferId;
        }

        /**
         * The token is built from the offer id here; Play Billing returns a token issued by the
         * store.
         */
        public String getOfferToken() {
            return "offer-token-" + mOfferId;
        }

        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> mPricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            mPricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return mPricingPhaseList;
        }
    }

    public static class PricingPhase {
        private final String mBillingPeriod;
        private final String mPriceCurrencyCode;
        private final String mFormattedPrice;

        public PricingPhase(String billingPeriod, String priceCurrencyCode, String formattedPrice) {
            mBillingPeriod = billingPeriod;
            mPriceCurrencyCode = priceCurrencyCode;
            mFormattedPrice = formattedPrice;
        }

        public String getBillingPeriod() {
            return mBillingPeriod;
        }

        public String getPriceCurrencyCode() {
            return mPriceCurrencyCode;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }

    public static class OneTimePurchaseOfferDetails {
        private final String mPriceCurrencyCode;
        private final String mFormattedPrice;
        private final long mPriceAmountMicros;

        public OneTimePurchaseOfferDetails(String priceCurrencyCode, String formattedPrice, long priceAmountMicros) {
            mPriceCurrencyCode = priceCurrencyCode;
            mFormattedPrice = formattedPrice;
            mPriceAmountMicros = priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return mPriceCurrencyCode;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }

        public long getPriceAmountMicros() {
            return mPriceAmountMicros;
        }
    }
}
