package com.dorromex.gamesforkids.coloring.princess.fragment;

import android.animation.Animator;
import android.view.View;

/**
 * Behaves exactly like ButtonOutAnimatorListener: at animation end it plays the shared out
 * animation on the given view.
 */
class ButtonOutAnimatorListener2 implements Animator.AnimatorListener {

    final ColoringFragment fragment;
    final View view;

    ButtonOutAnimatorListener2(ColoringFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Clears every listener on the in animator, then moves the shared out animator onto this
        // view and starts it.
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
