/*
 * Shows an untitled dialog that asks the player to rate the app, with two buttons. The rate-now
 * button logs a tracking event, plays a tap, tries to open the app's store page, records the rated
 * flag and closes the dialog. The later button plays a tap, closes the dialog and notifies the
 * RateDialogListener, and backing out of the dialog sends that same callback through onCancel.
 * Every close reaches the onCustomDismissListener through onDismiss, and both listeners are
 * optional fields filled by their setters. Both buttons share one pair of bounce animators, which
 * setTouchEffect points at whichever button is being touched.
 */
package com.dorromex.gamesforkids.coloring.princess.dialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.utility.EventsTracker;
import com.dorromex.gamesforkids.coloring.princess.utility.MySoundManager;
import com.dorromex.gamesforkids.coloring.princess.utility.Preferences;

public class RateDialogFragment extends DialogFragment {

    /**
     * Loaded once in onCreate and shared by both buttons; setTouchEffect calls setTarget before
     * every start, so the animation lands on the touched button.
     */
    private AnimatorSet mButtonInAnimator, mButtonOutAnimator;
    /**
     * Optional; while it is null, the later button and cancelling only close the dialog.
     */
    private RateDialogListener mRateDialogListener;
    /**
     * Optional; called from onDismiss whenever the dialog closes.
     */
    private onCustomDismissListener mListener;

    public static RateDialogFragment newInstance() {
        return new RateDialogFragment();
    }

    public void setDismissListener(onCustomDismissListener listener) {
        mListener = listener;
    }

    public void setListener(RateDialogListener rateDialogListener) {
        mRateDialogListener = rateDialogListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before the dialog is built, so the untitled style and the theme take
        // effect.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);


        // The casts require both animator resources to have an animator set at their root, and
        // getActivity must already return the attached activity.
        mButtonInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.button_bounce_effect_in);
        mButtonOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.button_bounce_effect_out);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_rate, container, false);

        // Loaded from assets each time the view is built and applied to all three text views.
        Typeface cooperBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/cooper_black.ttf");
        TextView rateText = rootView.findViewById(R.id.rate_text);
        rateText.setTypeface(cooperBlack);

        TextView rateNow = rootView.findViewById(R.id.rate_rate_now);
        rateNow.setTypeface(cooperBlack);
        rateNow.setOnClickListener(view -> {
            // Any failure in tracking is logged and swallowed, so the sound, the store launch and
            // the dismissal below still run.
            try {
                EventsTracker.trackRateClick(getActivity().getApplication());
            } catch (Exception e) {
                Log.e("tag", e.toString());
            }
            MySoundManager.getInstance(getActivity()).playTap();
            // The market scheme needs a store app to handle it; if none does,
            // ActivityNotFoundException is logged, and the app is still marked rated and the
            // dialog still closes.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorromex.gamesforkids.coloring.princess")));
            } catch (ActivityNotFoundException e) {
                Log.e("tag", e.toString());
            }
            // Set as soon as the store intent is tried, whether or not a store opens or the user
            // actually leaves a rating.
            new Preferences(getActivity()).setRated(true);
            dismiss();
        });
        // The touch listener returns false, so this click listener still fires after the bounce
        // starts.
        setTouchEffect(rateNow);

        TextView rateLater = rootView.findViewById(R.id.rate_later);
        rateLater.setTypeface(cooperBlack);
        rateLater.setOnClickListener(view -> {
            MySoundManager.getInstance(getActivity()).playTap();
            // Unlike rate now, this path reports onLaterDismiss, so the rate-now path is the only
            // one that sends no rating callback.
            dismiss();
            if (mRateDialogListener != null)
                mRateDialogListener.onLaterDismiss();
        });
        setTouchEffect(rateLater);

        return rootView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mRateDialogListener != null)
            mRateDialogListener.onLaterDismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null)
            mListener.onDismiss();
    }

    /**
     * Gives a view a press-and-release bounce. DOWN plays the in-set, while UP, CANCEL or a drag
     * out of the view plays the out-set. The release plays only when the view's horizontal scale
     * is more than 0.01 away from 1: scaleX 0.9 gives 0.1 and it plays, while 1.0 gives 0 and it
     * is skipped.
     */
    private void setTouchEffect(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                Rect rect = new Rect();
                int[] location = new int[2];

                view.getDrawingRect(rect);
                view.getLocationOnScreen(location);

                // Moves the view's local drawing bounds into screen coordinates so MOVE can
                // compare them with the raw touch position.
                rect.offset(location[0], location[1]);

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonInAnimator.setTarget(view);
                    mButtonInAnimator.start();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // If the press is still animating, the release is chained to its end; the
                    // listener then clears all listeners on the in-set, itself included, so it
                    // fires only once.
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
                    // Cancelling the in-set here stops a running press so the release can start at
                    // once.
                    if (!mButtonOutAnimator.isRunning() && (Math.abs(view.getScaleX() - 1) > .01)) {
                        mButtonInAnimator.cancel();
                        mButtonOutAnimator.setTarget(view);
                        mButtonOutAnimator.start();
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Only a drag that leaves the view's screen bounds plays the release; moves
                    // inside the view change nothing.
                    if (!rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                        if (!mButtonOutAnimator.isRunning() && (Math.abs(view.getScaleX() - 1) > .01)) {
                            mButtonOutAnimator.setTarget(view);
                            mButtonOutAnimator.start();
                        }
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Same as UP except that a running press is not cancelled, so the press
                    // finishes before the chained release plays.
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
                // Leaving the event unconsumed lets the view's own touch handling run, including
                // the click listener.
                return false;
            }
        });
    }

    /**
     * Implemented by the caller to learn that the player chose later or backed out of the dialog.
     */
    public interface RateDialogListener {
        void onLaterDismiss();
    }

    public interface onCustomDismissListener {
        void onDismiss();
    }
}
