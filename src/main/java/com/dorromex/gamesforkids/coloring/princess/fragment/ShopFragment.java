/*
 * Shows a shop screen with a single in-app purchase that removes ads, and gives its back and
 * purchase buttons a press-and-release bounce. onCreate loads four animator sets, takes the
 * billing helper from the application, registers it as an observer of this fragment's lifecycle
 * and subscribes a listener under a per-instance key, which onDestroy removes with the same key.
 * The price of the "remove_ads_princess" product is read from the helper's product-details map at
 * creation and again whenever the listener reports purchases loaded. renderPurchasesView then
 * shows either a purchased label or that price with a click handler that launches the billing
 * flow. Rendering starts in onViewCreated because the views it touches are looked up in
 * onCreateView.
 */
package com.dorromex.gamesforkids.coloring.princess.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingFlowParams;
import com.dorromex.gamesforkids.coloring.princess.PrincessPaintingApplication;
import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.billing.BillingClientLifecycle;
import com.dorromex.gamesforkids.coloring.princess.task.TaskFragment;
import com.dorromex.gamesforkids.coloring.princess.utility.MySoundManager;
import com.dorromex.gamesforkids.coloring.princess.utility.Preferences;

import java.util.Random;

public class ShopFragment extends TaskFragment {

    /**
     * The four sets are loaded once in onCreate and shared by every view given the matching touch
     * effect; setTarget retargets them on each touch, so one pair can only drive one view at a
     * time.
     */
    AnimatorSet mButtonInAnimator;
    AnimatorSet mButtonOutAnimator;
    AnimatorSet mButtonInAnimatorSmall;
    AnimatorSet mButtonOutAnimatorSmall;
    private View mRootView;
    private MySoundManager mSoundManager;
    private Preferences mPreferences;
    private RelativeLayout mRemoveAdsButton;
    private TextView mRemoveAdsTextView;
    /**
     * Price text for the remove-ads button; it stays null until the product-details map holds an
     * entry with a price, and is passed to setText as it is.
     */
    private String mPriceRemoveAds;
    private BillingClientLifecycle billingClientLifecycle;
    private Random random = new Random();
    /**
     * nextInt(100000) yields 0 to 99999, so the suffix is 1 to 100000; it gives this instance its
     * own listener key, and onDestroy rebuilds the same key to unsubscribe.
     */
    private int randomInt = random.nextInt(100000) + 1;
    /**
     * Called by the billing helper once purchases are loaded; it refreshes the cached price and
     * redraws the purchase button, with both steps passed to runTaskCallback.
     */
    private final BillingClientLifecycle.BillingListener billingListener = new BillingClientLifecycle.BillingListener() {
        @Override
        public void onPurchasesLoaded() {
            runTaskCallback(() -> {
                // Each link of the chain is checked, so a missing map, product entry or price
                // leaves the previous mPriceRemoveAds unchanged instead of failing.
                if (billingClientLifecycle != null && billingClientLifecycle.skusWithSkuDetails != null &&
                        billingClientLifecycle.skusWithSkuDetails.get("remove_ads_princess") != null &&
                        billingClientLifecycle.skusWithSkuDetails.get("remove_ads_princess").getPrice() != null) {
                    mPriceRemoveAds = billingClientLifecycle.skusWithSkuDetails.get("remove_ads_princess").getPrice();
                }
                renderPurchasesView();
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSoundManager = MySoundManager.getInstance(getLifecycleActivity());
        mPreferences = new Preferences(getLifecycleActivity());

        mButtonInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getLifecycleActivity(), R.animator.button_bounce_effect_in);
        mButtonOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getLifecycleActivity(), R.animator.button_bounce_effect_out);
        mButtonInAnimatorSmall = (AnimatorSet) AnimatorInflater.loadAnimator(getLifecycleActivity(), R.animator.button_bounce_effect_small_in);
        mButtonOutAnimatorSmall = (AnimatorSet) AnimatorInflater.loadAnimator(getLifecycleActivity(), R.animator.button_bounce_effect_small_out);

        // The helper is held by the application object rather than created here, so details it
        // loaded earlier are already available to this fragment.
        billingClientLifecycle = ((PrincessPaintingApplication) getLifecycleActivity().getApplication()).getBillingClientLifecycle();
        getLifecycle().addObserver(billingClientLifecycle);
        billingClientLifecycle.addChatFirebaseListener("shop_fragment_" + randomInt, billingListener);
        // Picks up a price that was loaded before this fragment existed, so the button can show it
        // without waiting for the listener callback.
        if (billingClientLifecycle != null && billingClientLifecycle.skusWithSkuDetails != null &&
                billingClientLifecycle.skusWithSkuDetails.get("remove_ads_princess") != null &&
                billingClientLifecycle.skusWithSkuDetails.get("remove_ads_princess").getPrice() != null) {
            mPriceRemoveAds = billingClientLifecycle.skusWithSkuDetails.get("remove_ads_princess").getPrice();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // renderView and renderPurchasesView dereference these three fields, so they must be set
        // before onViewCreated runs.
        mRootView = inflater.inflate(R.layout.fragmnet_shop, container, false);
        mRemoveAdsTextView = mRootView.findViewById(R.id.shop_remove_ads_text);
        mRemoveAdsButton = mRootView.findViewById(R.id.shop_remove_ads_button);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        renderView();
        renderPurchasesView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // randomInt is fixed for the instance, so this removes exactly the listener added in
        // onCreate and stops callbacks that would touch this fragment's views after destruction.
        billingClientLifecycle.removeChatFirebaseListener("shop_fragment_" + randomInt);
    }

    /**
     * A tap on the back button plays the tap sound and finishes the host activity with a custom
     * transition; the remove-ads button only gets its bounce here, because its click listener is
     * set in renderPurchasesView.
     */
    private void renderView() {
        ImageView backImageView = mRootView.findViewById(R.id.shop_back_button);
        setTouchEffect(backImageView);

        backImageView.setOnClickListener(view -> {
            mSoundManager.playTap();
            // The fragment may no longer have an activity when the click arrives, in which case
            // the tap only plays the sound.
            if (getLifecycleActivity() != null) {
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(R.anim.animation1, R.anim.animation2);
            }
        });

        setTouchEffectSmall(mRemoveAdsButton);
    }

    /**
     * Chooses from the stored premium flag: when it is set, a fixed label is shown and no click
     * listener is set; otherwise the cached price is shown and a listener starts the purchase. It
     * runs from onViewCreated and again from the billing listener, each call replacing the earlier
     * click listener.
     */
    private void renderPurchasesView() {
        if (mPreferences.isPremiumRemoveAds()) {
            runTaskCallback(() -> mRemoveAdsTextView.setText(getString(R.string.shop_purchased)));
        } else {
            runTaskCallback(() -> {
                mRemoveAdsTextView.setText(mPriceRemoveAds);
                mRemoveAdsButton.setOnClickListener(view -> {
                    mSoundManager.playTap();
                    // Product details are read again at click time, so a click before they have
                    // loaded plays the tap and does nothing else.
                    if (getLifecycleActivity() != null && billingClientLifecycle.skusWithSkuDetails != null &&
                            billingClientLifecycle.skusWithSkuDetails.get("remove_ads_princess") != null) {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(billingClientLifecycle.skusWithSkuDetails.get("remove_ads_princess"))
                                .build();
                        billingClientLifecycle.launchBillingFlow(getLifecycleActivity(), flowParams);
                    }
                });
            });
        }
    }

    /**
     * Press starts the in set on the touched view; release, cancel or sliding off the view starts
     * the out set. Returning false leaves the event to the view's own handling, so its click
     * listener still fires.
     */
    private void setTouchEffect(final View view) {
        view.setOnTouchListener((view1, motionEvent) -> {
            // getDrawingRect is in the view's local coordinates, so it is shifted by the on-screen
            // position to compare with getRawX and getRawY, which are screen coordinates; a 100x50
            // view at screen (200,300) gives the rect (200,300)-(300,350).
            Rect rect = new Rect();
            int[] location = new int[2];
            view1.getDrawingRect(rect);
            view1.getLocationOnScreen(location);
            rect.offset(location[0], location[1]);
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mButtonInAnimator.setTarget(view1);
                mButtonInAnimator.start();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // If the press animation is still playing at release, the out set is chained to
                // its end; the listener clears all listeners on the in set when it runs, so the
                // chaining happens only once.
                if (mButtonInAnimator.isRunning()) {
                    mButtonInAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mButtonInAnimator.removeAllListeners();
                            mButtonOutAnimator.setTarget(view1);
                            mButtonOutAnimator.start();
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }
                // Starts the out set straight away when scaleX differs from 1 by more than 0.01;
                // for example a scaleX of 0.95 differs by 0.05, so the in set is cancelled and the
                // out set starts, while a scale already near 1 is left alone.
                if (!mButtonOutAnimator.isRunning()) {
                    if (Math.abs(view1.getScaleX() - 1f) > 0.01) {
                        mButtonInAnimator.cancel();
                        mButtonOutAnimator.setTarget(view1);
                        mButtonOutAnimator.start();
                    }
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // Sliding outside the screen rect while the finger is still down starts the out
                // set; the scale test keeps later moves from restarting it once the view is back
                // near its normal size.
                if (!rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                    if (!mButtonOutAnimator.isRunning()) {
                        if (Math.abs(view1.getScaleX() - 1f) > 0.01) {
                            mButtonOutAnimator.setTarget(view1);
                            mButtonOutAnimator.start();
                        }
                    }
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                // Cancel is handled like release but without cancelling the in set, so a running
                // press animation finishes before the chained out set plays.
                if (mButtonInAnimator.isRunning()) {
                    mButtonInAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mButtonInAnimator.removeAllListeners();
                            mButtonOutAnimator.setTarget(view1);
                            mButtonOutAnimator.start();
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {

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
                    if (Math.abs(view1.getScaleX() - 1f) > 0.01) {
                        mButtonOutAnimator.setTarget(view1);
                        mButtonOutAnimator.start();
                    }
                }
            }
            return false;
        });
    }

    /**
     * Same logic as setTouchEffect but driven by the small animator pair; it is applied to the
     * remove-ads button.
     */
    private void setTouchEffectSmall(final View view) {
        view.setOnTouchListener((view1, motionEvent) -> {
            Rect rect = new Rect();
            int[] location = new int[2];
            view1.getDrawingRect(rect);
            view1.getLocationOnScreen(location);
            rect.offset(location[0], location[1]);
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mButtonInAnimatorSmall.setTarget(view1);
                mButtonInAnimatorSmall.start();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (mButtonInAnimatorSmall.isRunning()) {
                    mButtonInAnimatorSmall.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mButtonInAnimatorSmall.removeAllListeners();
                            mButtonOutAnimatorSmall.setTarget(view1);
                            mButtonOutAnimatorSmall.start();
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }
                if (!mButtonOutAnimatorSmall.isRunning()) {
                    if (Math.abs(view1.getScaleX() - 1f) > 0.01) {
                        mButtonInAnimatorSmall.cancel();
                        mButtonOutAnimatorSmall.setTarget(view1);
                        mButtonOutAnimatorSmall.start();
                    }
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // Same off-view check as in setTouchEffect: the raw touch point is compared with
                // the view's screen rect.
                if (!rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                    if (!mButtonOutAnimatorSmall.isRunning()) {
                        if (Math.abs(view1.getScaleX() - 1f) > 0.01) {
                            mButtonOutAnimatorSmall.setTarget(view1);
                            mButtonOutAnimatorSmall.start();
                        }
                    }
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                if (mButtonInAnimatorSmall.isRunning()) {
                    mButtonInAnimatorSmall.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mButtonInAnimatorSmall.removeAllListeners();
                            mButtonOutAnimatorSmall.setTarget(view1);
                            mButtonOutAnimatorSmall.start();
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }
                if (!mButtonOutAnimatorSmall.isRunning()) {
                    if (Math.abs(view1.getScaleX() - 1f) > 0.01) {
                        mButtonOutAnimatorSmall.setTarget(view1);
                        mButtonOutAnimatorSmall.start();
                    }
                }
            }
            // False keeps the click listener set in renderPurchasesView working on the remove-ads
            // button.
            return false;
        });
    }

}
