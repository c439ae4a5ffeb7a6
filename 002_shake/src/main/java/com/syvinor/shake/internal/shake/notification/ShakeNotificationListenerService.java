package com.syvinor.shake.internal.shake.notification;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.syvinor.shake.internal.ComponentRegistry;
import com.syvinor.shake.internal.FeatureFlagProvider;
import com.syvinor.shake.internal.NotificationEventRecorder;
import com.syvinor.shake.internal.domain.models.NotificationEvent;

public class ShakeNotificationListenerService extends NotificationListenerService {

    private boolean isEnabled() {
        FeatureFlagProvider featureFlags = ComponentRegistry.getFeatureFlagProvider();
        return featureFlags != null && featureFlags.isActivityHistoryEnabled();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Runs for every app's notifications; work happens only once Shake has started and activity
     * history is enabled.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!isEnabled()) {
            return;
        }

        // EXTRA_TITLE or EXTRA_TEXT may be absent or non-String, leaving the event fields null.
        Bundle extras = sbn.getNotification().extras;
        int notificationId = sbn.getId();
        String notificationTitle = extras.getString(Notification.EXTRA_TITLE);
        String notificationText = extras.getString(Notification.EXTRA_TEXT);

        // Filter notifications FROM our app
        if (getApplicationContext().getPackageName().equals(sbn.getPackageName())) {
            // Only notifications posted by this same package are forwarded; with no recorder
            // registered the event is dropped.
            NotificationEventRecorder recorder = ComponentRegistry.getNotificationEventRecorder();
            if (recorder != null) {
                recorder.record(new NotificationEvent(notificationId, notificationTitle, notificationText));
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }
}
