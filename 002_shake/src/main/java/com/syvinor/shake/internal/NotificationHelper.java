/*
 * Builds the recording notification from SDK strings, icon and colour. On API 26 and later it
 * registers the channel and ties the notification to it before building.
 */
package com.syvinor.shake.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.syvinor.shake.R;

/**
 * Builds the notification the screen recording service shows while it records in the foreground.
 */
public class NotificationHelper {

    /**
     * Used both to create the channel and to tag the notification, so the two stay the same.
     */
    private static final String CHANNEL_ID = "com.syvinor.shake";

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public Notification buildNotification() {
        // This older constructor takes no channel, so on API 26+ the channel is set further down
        // with setChannelId.
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.shake_sdk_screen_recording_notification_title))
                .setContentText(context.getString(R.string.shake_sdk_screen_recording_notification_text))
                .setSmallIcon(R.drawable.shake_sdk_notification)
                .setColor(context.getResources().getColor(R.color.shake_sdk_brand_purple))
                .setTicker(context.getString(R.string.shake_sdk_screen_recording_notification_ticker));

        // From API 26 a notification needs a channel; creating an existing one again changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // "Shake" is the channel name that system settings show, with default importance.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Shake", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            builder.setChannelId(CHANNEL_ID);
        }
        // Each call returns a new Notification object.
        return builder.build();
    }
}
