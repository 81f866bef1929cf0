/*
 * Builds SelectPictureActivity offline with the default remote config and drives its ViewPager of
 * fragment pages. tile selects a page, idles, and finds a view by id in that page's fragment;
 * tapTile clicks it. The tests then read the intents the activity recorded as started. A picture
 * tile must start ColoringActivity with its outline number exactly once, and a promo tile must
 * start a store page or the installed app.
 */
package com.dorromex.gamesforkids.coloring.princess.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.TestSupport;
import com.dorromex.gamesforkids.coloring.princess.fragment.SelectPicturePagerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The picture picker with the app's remote config defaults: 50 pictures and five promo tiles
 * (at list places 11, 23, 35, 47 and 54), six a page.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectPictureActivityTest {

    private ActivityController<SelectPictureActivity> controller;
    private SelectPictureActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        TestSupport.setOffline();
        TestSupport.initFirebase();
        controller = Robolectric.buildActivity(SelectPictureActivity.class).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.select_picture_pager);
    }

    @Test
    public void aPictureTileOpensItsOutlineOnce() {
        // 50 pictures plus 5 promos make 55 tiles; at six a page that is ceil(55/6) = 10 pages.
        assertEquals(10, pager.getAdapter().getCount());
        // Page 0, tile 1 is list place 0, which holds picture 1.
        tapTile(0, R.id.pic_1_root);
        assertColoring(1);
        // Page 8 holds places 48 to 53. Four promos (11, 23, 35, 47) come before place 48, so
        // those places hold pictures 45 to 50, and tile 6 is picture 50.
        tapTile(8, R.id.pic_6_root);
        assertColoring(50);
        // Page 9 holds only place 54, the last promo, so the second slot on it is hidden while
        // still taking its layout space.
        assertEquals(View.INVISIBLE, tile(9, R.id.pic_2_root).getVisibility());
        // The tapped number is cleared once opened, so the recreated activity, which gets the same
        // view model back, must start nothing again.
        controller.recreate();
        TestSupport.idle(100);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void aPromoTileOpensItsStorePageOrTheInstalledApp() {
        shadowOf(activity.getApplication()).checkActivities(true);
        // Page 1, tile 6 is list place 11, the first promo tile. With activity checking on and no
        // app resolving the store address, the tap starts nothing.
        tapTile(1, R.id.pic_6_root);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With checking off the start is recorded, and it must be a VIEW intent for the first
        // entry of CROSS_MARKETING_URL_ARRAY.
        shadowOf(activity.getApplication()).checkActivities(false);
        tapTile(1, R.id.pic_6_root);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(SelectPicturePagerFragment.CROSS_MARKETING_URL_ARRAY[0], store.getDataString());

        String app = SelectPicturePagerFragment.CROSS_MARKETING_PACKAGE_ARRAY[0];
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = app;
        packages.installPackage(info);
        ComponentName main = new ComponentName(app, app + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN action with the LAUNCHER category gives the fake package a launchable main
        // activity, so the same tap must now start that component instead of the store page.
        packages.addIntentFilterForActivity(main, launcher);
        tapTile(1, R.id.pic_6_root);
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    private View tile(int page, int id) {
        pager.setCurrentItem(page, false);
        TestSupport.idle(100);
        // requireView throws if the page's fragment has no view yet, which is why the page is
        // selected and the looper idled first.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, page)).requireView().findViewById(id);
    }

    private void tapTile(int page, int id) {
        tile(page, id).performClick();
        TestSupport.idle(100);
    }

    private void assertColoring(int outline) {
        Intent coloring = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColoringActivity.class.getName(), coloring.getComponent().getClassName());
        assertEquals(outline, coloring.getIntExtra("INTENT_IMAGE_RESOURCE", 0));
        // This second read must be null, which proves the tap started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
