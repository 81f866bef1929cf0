/*
 * Checks, under Robolectric, that the coloring screen's banner frame and the picture picker's
 * promo tiles follow the premium flag and two remote-config keys, and that the frame is hidden
 * without the sw600dp qualifier. Each test first gives the remote config its server values and
 * lets it fetch and activate, may then open the shop with an owned purchase, and only after that
 * builds the coloring screen and the picker. bannerFrame and assertPicker each build a fresh
 * activity and idle before reading its views, so callbacks posted to the main looper have run.
 */
package com.dorromex.gamesforkids.coloring.princess.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.TestSupport;
import com.dorromex.gamesforkids.coloring.princess.activity.ColoringActivity;
import com.dorromex.gamesforkids.coloring.princess.activity.SelectPictureActivity;
import com.dorromex.gamesforkids.coloring.princess.activity.ShopActivity;
import com.dorromex.gamesforkids.coloring.princess.firebase.ConfigSingleton;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The coloring screen's banner and the picker's promo tiles, switched by premium and remote config.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetApp();
        TestSupport.setOffline();
        TestSupport.initFirebase();
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheBannerAndThePickerItsPromoTiles() {
        startConfig(Collections.emptyMap());
        ViewGroup frame = bannerFrame();
        assertEquals(View.VISIBLE, frame.getVisibility());
        // The ad view is the frame's first child once the ad load has run; the premium and
        // config-off tests instead expect the frame to have no children at all.
        assertTrue(frame.getChildAt(0) instanceof AdView);
        // With ads on, the picker has 10 pages and exactly one visible promo tile; both off cases
        // below expect 9 pages and 0 tiles.
        assertPicker(10, 1);
    }

    @Test
    public void phoneHidesTheBannerFrame() {
        startConfig(Collections.emptyMap());
        assertEquals(View.GONE, bannerFrame().getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void premiumRemovesBannerAndPromoTiles() throws JSONException {
        startConfig(Collections.emptyMap());
        BillingClient.setOwnedPurchasesForTest(Collections.singletonList(ShopFragmentTest.removeAds()));
        // Opening the shop with this owned purchase records premium, because the shop restores
        // owned purchases into the premium preference; the coloring screen and picker built
        // afterwards read that flag.
        Robolectric.buildActivity(ShopActivity.class).setup();
        TestSupport.idle(100);
        assertEquals(0, bannerFrame().getChildCount());
        assertPicker(9, 0);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void remoteConfigOffRemovesBannerAndPromoTiles() {
        Map<String, String> off = new HashMap<>();
        // Both keys are set off; getBoolean parses "false" as false, and any key the server leaves
        // out falls back to the in-app XML defaults.
        off.put("reklamy", "false");
        off.put("cross", "false");
        startConfig(off);
        assertEquals(0, bannerFrame().getChildCount());
        assertPicker(9, 0);
    }

    /** As the main menu does before either screen opens: remote config fetches and activates. */
    private static void startConfig(Map<String, String> serverValues) {
        // Must come before the fetch, which copies the server values at call time; an empty map
        // leaves only the defaults active.
        FirebaseRemoteConfig.setServerValuesForTest(serverValues);
        ConfigSingleton.getInstance();
        TestSupport.idle(100);
    }

    private ViewGroup bannerFrame() {
        Intent intent = new Intent(app, ColoringActivity.class).putExtra("INTENT_IMAGE_RESOURCE", 1);
        ColoringActivity coloring = Robolectric.buildActivity(ColoringActivity.class, intent).setup().get();
        // Ad and billing answers are posted to the main looper, so the frame is read only after
        // idling.
        TestSupport.idle(100);
        return coloring.findViewById(R.id.adMobViewMain);
    }

    private void assertPicker(int pages, int promoTilesShown) {
        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class).setup().get();
        TestSupport.idle(100);
        ViewPager pager = picker.findViewById(R.id.select_picture_pager);
        int shown = 0;
        // Loops only over pages the pager has built as child views, which can be fewer than the
        // adapter's count; each built page must hold all six tile ids, or findViewById returns
        // null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            for (int id : new int[]{R.id.pic_1_plus, R.id.pic_2_plus, R.id.pic_3_plus, R.id.pic_4_plus, R.id.pic_5_plus, R.id.pic_6_plus}) {
                if (pager.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE) shown++;
            }
        }
        assertEquals(pages, pager.getAdapter().getCount());
        assertEquals(promoTilesShown, shown);
    }
}
