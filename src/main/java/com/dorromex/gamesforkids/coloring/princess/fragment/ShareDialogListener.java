/*
 * Handles the share-confirmation dialog: confirming saves the share image through the fragment,
 * finishes the current activity and opens ShareActivity with the image tag and a not-finished
 * flag; declining does nothing.
 */
package com.dorromex.gamesforkids.coloring.princess.fragment;

import android.content.Intent;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.activity.ShareActivity;
import com.dorromex.gamesforkids.coloring.princess.dialog.ChoiseDialog;

class ShareDialogListener implements ChoiseDialog.ChoiseListener{

    final ColoringFragment fragment;

    ShareDialogListener(ColoringFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPossitive() {
        fragment.runTaskCallback(() -> {
            fragment.saveShareImage();
            // Without an attached activity the image is still saved, but no navigation happens.
            if (fragment.getLifecycleActivity() != null) {
                fragment.getLifecycleActivity().finish();
                Intent intent = new Intent(fragment.getLifecycleActivity(), ShareActivity.class);
                intent.putExtra("INTENT_IMAGE_RESOURCE", fragment.viewModel.imageResourceTag);
                // ShareActivity receives false under INTENT_COLORING_FINISHED, marking the
                // coloring as not finished.
                intent.putExtra("INTENT_COLORING_FINISHED", false);
                fragment.startActivity(intent);
                // Replaces the default activity transition with animation1 and animation2.
                fragment.getLifecycleActivity().overridePendingTransition(R.anim.animation1, R.anim.animation2);
            }
        });
    }

    @Override
    public void onNegative() {
    }

}
