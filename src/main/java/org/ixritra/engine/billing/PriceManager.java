/*
 * Wraps Play Billing product-detail queries in RxJava Observables that report prices for one
 * subscription or one one-time product. On each subscription, the Observable first checks the
 * client's supported features synchronously, then starts an asynchronous query for the single id,
 * and the query callback turns the reply into a list of price objects. A successful run emits
 * exactly one list and then completes. Every other outcome, including an exception thrown inside
 * the callback, ends in onError with a short message. Nothing is cached, so each subscription
 * sends a fresh query.
 */
package org.ixritra.engine.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ixritra.sdk.state.ProductPrice;
import org.ixritra.sdk.state.SubscriptionPrice;
import org.ixritra.sdk.utils.Logger;

public class PriceManager {
    private final static String TAG = "AS/PriceManager";

    /**
     * Emits one SubscriptionPrice for each pricing phase of every offer of subscriptionId, in
     * offer order and then phase order. It errors instead if the client lacks subscription or
     * product-detail support, the query fails, or the product is missing, is not a subscription or
     * has no offers.
     */
    public static Observable<List<SubscriptionPrice>> getSubscriptionPrice(BillingClient billingClient, String subscriptionId) {
        return Observable.create(emitter -> {
            BillingResult subsSupportedResponse = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if(subsSupportedResponse.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Logger.v(TAG, "getSubscriptionPrice: subs feature is not supported by client");
                // onError is guarded because RxJava's create emitter sends an error that arrives
                // after disposal to the global RxJavaPlugins error handler instead of dropping it.
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception("subs feature is not supported"));
                }
                return;
            }

            // Both feature checks must return OK; a missing subscriptions feature is reported
            // before product-details support is checked at all.
            BillingResult productDetailsSupportedResponse = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
            if(productDetailsSupportedResponse.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Logger.v(TAG, "getSubscriptionPrice: product details feature is not supported by client");
                if(!emitter.isDisposed()) {
                    emitter.onError(new Exception("product details feature is not supported"));
                }
                return;
            }

            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(subscriptionId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(Collections.singletonList(product))
                            .build();

            // This lambda runs later, when Play Billing answers, after the outer lambda has
            // already returned, so every result or error for this subscriber comes from inside the
            // callback.
            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    (billingResult, productDetailsList) -> {
                        try {
                            // The list size is read before any check; if the list were null, the
                            // exception would reach the catch below and become an onError.
                            Logger.v(TAG, "getSubscriptionPrice:query: subscriptionId=" + subscriptionId
                                    + " result=" + billingResult.getResponseCode()
                                    + " msg=" + billingResult.getDebugMessage()
                                    + " listSize=" + productDetailsList.size());

                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                Logger.v(TAG, "getSubscriptionPrice:query: error code " + billingResult.getResponseCode());
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Exception("query failed"));
                                }
                                return;
                            }

                            if (productDetailsList.isEmpty()) {
                                Logger.v(TAG, "getSubscriptionPrice:query: product not found");
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Exception("product not found"));
                                }
                                return;
                            }

                            // Only the first entry is read, since the query names a single
                            // product.
                            ProductDetails productDetails = productDetailsList.get(0);

                            // The reply's type is checked even though the query asked for SUBS; a
                            // reply of any other type ends in an error.
                            if (!productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                                Logger.v(TAG, "getSubscriptionPrice:query: product is not a subscription");
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Exception("product product is not a subscription"));
                                }
                                return;
                            }

                            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();

                            // A null offer list and an empty one differ only in their error
                            // messages; both end the stream.
                            if (offerDetailsList == null) {
                                Logger.v(TAG, "getSubscriptionPrice: null offers");
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Exception("null offers"));
                                }
                                return;
                            }

                            if (offerDetailsList.isEmpty()) {
                                Logger.v(TAG, "getSubscriptionPrice: no offers");
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Exception("no offers"));
                                }
                                return;
                            }

                            List<SubscriptionPrice> resultList = new ArrayList<>();
                            // Example: one offer with a trial phase and a paid phase, plus a
                            // second offer with one paid phase, yields three entries, and both
                            // phases of the first offer come before the second offer's phase.
                            for (ProductDetails.SubscriptionOfferDetails offerDetails : offerDetailsList) {
                                Logger.v(TAG, "getSubscriptionPrice:offer: id=" + offerDetails.getOfferId()
                                        + " token=" + offerDetails.getOfferToken());

                                for (ProductDetails.PricingPhase pricingPhase : offerDetails.getPricingPhases().getPricingPhaseList()) {
                                    Logger.v(TAG, "getSubscriptionPrice:pricingPhase: period=" + pricingPhase.getBillingPeriod()
                                            + " currency=" + pricingPhase.getPriceCurrencyCode()
                                            + " price=" + pricingPhase.getFormattedPrice());

                                    // Each entry repeats its offer's id, so entries that share an
                                    // id belong to the same offer; the billing period is kept as
                                    // the ISO 8601 duration string Play Billing returns, such as
                                    // P1M for one month.
                                    SubscriptionPrice subscriptionPrice = new SubscriptionPrice(
                                            offerDetails.getOfferId(),
                                            pricingPhase.getBillingPeriod(),
                                            pricingPhase.getPriceCurrencyCode(),
                                            pricingPhase.getFormattedPrice()
                                    );

                                    resultList.add(subscriptionPrice);
                                }
                            }

                            // These two calls are not guarded like onError, because the create
                            // emitter itself ignores onNext and onComplete once disposed.
                            emitter.onNext(resultList);
                            emitter.onComplete();
                        } catch (Throwable t) {
                            // Any exception thrown while reading the reply, including one from the
                            // price classes' constructors, is logged with its stack trace and
                            // passed on unchanged as the stream's error.
                            Logger.e(TAG, "getSubscriptionPrice:error: " + t.getMessage(), t);
                            if (!emitter.isDisposed()) {
                                emitter.onError(t);
                            }
                        }
                    }
            );
        });
    }

    /**
     * Follows the same flow as getSubscriptionPrice for a one-time INAPP product, without the
     * subscriptions feature check, and on success emits a list that holds exactly one
     * ProductPrice.
     */
    public static Observable<List<ProductPrice>> getProductPrice(BillingClient billingClient, String productId) {
        return Observable.create(emitter -> {
            // Only product-details support is required here, since one-time products need no
            // subscriptions feature.
            BillingResult productDetailsSupportedResponse = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
            if(productDetailsSupportedResponse.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Logger.v(TAG, "getProductPrice: product details feature is not supported by client");
                if(!emitter.isDisposed()) {
                    emitter.onError(new Exception("product details feature is not supported"));
                }
                return;
            }

            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(Collections.singletonList(product))
                            .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    (billingResult, productDetailsList) -> {
                        try {
                            Logger.v(TAG, "getProductPrice:query: productId=" + productId
                                    + " result=" + billingResult.getResponseCode()
                                    + " msg=" + billingResult.getDebugMessage()
                                    + " listSize=" + productDetailsList.size());

                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                Logger.v(TAG, "getProductPrice:query: error code " + billingResult.getResponseCode());
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Exception("query failed"));
                                }
                                return;
                            }

                            if (productDetailsList.isEmpty()) {
                                Logger.v(TAG, "getProductPrice:query: product not found");
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Exception("product not found"));
                                }
                                return;
                            }

                            ProductDetails productDetails = productDetailsList.get(0);

                            // The reply's type must be INAPP; any other type ends in an error.
                            if (!productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                                Logger.v(TAG, "getProductPrice:query: product is not an in-app product");
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Exception("product product is not an in-app product"));
                                }
                                return;
                            }

                            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();

                            // When there is no one-time offer, the stream ends with an error
                            // rather than emitting an empty list.
                            if (offerDetails == null) {
                                Logger.v(TAG, "getProductPrice: null offer");
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Exception("null offer"));
                                }
                                return;
                            }

                            // The list has the same shape as the subscription result even though
                            // this path adds only one element.
                            List<ProductPrice> resultList = new ArrayList<>();

                            Logger.v(TAG, "getProductPrice:" +
                                    " currency=" + offerDetails.getPriceCurrencyCode()
                                    + " price=" + offerDetails.getFormattedPrice());

                            // The price is kept both as display text and in micros, millionths of
                            // a currency unit, so a price of 1.99 arrives as 1990000 alongside its
                            // formatted string.
                            ProductPrice productPrice = new ProductPrice(
                                    offerDetails.getPriceCurrencyCode(),
                                    offerDetails.getFormattedPrice(),
                                    offerDetails.getPriceAmountMicros()
                            );

                            resultList.add(productPrice);

                            emitter.onNext(resultList);
                            emitter.onComplete();
                        } catch (Throwable t) {
                            Logger.e(TAG, "getProductPrice:error: " + t.getMessage(), t);
                            if (!emitter.isDisposed()) {
                                emitter.onError(t);
                            }
                        }
                    }
            );
        });
    }
}
