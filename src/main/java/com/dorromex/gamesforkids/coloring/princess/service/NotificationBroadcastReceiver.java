/*
 * On each broadcast it creates the notification channel on Android 8.0 and later, builds an intent
 * that starts LoadingActivity in a fresh task, and posts one notification that opens it. Title and
 * text come from string resources, so they follow the device language.
 */
package com.dorromex.gamesforkids.coloring.princess.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.activity.LoadingActivity;

/**
 * Receives the daily alarm that LoadingFragment sets and posts a reminder whose tap opens the app.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * The builder must use the same id the channel is created with; before Android 8.0 the id is
     * ignored.
     */
    private static final String CHANNEL_ID = "daily_reminder";
    /**
     * A fixed id makes each new post replace the previous reminder instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Channels exist only from API 26; creating a channel whose id already exists keeps it and
        // only updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_title), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Intent launchIntent = new Intent(context, LoadingActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TASK drops
        // the task's current activities, so the app starts over.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every post;
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
