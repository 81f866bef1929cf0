/*
 * Runs the home screen of the coloring game: it wires the play, shop, more and rate buttons to
 * activities and dialogs, plus a slide-out panel that toggles the sound and music preferences. On
 * creation it bumps a launch counter in Preferences, loads two shared press animators and, when
 * online, starts a cross-marketing request. When that response is not an error, its list is kept
 * for the more dialog. A Handler-driven Runnable rewrites a text view about every 32 ms while the
 * fragment is resumed: onResume starts it, and onPause, onDestroy and opening the more dialog stop
 * it. API results come back through the ApiCallListener methods, which hand each task back to the
 * manager with finishTask.
 */
package com.dorromex.gamesforkids.coloring.princess.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.activity.BaseActivity;
import com.dorromex.gamesforkids.coloring.princess.activity.SelectPictureActivity;
import com.dorromex.gamesforkids.coloring.princess.activity.ShopActivity;
import com.dorromex.gamesforkids.coloring.princess.apicall.ApiCallListener;
import com.dorromex.gamesforkids.coloring.princess.apicall.ApiCallManager;
import com.dorromex.gamesforkids.coloring.princess.apicall.ApiCallTask;
import com.dorromex.gamesforkids.coloring.princess.apicall.CrossMarketingEntity;
import com.dorromex.gamesforkids.coloring.princess.apicall.CrossMarketingRequest;
import com.dorromex.gamesforkids.coloring.princess.apicall.CrossMarketingResponse;
import com.dorromex.gamesforkids.coloring.princess.apicall.Response;
import com.dorromex.gamesforkids.coloring.princess.apicall.ResponseStatus;
import com.dorromex.gamesforkids.coloring.princess.dialog.MoreDialogFragment;
import com.dorromex.gamesforkids.coloring.princess.dialog.PrivacyDialog;
import com.dorromex.gamesforkids.coloring.princess.dialog.RateDialogFragment;
import com.dorromex.gamesforkids.coloring.princess.firebase.ConfigSingleton;
import com.dorromex.gamesforkids.coloring.princess.task.TaskFragment;
import com.dorromex.gamesforkids.coloring.princess.utility.MySoundManager;
import com.dorromex.gamesforkids.coloring.princess.utility.NetworkUtility;
import com.dorromex.gamesforkids.coloring.princess.utility.Preferences;

import java.util.ArrayList;

/**
 * Main menu fragment that is also the listener for its own API calls, so requests started here
 * report back to onAPICallRespond or onAPICallFail.
 */
public class MainFragment extends TaskFragment implements ApiCallListener {

    private View mRootView;
    private TextView mFuGoogleTv;
    /**
     * Panel holding the sound and music icons. Its leftMargin is the shown/hidden state, with 0
     * meaning hidden, as read by the settings icon click handler.
     */
    RelativeLayout mSoundRootRelativelayout;
    private ImageView mSoundIconImageView;
    private ImageView mMusicIconImageView;
    private MySoundManager mSoundManager;
    private Preferences mPreferences;
    /**
     * Tracks running API tasks so a duplicate cross-marketing request can be skipped and all tasks
     * cancelled in onDestroy.
     */
    private ApiCallManager mAPICallManager = new ApiCallManager();
    /**
     * Stays null until a non-error cross-marketing response arrives; showMoreDialog passes it on
     * only when it holds at least one entry.
     */
    private ArrayList<CrossMarketingEntity> mCrossMarketingList;

    /**
     * One press (in) and one release (out) animator shared by every button; setTouchEffect
     * retargets them to the touched view before each start.
     */
    AnimatorSet mButtonInAnimator;
    AnimatorSet mButtonOutAnimator;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls getInstance once up front; renderView and onResume later read isCrossOn from the
        // same singleton.
        ConfigSingleton.getInstance();
        mSoundManager = MySoundManager.getInstance(getContext());
        mPreferences = new Preferences(getLifecycleActivity());

        // Counts each creation of this fragment. renderView hides the rate button while the count
        // is exactly 1, so it first appears on the second creation.
        mPreferences.setLaunch(mPreferences.getLaunch() + 1);

        mCrossMarketingList = null;

        // Loaded once and reused for all buttons; the casts require these animator resources to
        // have a set as their root.
        mButtonInAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(getLifecycleActivity(), R.animator.button_bounce_effect_in);
        mButtonOutAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(getLifecycleActivity(), R.animator.button_bounce_effect_out);

        // Started before any view exists, so a response can arrive before onCreateView; the
        // response handlers return early while mRootView is null.
        loadCrossMarketing();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_main, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mUpdater skips its text update while this is still null.
        mFuGoogleTv = mRootView.findViewById(R.id.fu_android_tv);
        renderView();
        renderSoundView();
        // Runs on every view creation, so the privacy dialog keeps coming back until the privacy
        // preference is set.
        showPrivacyDialog();
    }

    @Override
    public void onResume () {
        super.onResume();

        // Clears anything queued before posting, so exactly one mUpdater chain starts from here.
        try {
            mTimerHandler.removeCallbacksAndMessages(null);
            mTimerHandler.post(mUpdater);
        }catch (Exception e){
            Log.e("error",e.toString());
        }

        // Re-checks the plus button on each resume, so a change in isCrossOn since renderView
        // shows once the user returns.
        runTaskCallback(() -> {
            ImageView plusButton = mRootView.findViewById(R.id.main_plus_button);

            if (ConfigSingleton.getInstance().isCrossOn()) {
                plusButton.setVisibility(View.VISIBLE);
            } else {
                plusButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Value written by the next mUpdater run; it starts at 9, so the first resume shows 9 and then
     * flips between 9 and 10.
     */
    private int mCounter = 9;
    /**
     * Alternates the text view between 9 and 10 every 32 ms while the fragment is resumed
     **/
    private Runnable mUpdater = new Runnable() {
        @Override
        public void run() {

            // When any guard fails the text is left alone, but the chain below still reschedules
            // itself.
            if (mFuGoogleTv != null && isTaskFragmentReady() && isResumed() && getLifecycleActivity() != null) {
                mFuGoogleTv.setText(String.valueOf(mCounter));
                if(mCounter == 9){
                    mCounter = 10;
                }else{
                    mCounter = 9;
                }
            }

            // Dropping every queued message before reposting leaves only one pending run, however
            // many times run() was posted. At 32 ms this is about 31 updates a second.
            mTimerHandler.removeCallbacksAndMessages(null);
            mTimerHandler.postDelayed(mUpdater, 32);
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * mUpdater's view updates run on that thread.
     */
    private final Handler mTimerHandler = new Handler();

    @Override
    public void onPause () {
        super.onPause();
        try {
            // Stops the ticker while paused; onResume starts it again.
            mTimerHandler.removeCallbacksAndMessages(null);
        }catch (Exception e){
            Log.e("error",e.toString());
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        try {
            mTimerHandler.removeCallbacks(mUpdater);
        }catch (Exception e){
            Log.e("error",e.toString());
        }
        // Asks the manager to cancel any outstanding requests once the fragment is gone.
        mAPICallManager.cancelAllTasks();
    }

    @Override
    public void onAPICallRespond (ApiCallTask task, ResponseStatus status, Response response) {
        runTaskCallback(() -> {
            if (mRootView == null) {
                return;
            }

            // Requests are told apart by an exact class match on the request object, so a subclass
            // of CrossMarketingRequest would not match here.
            if (task.getRequest().getClass().equals(CrossMarketingRequest.class)) {
                CrossMarketingResponse resp = (CrossMarketingResponse)response;
                // An error response leaves any earlier list in place.
                if (!resp.isError()) {
                    mCrossMarketingList = resp.getEntityList();
                }
            }

            mAPICallManager.finishTask(task);
        });
    }

    @Override
    public void onAPICallFail (ApiCallTask task, ResponseStatus status, Exception e) {
        runTaskCallback(() -> {
            if (mRootView == null) {
                return;
            }

            mAPICallManager.finishTask(task);
        });

    }

    /**
     * Wires the four main buttons; each one gets the shared press animation and plays a tap sound
     * before its action.
     */
    private void renderView() {
        ImageView imageView = mRootView.findViewById(R.id.main_play_button);
        setTouchEffect(imageView);
        imageView.setOnClickListener(v -> {
            mSoundManager.playTap();
            if (getLifecycleActivity() != null) {
                Intent intent = new Intent(getLifecycleActivity(), SelectPictureActivity.class);
                getLifecycleActivity().startActivity(intent);
                // Custom enter and exit animations replace the default activity transition; the
                // shop button uses the same pair.
                getLifecycleActivity().overridePendingTransition(R.anim.animation3, R.anim.animation4);
            }
        });

        imageView = mRootView.findViewById(R.id.main_shop_button);
        setTouchEffect(imageView);
        imageView.setOnClickListener(v -> {
            mSoundManager.playTap();
            if (getLifecycleActivity() != null) {
                Intent intent = new Intent(getLifecycleActivity(), ShopActivity.class);
                getLifecycleActivity().startActivity(intent);
                getLifecycleActivity().overridePendingTransition(R.anim.animation3, R.anim.animation4);
            }
        });

        // The plus button opens the more dialog and is removed from layout (GONE) when
        // cross-marketing is off; onResume repeats this check.
        imageView = mRootView.findViewById(R.id.main_plus_button);
        setTouchEffect(imageView);
        imageView.setOnClickListener(v -> {
            mSoundManager.playTap();
            showMoreDialog();
        });
        if (ConfigSingleton.getInstance().isCrossOn()) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }


        imageView = mRootView.findViewById(R.id.main_rate_button);
        setTouchEffect(imageView);
        imageView.setOnClickListener(v -> {
            mSoundManager.playTap();
            showRateDialog();
        });

        // INVISIBLE keeps the rate button's space in the layout while it is hidden on the first
        // launch.
        if (mPreferences.getLaunch() == 1) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the sound and music toggles, whose icons mirror the Preferences flags, and the
     * settings icon that slides their panel in and out.
     */
    private void renderSoundView() {

        mSoundRootRelativelayout = mRootView.findViewById(R.id.sound_settings_root);

        mSoundIconImageView = mRootView.findViewById(R.id.sound_sound_icon);
        mSoundIconImageView.setOnClickListener(view -> {
            // Flips the sound flag and its icon; unlike the other buttons, no tap sound is played
            // here.
            if (mPreferences.isSoundSettings()) {
                mPreferences.setSoundSettings(false);
                mSoundIconImageView.setImageResource(R.drawable.main_sound_normal_off);
            } else {
                mPreferences.setSoundSettings(true);
                mSoundIconImageView.setImageResource(R.drawable.main_sound_normal);
            }
        });

        if (mPreferences.isSoundSettings()) {
            mSoundIconImageView.setImageResource(R.drawable.main_sound_normal);
        } else {
            mSoundIconImageView.setImageResource(R.drawable.main_sound_normal_off);
        }

        mMusicIconImageView = mRootView.findViewById(R.id.sound_music_icon);
        mMusicIconImageView.setOnClickListener(view -> {
            if (mPreferences.isMusicSettings()) {
                mPreferences.setMusicSettings(false);
                mMusicIconImageView.setImageResource(R.drawable.main_sound_music_off);
                // Besides saving the flag, music starts or stops right away through the hosting
                // activity.
                stopBgrSound();
            } else {
                mPreferences.setMusicSettings(true);
                mMusicIconImageView.setImageResource(R.drawable.main_sound_music);
                startBgrSound();
            }
        });

        if (mPreferences.isMusicSettings()) {
            mMusicIconImageView.setImageResource(R.drawable.main_sound_music);
        } else {
            mMusicIconImageView.setImageResource(R.drawable.main_sound_music_off);
        }

        ImageView imageView = mRootView.findViewById(R.id.sound_settings_icon);

        imageView.setOnClickListener(view -> {
            mSoundManager.playTap();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSoundRootRelativelayout.getLayoutParams();

            // Example, if main_sound_margin_left were 120 px: showing animates translationX from 0
            // to 120, then onAnimationEnd sets leftMargin to 120 and translationX back to 0. The
            // next tap then sees a non-zero margin, animates to -120 and resets the margin to 0.
            // The margin changes only when an animation ends, so a tap during the slide still
            // reads the old state.
            if (params.leftMargin == 0) {
                //show
                mSoundRootRelativelayout.animate()
                        .translationX(getResources().getDimensionPixelSize(R.dimen.main_sound_margin_left))
                        .setDuration(300)
                        .setInterpolator(new BounceInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart (Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd (Animator animation) {
                                // Moves the offset from a transform into the layout. The margin
                                // takes the offset and translation is zeroed in the same step, so
                                // the panel stays where the animation left it.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSoundRootRelativelayout.getLayoutParams();
                                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.main_sound_margin_left);
                                mSoundRootRelativelayout.setTranslationX(0);
                                mSoundRootRelativelayout.setLayoutParams(params);
                            }

                            @Override
                            public void onAnimationCancel (Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat (Animator animation) {

                            }
                        })
                        .start();
            } else {
                //hide
                mSoundRootRelativelayout.animate()
                        .translationX(getResources().getDimensionPixelSize(R.dimen.main_sound_margin_left) * -1)
                        .setDuration(300)
                        .setInterpolator(new BounceInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart (Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd (Animator animation) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSoundRootRelativelayout.getLayoutParams();
                                // Restores the hidden state that the click handler tests for.
                                params.leftMargin = 0;
                                mSoundRootRelativelayout.setTranslationX(0);
                                mSoundRootRelativelayout.setLayoutParams(params);
                            }

                            @Override
                            public void onAnimationCancel (Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat (Animator animation) {

                            }
                        })
                        .start();
            }
        });

    }

    /**
     * Only a BaseActivity host can play the music; any other host, or no host, leaves it
     * untouched.
     */
    private void startBgrSound() {
        if (getLifecycleActivity() != null && getLifecycleActivity() instanceof BaseActivity) {
            ((BaseActivity)getLifecycleActivity()).playBgrMusic();
        }
    }

    private void stopBgrSound() {
        if (getLifecycleActivity() != null && getLifecycleActivity() instanceof BaseActivity) {
            ((BaseActivity)getLifecycleActivity()).stopBgrMusic();
        }
    }

    /**
     * Shows the rate dialog only while attached; its listener is an empty callback.
     */
    private void showRateDialog() {
        if (getLifecycleActivity() != null) {
            RateDialogFragment rateDialog = RateDialogFragment.newInstance();
            rateDialog.setListener(() -> {
                //nothing to do now
            });
            rateDialog.show(getLifecycleActivity().getSupportFragmentManager(), "rate_dialog");
        }
    }

    /**
     * Pauses the ticker while the more dialog is open; the dialog's listener restarts it the same
     * way onResume does.
     */
    private void showMoreDialog() {

        try {
            mTimerHandler.removeCallbacksAndMessages(null);
        }catch (Exception e){
            Log.e("error",e.toString());
        }
        MoreDialogFragment moreDialog = MoreDialogFragment.newInstance();
        moreDialog.setListener(() -> {
            try {
                mTimerHandler.removeCallbacksAndMessages(null);
                mTimerHandler.post(mUpdater);
            }catch (Exception e){
                Log.e("error",e.toString());
            }
        });
        // An empty or null list is not passed, so the dialog gets no cross-marketing entries from
        // this fragment.
        if (mCrossMarketingList != null && mCrossMarketingList.size() > 0) {
            moreDialog.setCrossMarketing(mCrossMarketingList);
        }
        // When detached, the dialog is not shown, and the ticker stopped above stays stopped until
        // the next onResume.
        if (getLifecycleActivity() != null) {
            moreDialog.show(getLifecycleActivity().getSupportFragmentManager(), "more_dialog");
        }
    }

    /**
     * Shown on every view creation until the privacy preference is set; this method never changes
     * that preference.
     */
    private void showPrivacyDialog () {
        if (!mPreferences.isPrivacy()) {
            runTaskCallback(() -> {
                if (getLifecycleActivity() != null) {
                    PrivacyDialog
                            .newInstance()
                            .show(getLifecycleActivity().getSupportFragmentManager(), "PrivacyDialog");
                }
            });
        }
    }

    /**
     * Call to API to load cross marketing links
     */
    private void loadCrossMarketing() {

        // Skips the request when detached, offline or when one is already running, so at most one
        // cross-marketing request runs through this manager.
        if (getLifecycleActivity() != null
                && NetworkUtility.isOnline(getLifecycleActivity())
                && !mAPICallManager.hasRunningTask(CrossMarketingRequest.class)) {

            // This fragment is the listener, so the outcome arrives in onAPICallRespond or
            // onAPICallFail.
            mAPICallManager.executeTask(new CrossMarketingRequest(), this);
        }
    }

    /**
     * Adds a scale press/release effect using the shared animators. Returning false leaves the
     * event unconsumed, so the view's click listener still fires.
     */
    private void setTouchEffect(View view) {
        view.setOnTouchListener((view1, motionEvent) -> {

            // Builds the view's bounds in screen coordinates for comparison with getRawX/getRawY.
            // For example, a drawing rect (0,0,200,100) at screen location (50,300) becomes
            // (50,300,250,400).
            Rect rect = new Rect();
            int[] location = new int[2];
            view1.getDrawingRect(rect);
            view1.getLocationOnScreen(location);
            rect.offset(location[0], location[1]);

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // setTarget retargets the shared set, so a press on another button takes the
                // animation over.
                mButtonInAnimator.setTarget(view1);
                mButtonInAnimator.start();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // If the press animation is still running on release, the release animation is
                // queued to start when the press animation ends.
                if (mButtonInAnimator.isRunning()) {
                    Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart (Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd (Animator animation) {
                            // once the press animation ends, remove the listeners
                            // and run the animation that restores the view to its original scale
                            mButtonInAnimator.removeAllListeners();
                            mButtonOutAnimator.setTarget(view1);
                            mButtonOutAnimator.start();
                        }

                        @Override
                        public void onAnimationCancel (Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat (Animator animation) {

                        }
                    };

                    mButtonInAnimator.addListener(listener);
                }

                // Release plays only when no release is under way and the scale is visibly off 1.
                // Scale 0.9 gives 0.1 > 0.01 and plays it; scale 0.995 gives 0.005 and skips it.
                if (!mButtonOutAnimator.isRunning() && (Math.abs(view1.getScaleX() - 1) > 0.01)) {
                    mButtonInAnimator.cancel();
                    mButtonOutAnimator.setTarget(view1);
                    mButtonOutAnimator.start();
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                // if the touch moved outside of the view
                if (!rect.contains((int)motionEvent.getRawX(), (int)motionEvent.getRawY())) {
                    if (!mButtonOutAnimator.isRunning() && (Math.abs(view1.getScaleX() - 1) > 0.01)) {
                        mButtonOutAnimator.setTarget(view1);
                        mButtonOutAnimator.start();
                    }
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                // Cancel mirrors release, except that the press animation is not cancelled before
                // the release starts.
                if (mButtonInAnimator.isRunning()) {
                    Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart (Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd (Animator animation) {
                            // once the press animation ends, remove the listeners
                            // and run the animation that restores the view to its original scale
                            mButtonInAnimator.removeAllListeners();
                            mButtonOutAnimator.setTarget(view1);
                            mButtonOutAnimator.start();
                        }

                        @Override
                        public void onAnimationCancel (Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat (Animator animation) {

                        }
                    };

                    mButtonInAnimator.addListener(listener);
                }

                if (!mButtonOutAnimator.isRunning() && (Math.abs(view1.getScaleX() - 1) > 0.01)) {
                    mButtonOutAnimator.setTarget(view1);
                    mButtonOutAnimator.start();
                }
            }

            return false;
        });

    }
}
