/*
 * setUp opens ColoringActivity for outline 3 offline, presses its share button and keeps the
 * intent that starts. The tests build ShareActivity from that intent. They compare the shown
 * bitmap with files/images/image_full3.png and with the PNG the share button sends. They also
 * count RateDialogTwoFragment instances in the fragment manager.
 */
package com.dorromex.gamesforkids.coloring.princess.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.TestSupport;
import com.dorromex.gamesforkids.coloring.princess.dialog.RateDialogTwoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

/**
 * The share screen, opened by the coloring screen's share button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    private Intent share;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        TestSupport.setOffline();
        Intent picker = new Intent(RuntimeEnvironment.getApplication(), ColoringActivity.class);
        // Outline 3 is passed in INTENT_IMAGE_RESOURCE; the saved file name image_full3.png below
        // carries the same number.
        ColoringActivity coloring = Robolectric.buildActivity(ColoringActivity.class, picker.putExtra("INTENT_IMAGE_RESOURCE", 3)).setup().get();
        coloring.findViewById(R.id.coloring_share).performClick();
        TestSupport.idle(100);
        share = shadowOf(coloring).getNextStartedActivity();
    }

    @Test
    public void showsThePictureSharesItAsPngAndAsksForARatingOnce() throws Exception {
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, share).setup();
        ShareActivity activity = controller.get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.share_image)).getDrawable()).getBitmap();
        // NATIVE graphics decodes real pixels, so sameAs compares the displayed image pixel by
        // pixel with the file saved for outline 3.
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(activity.getFilesDir() + "/images/image_full3.png")));
        // Without the INTENT_COLORING_FINISHED extra set to false, one rating dialog is shown.
        assertEquals(1, rateDialogs(activity));

        activity.findViewById(R.id.share_button).performClick();
        // The started intent carries the actual send intent in EXTRA_INTENT, as a chooser intent
        // does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The EXTRA_STREAM address is read back through the content resolver, so the check covers
        // the bytes a receiving app would get.
        try (InputStream png = activity.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertTrue(shown.sameAs(BitmapFactory.decodeStream(png)));
        }

        // After recreation the count must stay 1: the restored dialog is kept, and a second one is
        // not added.
        controller.recreate();
        assertEquals(1, rateDialogs(controller.get()));
    }

    @Test
    public void aPictureLeftByBackAsksForNoRating() {
        share.putExtra("INTENT_COLORING_FINISHED", false);
        assertEquals(0, rateDialogs(Robolectric.buildActivity(ShareActivity.class, share).setup().get()));
    }

    private long rateDialogs(FragmentActivity activity) {
        TestSupport.idle(100);
        // Idles first so pending dialog transactions are committed, then counts only
        // RateDialogTwoFragment instances.
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RateDialogTwoFragment).count();
    }
}
