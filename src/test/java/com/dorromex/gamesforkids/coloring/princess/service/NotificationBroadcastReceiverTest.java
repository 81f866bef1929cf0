/*
 * Sends the alarm broadcast straight to the notification receiver and checks that it posts exactly
 * one notification, on a channel that exists, whose tap opens the app's launcher activity.
 */
package com.dorromex.gamesforkids.coloring.princess.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorromex.gamesforkids.coloring.princess.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastReceiverTest {

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    @Test
    public void alarmBroadcastPostsAReminderThatOpensTheLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(context, NotificationBroadcastReceiver.class));
        // The broadcast is delivered through the main looper, so the notification is looked for
        // only after idling.
        TestSupport.idle(0);

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The channel is looked up by the notification's own channel id, so posting to a channel
        // that was never created fails here.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertTrue(shadowOf(notification.contentIntent).isActivity());
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Only the components are compared, since the saved intent need not carry the launcher
        // intent's action, categories or flags.
        assertEquals(launcher.getComponent(), shadowOf(notification.contentIntent).getSavedIntent().getComponent());
    }
}
