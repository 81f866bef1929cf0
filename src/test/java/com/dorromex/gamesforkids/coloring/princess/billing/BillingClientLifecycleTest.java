/*
 * Calls BillingClientLifecycle's billing callbacks directly with built results, purchases and SKU
 * details. It reads back the premium flag from Preferences and the skusWithSkuDetails map. A
 * listener registered as "test" counts notifications in told, so each test also checks which calls
 * notify listeners.
 */
package com.dorromex.gamesforkids.coloring.princess.billing;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dorromex.gamesforkids.coloring.princess.TestSupport;
import com.dorromex.gamesforkids.coloring.princess.utility.Preferences;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the shop rests on: which billing answers store premium, and how SKU details are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingClientLifecycleTest {

    private static final String SKU = "remove_ads_princess";
    private BillingClientLifecycle billing;
    private int told;

    @Before
    public void setUp() {
        // After the reset, getInstance returns a new singleton tied to this test's application;
        // idle lets the work posted by create run before the callbacks are driven by hand.
        TestSupport.resetApp();
        billing = BillingClientLifecycle.getInstance(RuntimeEnvironment.getApplication());
        billing.create();
        TestSupport.idle(100);
        billing.addChatFirebaseListener("test", () -> told++);
    }

    @Test
    public void okStoresPremiumOnlyForABoughtRemoveAds() throws JSONException {
        // With OK, a null list stores nothing; another SKU, or remove_ads in purchase state 4,
        // does not set premium, and state 0 does. Each of the three calls notifies once, which
        // gives told 3.
        billing.onPurchasesUpdated(result(OK), null);
        billing.onPurchasesUpdated(result(OK), asList(purchase("other_sku", 0), purchase(SKU, 4)));
        assertFalse(premium());
        billing.onPurchasesUpdated(result(OK), singletonList(purchase(SKU, 0)));
        assertTrue(premium());
        assertEquals(3, told);
    }

    @Test
    public void alreadyOwnedStoresPremiumOnlyForABoughtRemoveAds() throws JSONException {
        // ITEM_ALREADY_OWNED follows the same rule as OK: state 0 of remove_ads sets premium, and
        // both calls notify.
        billing.onPurchasesUpdated(result(ITEM_ALREADY_OWNED), asList(purchase("other_sku", 0), purchase(SKU, 4)));
        assertFalse(premium());
        billing.onPurchasesUpdated(result(ITEM_ALREADY_OWNED), singletonList(purchase(SKU, 0)));
        assertTrue(premium());
        assertEquals(2, told);
    }

    @Test
    public void cancelledOrNullResultStoresNothing() throws JSONException {
        // USER_CANCELED notifies once but stores nothing. A null result notifies nobody, so told
        // stays 1 and premium stays false.
        billing.onPurchasesUpdated(result(USER_CANCELED), singletonList(purchase(SKU, 0)));
        assertEquals(1, told);
        billing.onPurchasesUpdated(null, singletonList(purchase(SKU, 0)));
        assertEquals(1, told);
        assertFalse(premium());
    }

    @Test
    public void skuDetailsResponseFillsTheMap() throws JSONException {
        // Starting from null shows the three cases. An error leaves the map untouched, OK with a
        // null list gives an empty map, and OK with details maps the productId to them.
        billing.skusWithSkuDetails = null;
        billing.onSkuDetailsResponse(result(ERROR), null);
        assertNull(billing.skusWithSkuDetails);
        billing.onSkuDetailsResponse(result(OK), null);
        assertTrue(billing.skusWithSkuDetails.isEmpty());
        billing.onSkuDetailsResponse(result(OK), singletonList(details("2,49 €")));
        assertEquals("2,49 €", billing.skusWithSkuDetails.get(SKU).getPrice());
        assertEquals(3, told);
    }

    @Test
    public void launchBeforeReadyOnlyReconnects() throws JSONException {
        // The stub will deliver this purchase on the next flow. With the client destroyed,
        // launchBillingFlow returns Integer.MIN_VALUE and launches nothing, so premium stays
        // false. The reconnect it starts refills skusWithSkuDetails with SKU within 100 ms of
        // looper time.
        BillingClient.setPurchaseOnNextFlowForTest(purchase(SKU, 0));
        billing.destroy();
        billing.skusWithSkuDetails = null;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details("1")).build();
        assertEquals(Integer.MIN_VALUE, billing.launchBillingFlow(null, params));
        TestSupport.idle(100);
        assertFalse(premium());
        assertTrue(billing.skusWithSkuDetails.containsKey(SKU));
    }

    private boolean premium() {
        return new Preferences(RuntimeEnvironment.getApplication()).isPremiumRemoveAds();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("test").build();
    }

    private static Purchase purchase(String sku, int state) throws JSONException {
        // The purchase JSON holds only productId and purchaseState, and "sig" is an arbitrary
        // signature string.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state + "}", "sig");
    }

    private static SkuDetails details(String price) throws JSONException {
        // The price is kept as text, so getPrice returns "2,49 €" unchanged.
        return new SkuDetails("{\"productId\":\"" + SKU + "\",\"price\":\"" + price + "\"}");
    }
}
