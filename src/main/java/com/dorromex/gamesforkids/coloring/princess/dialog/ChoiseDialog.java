/*
 * Shows a non-cancelable yes/no prompt whose message is a string resource id passed to newInstance
 * and kept in the fragment arguments. The caller attaches a ChoiseListener with setListener.
 * Pressing ok or cancel reports onPossitive or onNegative, plays the tap sound and dismisses. Both
 * buttons share one pair of bounce animators loaded in onCreate, which setTouchEffect points at
 * whichever button is being touched.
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

public class ChoiseDialog extends DialogFragment {

    /**
     * Not kept in the arguments, so it is null until setListener is called, and null again in a
     * recreated fragment. While it is null the buttons only play the tap and close.
     */
    private ChoiseListener mListener;
    private int mTextStringResource;

    /**
     * Loaded once per dialog and shared by both buttons, so setTarget must run before each start
     * to aim the bounce at the touched view.
     */
    AnimatorSet mButtonInAnimator, mButtonOutAnimator;

    public static ChoiseDialog newInstance(int textResource) {
        ChoiseDialog choiseDialog = new ChoiseDialog();

        Bundle args = new Bundle();
        // Kept as an argument rather than only a field so the resource id survives the fragment
        // being recreated.
        args.putInt("text_string", textResource);
        choiseDialog.setArguments(args);
        return choiseDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);

        if (getArguments() != null) {
            mTextStringResource = getArguments().getInt("text_string");
        }

        // Back press and outside touches cannot close it, so the user leaves only through ok or
        // cancel, and the listener hears that choice.
        setCancelable(false);

        mButtonInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.button_bounce_effect_in);
        mButtonOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.button_bounce_effect_out);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.dialog_choise, container, false);

        // Loaded from assets each time the view is created, then applied to the message and both
        // buttons.
        Typeface cooper = Typeface.createFromAsset(getActivity().getAssets(), "fonts/cooper_black.ttf");

        TextView ok = root.findViewById(R.id.choise_ok);
        setTouchEffect(ok);
        ok.setTypeface(cooper);
        ok.setOnClickListener(v -> {
            if (mListener != null) mListener.onPossitive();
            MySoundManager.getInstance(getActivity()).playTap();
            dismiss();
        });

        TextView cancel = root.findViewById(R.id.choise_cancel);
        setTouchEffect(cancel);
        cancel.setTypeface(cooper);
        cancel.setOnClickListener(v -> {
            if (mListener != null) mListener.onNegative();

            MySoundManager.getInstance(getActivity()).playTap();
            dismiss();
        });

        TextView text = root.findViewById(R.id.choise_text);
        text.setTypeface(cooper);
        text.setText(mTextStringResource);

        return root;
    }

    public interface ChoiseListener {
        void onPossitive();
        void onNegative();
    }

    public void setListener(ChoiseListener listener) {
        mListener = listener;
    }

    // Bounces the button in on press and back out on release, cancel or when the finger leaves it.
    private void setTouchEffect(final View target) {
        // Returning false at the end lets the touch continue to the view's own handling, so the
        // click listener still fires after release.
        target.setOnTouchListener((v, event) -> {

            Rect bounds = new Rect();
            int buttonLocation[] = new int[2];

            target.getDrawingRect(bounds);
            target.getLocationOnScreen(buttonLocation);
            // getDrawingRect is in the view's own coordinates, and shifting it by the on-screen
            // position moves it into the same screen space as getRawX and getRawY used in the move
            // check.
            bounds.offset(buttonLocation[0], buttonLocation[1]);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mButtonInAnimator.setTarget(target);
                mButtonInAnimator.start();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release while the press-in bounce is still playing waits for it: a one-shot
                // listener starts the out-bounce when the bounce ends, then clears itself with
                // removeAllListeners so later presses do not stack handlers.
                if (mButtonInAnimator.isRunning()) {
                    mButtonInAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mButtonInAnimator.removeAllListeners();
                            mButtonOutAnimator.setTarget(target);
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
                if (!mButtonOutAnimator.isRunning()) {
                    // Bounces back only when the scale is visibly off 1. A scale of 0.9 differs by
                    // 0.1, which is more than 0.01, so it restores; a button already at 1.0 is
                    // left alone.
                    if (Math.abs(target.getScaleX() - 1.0f) > 0.01) {
                        // Stops any in-bounce still running so the two sets do not drive the same
                        // scale at once.
                        mButtonInAnimator.cancel();
                        mButtonOutAnimator.setTarget(target);
                        mButtonOutAnimator.start();
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A finger dragged outside the button restores it early, while moves that stay
                // inside do nothing.
                if (!bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                    if (!mButtonOutAnimator.isRunning()) {
                        if (Math.abs(target.getScaleX() - 1.0f) > 0.01) {
                            mButtonOutAnimator.setTarget(target);
                            mButtonOutAnimator.start();
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL){
                // A cancelled gesture restores the button like a release, but does not cancel a
                // running in-bounce first.
                if (mButtonInAnimator.isRunning()) {
                    mButtonInAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mButtonInAnimator.removeAllListeners();
                            mButtonOutAnimator.setTarget(target);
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
                if (!mButtonOutAnimator.isRunning()) {
                    if (Math.abs(target.getScaleX() - 1.0f) > 0.01) {
                        mButtonOutAnimator.setTarget(target);
                        mButtonOutAnimator.start();
                    }
                }
            }

            return false;
        });
    }
}
