/*
 * Shows a non-cancelable privacy notice with a tappable policy link and a single button that
 * records acceptance. Pressing the button plays the tap sound, stores the privacy flag as true
 * through Preferences and dismisses, so that button is the only way the user can close the notice.
 * The button bounces on touch like the choice dialog's buttons, driven by a pair of animators
 * loaded in onCreate and retargeted on each touch.
 */
package com.dorromex.gamesforkids.coloring.princess.dialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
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
import com.dorromex.gamesforkids.coloring.princess.utility.Preferences;

public class PrivacyDialog extends DialogFragment {

    /**
     * Loaded once per dialog in onCreate. setTouchEffect points them at the button before each
     * start.
     */
    private AnimatorSet mButtonInAnimator, mButtonOutAnimator;

    public static PrivacyDialog newInstance() {
        return new PrivacyDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);

        // Back press and outside touches cannot dismiss it, so the dialog stays until the button
        // is tapped and the flag is stored.
        setCancelable(false);

        mButtonInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.button_bounce_effect_in);
        mButtonOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.button_bounce_effect_out);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_privacy, container, false);

        Typeface cooper = Typeface.createFromAsset(getActivity().getAssets(), "fonts/cooper_black.ttf");

        TextView ok = root.findViewById(R.id.dialog_privacy_button);
        setTouchEffect(ok);
        ok.setTypeface(cooper);
        ok.setOnClickListener(view -> {
            MySoundManager.getInstance(getActivity()).playTap();
            // Stored before dismiss, so the acceptance is recorded even though the dialog closes
            // right after.
            new Preferences(getActivity()).setPrivacy(true);
            dismiss();
        });

        TextView privacyTextView = root.findViewById(R.id.privacy_text);
        privacyTextView.setTypeface(cooper);
        // Needed for the anchor in the text to respond to taps; without it the link is drawn but
        // does nothing.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The message and link label come from string resources and are joined into HTML so
        // fromHtml turns the anchor into a clickable span.
        privacyTextView.setText(Html.fromHtml(getString(R.string.privacy_msg) + " <a href=\"http://kids-games.example/privacy.html\">"+getString(R.string.privacy_details)+"</a>  "));

        return root;
    }

    // Bounces the button in on press and back out on release, cancel or when the finger leaves it.
    private void setTouchEffect(final View target) {
        // Returning false at the end lets the touch continue to the view's own handling, so the
        // click listener still fires after release.
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Rect bounds = new Rect();
                int buttonLocation[] = new int[2];

                target.getDrawingRect(bounds);
                target.getLocationOnScreen(buttonLocation);
                // Converts the view's local drawing rect into screen coordinates so it can be
                // tested against the finger's raw screen position.
                bounds.offset(buttonLocation[0], buttonLocation[1]);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonInAnimator.setTarget(target);
                    mButtonInAnimator.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release during the press-in bounce queues the out-bounce for when it ends.
                    // The listener then removes all listeners from the set so handlers do not pile
                    // up across presses.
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
                        // The 0.01 tolerance skips a button already at rest: a scale of 0.9
                        // differs by 0.1 and bounces back, while a scale of 1.0 does not.
                        if (Math.abs(target.getScaleX() - 1.0f) > 0.01) {
                            mButtonInAnimator.cancel();
                            mButtonOutAnimator.setTarget(target);
                            mButtonOutAnimator.start();
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Sliding off the button restores its size before release, while moves inside
                    // the bounds change nothing.
                    if (!bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                        if (!mButtonOutAnimator.isRunning()) {
                            if (Math.abs(target.getScaleX() - 1.0f) > 0.01) {
                                mButtonOutAnimator.setTarget(target);
                                mButtonOutAnimator.start();
                            }
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL){
                    // A cancelled gesture restores the button like a release, but lets a running
                    // in-bounce finish instead of cancelling it.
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
            }
        });
    }
}
