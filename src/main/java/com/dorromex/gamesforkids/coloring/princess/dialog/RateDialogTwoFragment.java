/*
 * Shows an untitled dialog with two texts and one button that plays a tap sound and closes it.
 * Unlike RateDialogFragment, it opens no store page, records nothing and takes no listeners. Its
 * button gets the same bounce-on-press effect: onCreate loads one press set and one release set,
 * and setTouchEffect points them at the touched view. The touch action and the view's current
 * horizontal scale decide which set plays.
 */
package com.dorromex.gamesforkids.coloring.princess.dialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.utility.MySoundManager;

public class RateDialogTwoFragment extends DialogFragment {

    /**
     * Loaded once in onCreate; setTouchEffect calls setTarget before every start, so the animation
     * follows the touched view.
     */
    private AnimatorSet mButtonInAnimator, mButtonOutAnimator;

    public static RateDialogTwoFragment newInstance() {
        return new RateDialogTwoFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog is created, so the untitled style and the theme
        // apply.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);

        mButtonInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.button_bounce_effect_in);
        mButtonOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.button_bounce_effect_out);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This layout must hold the rate_text, rate_the_game and rate_rate_now views looked up
        // below.
        View rootView = inflater.inflate(R.layout.dialog_rate_two, container, false);

        Typeface cooperBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/cooper_black.ttf");
        TextView rateText = rootView.findViewById(R.id.rate_text);
        rateText.setTypeface(cooperBlack);

        TextView rateTheGameText = rootView.findViewById(R.id.rate_the_game);
        rateTheGameText.setTypeface(cooperBlack);

        TextView rate_rate_now =  rootView.findViewById(R.id.rate_rate_now);
        rate_rate_now.setTypeface(cooperBlack);
        // Despite its id, this button only plays the tap and closes the dialog.
        rate_rate_now.setOnClickListener(view -> {
            MySoundManager.getInstance(getActivity()).playTap();
            dismiss();
        });
        // The touch listener returns false, so this click listener still receives the tap.
        setTouchEffect(rate_rate_now);

        return rootView;
    }

    /**
     * Scales the touched view in on DOWN and back out on UP, on CANCEL or on a drag outside it.
     * The release runs only when no release is already running and scaleX differs from 1 by more
     * than 0.01: 0.95 gives 0.05 and plays, while 1.0 gives 0 and is skipped.
     */
    private void setTouchEffect(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                Rect rect = new Rect();
                int[] location = new int[2];

                view.getDrawingRect(rect);
                view.getLocationOnScreen(location);

                // Converts the local drawing rect to screen coordinates to match the getRawX and
                // getRawY values used in MOVE.
                rect.offset(location[0], location[1]);

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonInAnimator.setTarget(view);
                    mButtonInAnimator.start();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // A release during a running press waits for the press to end; the listener
                    // clears every listener on the in-set, so it does not fire again on a later
                    // press.
                    if (mButtonInAnimator.isRunning()) {
                        mButtonInAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                mButtonInAnimator.removeAllListeners();
                                mButtonOutAnimator.setTarget(view);
                                mButtonOutAnimator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                    }
                    if (!mButtonOutAnimator.isRunning() && (Math.abs(view.getScaleX() - 1) > .01)) {
                        // Stops the press so it does not keep running alongside the release.
                        mButtonInAnimator.cancel();
                        mButtonOutAnimator.setTarget(view);
                        mButtonOutAnimator.start();
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Reacts only once the finger has left the view's screen bounds.
                    if (!rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                        if (!mButtonOutAnimator.isRunning() && (Math.abs(view.getScaleX() - 1) > .01)) {
                            mButtonOutAnimator.setTarget(view);
                            mButtonOutAnimator.start();
                        }
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Unlike UP, a running press is not cancelled here; the chained listener plays
                    // the release when the press ends.
                    if (mButtonInAnimator.isRunning()) {
                        mButtonInAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                mButtonInAnimator.removeAllListeners();
                                mButtonOutAnimator.setTarget(view);
                                mButtonOutAnimator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                    }
                    if (!mButtonOutAnimator.isRunning() && (Math.abs(view.getScaleX() - 1) > .01)) {
                        mButtonOutAnimator.setTarget(view);
                        mButtonOutAnimator.start();
                    }                }
                // Leaving the event unconsumed lets the view's standard touch handling raise the
                // click.
                return false;
            }
        });
    }
}
