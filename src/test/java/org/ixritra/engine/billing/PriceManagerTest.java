/*
 * Checks PriceManager's getSubscriptionPrice and getProductPrice Observables against a
 * BillingClient connected before each test. Products, unsupported features and the response code
 * are set through BillingClient's static test fields. Each Observable is subscribed and the main
 * looper idled so its result is in before the asserts. A success gives one list: for a
 * subscription one entry per pricing phase of every offer, for an in-app product one price. Errors
 * are told apart only by message. tearDown resets the static fields so no test sees another's
 * settings.
 */
package org.ixritra.engine.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.ixritra.sdk.state.ProductPrice;
import org.ixritra.sdk.state.SubscriptionPrice;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PriceManagerTest {
    private BillingClient client;

    @Before
    public void connect() {
        // The purchase listener ignores updates; only product queries matter here.
        client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((r, p) -> { }).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Idled so the connection callback has run before the test queries anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        BillingClient.testProductDetails.clear();
        BillingClient.testUnsupportedFeatures.clear();
        // Reset to OK because errorBranches leaves SERVICE_DISCONNECTED set.
        BillingClient.testResponseCode = BillingClient.BillingResponseCode.OK;
    }

    private static <T> TestObserver<T> run(Observable<T> observable) {
        // test() subscribes at once, but results arrive only once the main looper has been idled.
        TestObserver<T> observer = observable.test();
        shadowOf(Looper.getMainLooper()).idle();
        return observer;
    }

    private void assertSubscriptionError(String message) {
        // Errors are matched by their exact message, the only thing separating the branches.
        run(PriceManager.getSubscriptionPrice(client, "sub")).assertError(e -> e.getMessage().equals(message));
    }

    private void assertProductError(String message) {
        run(PriceManager.getProductPrice(client, "coins")).assertError(e -> e.getMessage().equals(message));
    }

    @Test
    public void pricesOfSubscriptionPhasesAndOfAProduct() {
        // Two offers: trial with two phases and year with one, flattened in offer order into three
        // entries, so index 1 is trial's P1M phase and index 2 is year's only phase.
        BillingClient.testProductDetails.add(new ProductDetails("sub", BillingClient.ProductType.SUBS, Arrays.asList(
                new SubscriptionOfferDetails("trial", Arrays.asList(
                        new PricingPhase("P1W", "EUR", "€0.00"), new PricingPhase("P1M", "EUR", "€2.99"))),
                new SubscriptionOfferDetails("year", Collections.singletonList(new PricingPhase("P1Y", "EUR", "€29.99")))), null));
        // Price in micros: 1990000 is 1.99 times 1000000.
        BillingClient.testProductDetails.add(new ProductDetails("coins", BillingClient.ProductType.INAPP, null,
                new OneTimePurchaseOfferDetails("EUR", "€1.99", 1990000)));

        // values().get(0) is the single list the Observable emitted.
        List<SubscriptionPrice> phases = run(PriceManager.getSubscriptionPrice(client, "sub")).assertComplete().values().get(0);
        assertEquals(3, phases.size());
        assertEquals("trial", phases.get(1).offerId);
        assertEquals("P1M", phases.get(1).billingPeriod);
        assertEquals("year", phases.get(2).offerId);
        assertEquals("€29.99", phases.get(2).formattedPrice);

        List<ProductPrice> prices = run(PriceManager.getProductPrice(client, "coins")).assertComplete().values().get(0);
        assertEquals(1, prices.size());
        assertEquals(1990000, prices.get(0).priceAmountMicros);
    }

    @Test
    public void unpaidStoreHasNoProducts() {
        // With no products set, both lookups report the product as missing.
        assertSubscriptionError("product not found");
        assertProductError("product not found");
    }

    @Test
    public void errorBranches() {
        // Types swapped: each id is found but with the other product type.
        BillingClient.testProductDetails.add(new ProductDetails("sub", BillingClient.ProductType.INAPP, null, null));
        BillingClient.testProductDetails.add(new ProductDetails("coins", BillingClient.ProductType.SUBS, null, null));
        assertSubscriptionError("product product is not a subscription");
        assertProductError("product product is not an in-app product");

        BillingClient.testProductDetails.clear();
        // Right types but null offers; the subscription and product messages differ ("offers"
        // against "offer").
        BillingClient.testProductDetails.add(new ProductDetails("sub", BillingClient.ProductType.SUBS, null, null));
        BillingClient.testProductDetails.add(new ProductDetails("coins", BillingClient.ProductType.INAPP, null, null));
        assertSubscriptionError("null offers");
        assertProductError("null offer");

        // Replaces the subscription at index 0 with an empty offer list, which is told apart from
        // null.
        BillingClient.testProductDetails.set(0, new ProductDetails("sub", BillingClient.ProductType.SUBS, Collections.emptyList(), null));
        assertSubscriptionError("no offers");

        // The products are still set, so these errors come from the failed query itself.
        BillingClient.testResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
        assertSubscriptionError("query failed");
        assertProductError("query failed");

        // The response code is still SERVICE_DISCONNECTED, yet the feature message wins, so the
        // feature check runs before the query.
        BillingClient.testUnsupportedFeatures.add(BillingClient.FeatureType.PRODUCT_DETAILS);
        assertSubscriptionError("product details feature is not supported");
        assertProductError("product details feature is not supported");

        // With both features unsupported the subscription reports the subs feature, so that check
        // comes before the product details check.
        BillingClient.testUnsupportedFeatures.add(BillingClient.FeatureType.SUBSCRIPTIONS);
        assertSubscriptionError("subs feature is not supported");
    }
}
