/*
 * Immutable holder for one pricing phase of a subscription offer, keyed by offer id; billing
 * period, currency and formatted price are kept as the text they were given.
 */
package org.ixritra.sdk.state;

/** One pricing phase of a subscription offer. */
public class SubscriptionPrice {
    public final String offerId;
    public final String billingPeriod;
    public final String currency;
    public final String formattedPrice;

    public SubscriptionPrice(String offerId, String billingPeriod, String currency, String formattedPrice) {
        this.offerId = offerId;
        this.billingPeriod = billingPeriod;
        this.currency = currency;
        this.formattedPrice = formattedPrice;
    }
}
