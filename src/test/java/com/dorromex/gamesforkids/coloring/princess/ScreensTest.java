package com.dorromex.gamesforkids.coloring.princess;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dorromex.gamesforkids.coloring.princess.activity.ColoringActivity;
import com.dorromex.gamesforkids.coloring.princess.activity.MainActivity;
import com.dorromex.gamesforkids.coloring.princess.activity.SelectPictureActivity;
import com.dorromex.gamesforkids.coloring.princess.activity.ShareActivity;
import com.dorromex.gamesforkids.coloring.princess.activity.ShopActivity;
import com.dorromex.gamesforkids.coloring.princess.colorpicker.CustomColorPickerDialog;
import com.dorromex.gamesforkids.coloring.princess.dialog.AdultMarketingDialog;
import com.dorromex.gamesforkids.coloring.princess.dialog.ChoiseDialog;
import com.dorromex.gamesforkids.coloring.princess.dialog.CrossMarkeringDialog;
import com.dorromex.gamesforkids.coloring.princess.dialog.MoreDialogFragment;
import com.dorromex.gamesforkids.coloring.princess.dialog.PrivacyDialog;
import com.dorromex.gamesforkids.coloring.princess.dialog.RateDialogFragment;
import com.dorromex.gamesforkids.coloring.princess.dialog.RateDialogTwoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every screen and dialog opens from its real class with its layout and resources.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        TestSupport.resetApp();
        TestSupport.setOffline();
    }

    @Test
    public void everyScreenOpens() {
        Intent coloring = new Intent(RuntimeEnvironment.getApplication(), ColoringActivity.class)
                .putExtra("INTENT_IMAGE_RESOURCE", 1);
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("INTENT_IMAGE_RESOURCE", 1);
        FragmentActivity[] screens = {
                Robolectric.buildActivity(MainActivity.class).setup().get(),
                Robolectric.buildActivity(SelectPictureActivity.class).setup().get(),
                Robolectric.buildActivity(ColoringActivity.class, coloring).setup().get(),
                Robolectric.buildActivity(ShopActivity.class).setup().get(),
                Robolectric.buildActivity(ShareActivity.class, share).setup().get()};
        TestSupport.idle(500);
        for (FragmentActivity screen : screens) {
            ViewGroup content = screen.findViewById(android.R.id.content);
            assertFalse(screen.isFinishing());
            assertTrue(content.getChildAt(0).isShown());
        }
    }

    @Test
    public void everyDialogOpens() {
        FragmentActivity host = Robolectric.buildActivity(ShopActivity.class).setup().get();
        DialogFragment[] dialogs = {
                AdultMarketingDialog.newInstance(),
                ChoiseDialog.newInstance(R.string.choise_quit),
                CrossMarkeringDialog.newInstance(1),
                MoreDialogFragment.newInstance(),
                PrivacyDialog.newInstance(),
                RateDialogFragment.newInstance(),
                RateDialogTwoFragment.newInstance(),
                CustomColorPickerDialog.newInstance(0xff3366cc, true)};
        for (DialogFragment dialog : dialogs) {
            dialog.show(host.getSupportFragmentManager(), dialog.getClass().getSimpleName());
            TestSupport.idle(100);
            assertTrue(dialog.getClass().getSimpleName(), dialog.getDialog().isShowing());
            dialog.dismiss();
            TestSupport.idle(100);
        }
    }
}
