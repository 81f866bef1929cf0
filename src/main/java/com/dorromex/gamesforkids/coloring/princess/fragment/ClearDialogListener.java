/*
 * Handles the clear-confirmation dialog: confirming erases the coloring bitmap to transparent
 * through the fragment's task callback, then queues a flood-fill refresh on the coloring view so
 * the renderer redraws; declining does nothing.
 */
package com.dorromex.gamesforkids.coloring.princess.fragment;

import android.graphics.Color;

import com.dorromex.gamesforkids.coloring.princess.dialog.ChoiseDialog;

class ClearDialogListener implements ChoiseDialog.ChoiseListener{

    final ColoringFragment fragment;

    ClearDialogListener(ColoringFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPossitive() {
        fragment.runTaskCallback(() -> {
            fragment.mColoringBitmap.eraseColor(Color.TRANSPARENT);
            fragment.mColoringView.queueEvent(() -> {
                fragment.mRenderer.floodFillRefresh();
            });
        });
    }

    @Override
    public void onNegative() {
    }

}
