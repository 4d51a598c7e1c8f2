package org.ixritra.sdk.state;

/** The price of an in-app product; the amount is in micros of the currency. */
public class ProductPrice {
    public final String currency;
    public final String formattedPrice;
    public final long priceAmountMicros;

    public ProductPrice(String currency, String formattedPrice, long priceAmountMicros) {
        this.currency = currency;
        this.formattedPrice = formattedPrice;
        this.priceAmountMicros = priceAmountMicros;
    }
}
