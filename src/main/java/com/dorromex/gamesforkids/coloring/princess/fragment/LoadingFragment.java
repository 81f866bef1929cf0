/*
 * Shows a loading screen that flips a counter text between 9 and 10 every 32 ms, then moves to
 * MainActivity after a four-step countdown. On creation it makes sure a FirebaseApp exists and
 * schedules a daily notification broadcast at 17:30. mUpdater runs on mTimerHandler between
 * onResume and onPause; the countdown runs on mHandler, starts in onViewCreated, posts each step
 * through runTaskCallback and is cleared in onDestroy.
 */
package com.dorromex.gamesforkids.coloring.princess.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.activity.MainActivity;
import com.dorromex.gamesforkids.coloring.princess.service.NotificationBroadcastReceiver;
import com.dorromex.gamesforkids.coloring.princess.task.TaskFragment;

import java.util.Calendar;

public class LoadingFragment extends TaskFragment {

    private View mRootView;

    private TextView mFuGoogleTv;

    /**
     * Countdown step read by mHandler; it is post-decremented each time a message is sent, so the
     * steps run at 3, 2, 1 and 0.
     */
    private int mCountDown = 4;

    private int mCounter = 9;

    private Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            // The text is updated only while the view exists and the fragment is ready, resumed
            // and attached; otherwise the runnable just reschedules itself.
            if (mFuGoogleTv != null && isTaskFragmentReady() && isResumed() && getLifecycleActivity() != null) {
                mFuGoogleTv.setText(String.valueOf(mCounter));
                if (mCounter == 9) {
                    mCounter = 10;
                } else {
                    mCounter = 9;
                }
            }
            // Removing pending callbacks first keeps at most one mUpdater queued, even if onResume
            // posted another.
            mTimerHandler.removeCallbacksAndMessages(null);
            mTimerHandler.postDelayed(mUpdater, 32);
        }
    };

    /**
     * Runs on the looper of the thread that creates the fragment.
     */
    private final Handler mTimerHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Throws when no default FirebaseApp exists, which sends control to the manual
            // initialization from the app's resources.
            FirebaseApp.getInstance();
        } catch (Exception e) {
            // Initialize the SDK
            try {
                if (getContext() != null) {
                    FirebaseApp.initializeApp(getContext(), FirebaseOptions.fromResource(getContext()));
                }
            } catch (Exception e1) {
                Log.e("error", e1.toString());
            }
        }

        // powiadomienia (notifications)
        try {
            Calendar calendar = Calendar.getInstance();
            // Only hour and minute are replaced, so seconds and milliseconds keep the current
            // time: at 09:12:45 the trigger is today at 17:30:45.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 17); // at 17:30
            calendar.set(Calendar.MINUTE, 30);
            Intent intent = new Intent(getLifecycleActivity(), NotificationBroadcastReceiver.class);
            // Request code 0 with the same intent yields a matching PendingIntent each time, so
            // each launch replaces the previous alarm instead of adding one.
            PendingIntent pIntent = PendingIntent.getBroadcast(getContext(), 0, intent, 0);
            if (getLifecycleActivity() != null) {
                AlarmManager alarm = (AlarmManager) getLifecycleActivity().getSystemService(Context.ALARM_SERVICE);
                // Repeat the broadcast every day
                alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);
            }
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_loading, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFuGoogleTv = mRootView.findViewById(R.id.fu_android_tv);

        // Sends the first step after 330 ms and leaves mCountDown at 3; four steps of 330 ms give
        // about 1.3 s before navigation.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(mCountDown--), 330);

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mTimerHandler.removeCallbacksAndMessages(null);
            mTimerHandler.post(mUpdater);
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            mTimerHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mTimerHandler.removeCallbacks(mUpdater);
            // Drops pending countdown steps so a destroyed fragment does not finish the activity
            // or start MainActivity.
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The branch is chosen by mCountDown, not msg.what; each of the three middle steps
            // sends the next message and decrements.
            if (mCountDown == 3) {
                runTaskCallback(() -> {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(mCountDown--), 330);
                });
            } else if (mCountDown == 2) {
                runTaskCallback(() -> {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(mCountDown--), 330);
                });
            } else if (mCountDown == 1) {
                runTaskCallback(() -> {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(mCountDown--), 330);
                });
            } else if (mCountDown == 0) {
                // Final step: finish this activity, start MainActivity and apply the
                // animation3/animation4 transition.
                runTaskCallback(() -> {
                    if (getLifecycleActivity() != null) {
                        getLifecycleActivity().finish();
                        Intent intent = new Intent(getLifecycleActivity(), MainActivity.class);
                        getLifecycleActivity().startActivity(intent);
                        getLifecycleActivity().overridePendingTransition(R.anim.animation3, R.anim.animation4);
                    }
                });
            }
        }
    };

}
