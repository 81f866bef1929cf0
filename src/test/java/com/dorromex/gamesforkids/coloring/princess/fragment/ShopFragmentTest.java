/*
 * Drives the shop screen against the local BillingClient: it reads the price the client gives,
 * buys the remove-ads product through a prepared billing flow, restores one that is already owned,
 * and checks the premium preference and the label's text. removeAds builds the purchase that these
 * tests and PremiumTest both use.
 */
package com.dorromex.gamesforkids.coloring.princess.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dorromex.gamesforkids.coloring.princess.PrincessPaintingApplication;
import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.TestSupport;
import com.dorromex.gamesforkids.coloring.princess.activity.ShopActivity;
import com.dorromex.gamesforkids.coloring.princess.utility.Preferences;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The shop as the main menu opens it, against the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    @Test
    public void showsThePriceSellsRemoveAdsAndGoesBack() throws JSONException {
        ShopActivity shop = open();
        // The expected price comes from the application's billing lifecycle, which the client
        // fills with one fixed price for each SKU, so the label must show that same string.
        String price = ((PrincessPaintingApplication) app).getBillingClientLifecycle()
                .skusWithSkuDetails.get("remove_ads_princess").getPrice();
        assertEquals(price, text(shop));
        // Must be set before the click; without it the flow ends USER_CANCELED and nothing is
        // bought.
        BillingClient.setPurchaseOnNextFlowForTest(removeAds());
        shop.findViewById(R.id.shop_remove_ads_button).performClick();
        // The flow's result reaches the purchases listener on the main thread, so the preference
        // is checked only after idling.
        TestSupport.idle(100);
        assertTrue(new Preferences(app).isPremiumRemoveAds());
        assertEquals(app.getString(R.string.shop_purchased), text(shop));
        shop.findViewById(R.id.shop_back_button).performClick();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void anOwnedPurchaseIsRestored() throws JSONException {
        // Set before the shop opens, so its query of owned purchases at startup already returns
        // this one.
        BillingClient.setOwnedPurchasesForTest(Collections.singletonList(removeAds()));
        ShopActivity shop = open();
        assertTrue(new Preferences(app).isPremiumRemoveAds());
        assertEquals(app.getString(R.string.shop_purchased), text(shop));
    }

    private ShopActivity open() {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, new Intent(app, ShopActivity.class)).setup().get();
        TestSupport.idle(100);
        return shop;
    }

    private static String text(ShopActivity shop) {
        return ((TextView) shop.findViewById(R.id.shop_remove_ads_text)).getText().toString();
    }

    static Purchase removeAds() throws JSONException {
        // purchaseState 0 maps to PURCHASED, and the productId matches the SKU whose price the
        // first test reads; the Purchase constructor does not read the signature.
        return new Purchase("{\"productId\":\"remove_ads_princess\",\"purchaseState\":0}", "sig");
    }
}
