/*
 * Chains two button animations: when the animation it listens to ends, it detaches every listener
 * from the fragment's mButtonInAnimator, then aims mButtonOutAnimator at the stored view and
 * starts it.
 */
package com.dorromex.gamesforkids.coloring.princess.fragment;

import android.animation.Animator;
import android.view.View;

class ButtonOutAnimatorListener implements Animator.AnimatorListener {

    final ColoringFragment fragment;
    final View view;

    ButtonOutAnimatorListener(ColoringFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Dropping these listeners keeps a later run of mButtonInAnimator from re-triggering this
        // chain.
        fragment.mButtonInAnimator.removeAllListeners();
        fragment.mButtonOutAnimator.setTarget(view);
        fragment.mButtonOutAnimator.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
