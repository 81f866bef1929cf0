/*
 * Each test builds a fresh, offline MainActivity with privacy accepted and cross2 forced, then
 * presses back once. It then checks which dialog is under the tag exit_promotion and which store
 * address a tap starts. It also checks whether the activity finishes.
 */
package com.dorromex.gamesforkids.coloring.princess.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.TestSupport;
import com.dorromex.gamesforkids.coloring.princess.dialog.AdultMarketingDialog;
import com.dorromex.gamesforkids.coloring.princess.dialog.CrossMarkeringDialog;
import com.dorromex.gamesforkids.coloring.princess.utility.Preferences;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The exit promotion that remote config's cross2 picks on the first back press. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Appended to every expected store address; the value is percent-encoded, so %3D and %26 are =
     * and & inside the single referrer parameter.
     */
    private static final String REFERRER = "&referrer=utm_source%3Dcross%26utm_medium%3Dprincessfull";

    private static MainActivity backWith(String cross2) {
        // The order matters: the reset clears remote config and Firebase. The cross2 value and
        // Firebase setup must follow it, and they must both be in place before the activity is
        // created.
        TestSupport.resetApp();
        TestSupport.setOffline();
        Context context = RuntimeEnvironment.getApplication();
        new Preferences(context).setPrivacy(true);
        FirebaseRemoteConfig.setServerValuesForTest(Collections.singletonMap("cross2", cross2));
        TestSupport.initFirebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        // The first idle drains work posted during setup before back is pressed. The second lets
        // the dialog's fragment transaction commit before callers look up the tag.
        TestSupport.idle(0);
        main.onBackPressed();
        TestSupport.idle(0);
        return main;
    }

    /** Taps the promotion and answers the store page it opened. */
    private static String tapPromotion(MainActivity main) {
        DialogFragment promotion = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("exit_promotion");
        // Clicking dialog_cross_bgr has to both dismiss the dialog and start exactly the store
        // intent; getDataString returns its market: address.
        promotion.getDialog().findViewById(R.id.dialog_cross_bgr).performClick();
        TestSupport.idle(0);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("exit_promotion"));
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    @Test
    public void adultPromotionShowsOnceThenBackCloses() {
        MainActivity main = backWith("adult");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("exit_promotion") instanceof AdultMarketingDialog);
        assertFalse(main.isFinishing());
        assertEquals("market://details?id=com.adult.coloring.book.pages" + REFERRER, tapPromotion(main));
        // A second back press, with the promotion already shown, finishes the activity instead of
        // showing it again.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withNoStoreAppEitherAdultPromotionTapOnlyClosesIt() {
        // With activity checking on, Robolectric refuses intents that nothing installed resolves,
        // as on a device without a store app. The tap must then only close the dialog and record
        // no start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Both clickable areas of the adult dialog are tried, each on a freshly reset activity
        // from backWith.
        for (int area : new int[]{R.id.dialog_cross_bgr, R.id.adults_image_root}) {
            MainActivity main = backWith("adult");
            ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("exit_promotion")).getDialog().findViewById(area).performClick();
            TestSupport.idle(0);
            assertNull(main.getSupportFragmentManager().findFragmentByTag("exit_promotion"));
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void crossPromotionNumberPicksTheApp() {
        String[] apps = {"com.dorromex.gamesforkids.painting.cars", "com.coloring.book.animals",
                "com.bros.games.coloring.game.kids.unicorn"};
        for (int i = 0; i < 3; i++) {
            MainActivity main = backWith(String.valueOf(i));
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("exit_promotion") instanceof CrossMarkeringDialog);
            assertEquals("market://details?id=" + apps[i] + REFERRER, tapPromotion(main));
        }
    }

    @Test
    public void vypShowsNothing() {
        // With "vyp" no dialog is added, so the first back press already finishes the activity.
        MainActivity main = backWith("vyp");
        assertNull(main.getSupportFragmentManager().findFragmentByTag("exit_promotion"));
        assertTrue(main.isFinishing());
    }
}
