/*
 * Launches the app through its launcher intent and follows the loading screen's startup as
 * simulated time advances. After setup the test checks three effects. Firebase is initialised with
 * the test project id. One RTC_WAKEUP alarm repeats daily at 17:30 and broadcasts to
 * NotificationBroadcastReceiver. A label counts up, MainActivity starts and the loading activity
 * finishes. The label and start checks depend on how far TestSupport.idle moves the main looper
 * between them.
 */
package com.dorromex.gamesforkids.coloring.princess.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.TestSupport;
import com.dorromex.gamesforkids.coloring.princess.activity.LoadingActivity;
import com.dorromex.gamesforkids.coloring.princess.activity.MainActivity;
import com.dorromex.gamesforkids.coloring.princess.service.NotificationBroadcastReceiver;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LoadingFragmentTest {

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    @Test
    public void startInitialisesFirebaseSetsTheDailyAlarmAndOpensTheMenu() {
        Context context = RuntimeEnvironment.getApplication();
        // The package's launcher intent is expected to open LoadingActivity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();

        assertEquals("dummy-project", FirebaseApp.getInstance().getOptions().getProjectId());

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Hour and minute of the trigger time in the default time zone.
        assertEquals("17:30", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(NotificationBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        TextView label = loading.findViewById(R.id.fu_android_tv);
        TestSupport.idle(0);
        assertEquals("9", label.getText().toString());
        // 32 more ms move the label from 9 to 10.
        TestSupport.idle(32);
        assertEquals("10", label.getText().toString());

        // MainActivity must not start within the next 1000 ms, but must start within 400 ms after
        // that.
        TestSupport.idle(1000);
        assertNull(shadowOf(loading).getNextStartedActivity());
        TestSupport.idle(400);
        assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }
}
