package com.syvinor.shake.internal;

import android.app.Application;

import com.syvinor.shake.internal.helpers.BackgroundObserver;

/**
 * Drives auto video recording with the app: it is asked for when the app comes to the foreground
 * and stopped when the app goes to the background.
 */
public class AutoRecordingController implements AppStateListener {

    private final Application application;

    private final ScreenRecordingManager screenRecordingManager;

    private final FeatureFlags featureFlags;

    private final BackgroundObserver backgroundObserver;

    public AutoRecordingController(Application application, ScreenRecordingManager screenRecordingManager,
                                   FeatureFlags featureFlags, BackgroundObserver backgroundObserver) {
        this.application = application;
        this.screenRecordingManager = screenRecordingManager;
        this.featureFlags = featureFlags;
        this.backgroundObserver = backgroundObserver;
    }

    /**
     * The listener is set before register so the first foreground event is not missed.
     */
    public void start() {
        backgroundObserver.setListener(this);
        backgroundObserver.register();
    }

    @Override
    public void onForeground() {
        // The flag is read on every event, so turning auto recording off takes effect at the next
        // transition.
        if (featureFlags.isAutoVideoRecording()) {
            screenRecordingManager.requestAutoRecording();
        }
    }

    @Override
    public void onBackground() {
        // A one-time recording in progress keeps running when the app goes to the background.
        if (featureFlags.isAutoVideoRecording() && !featureFlags.isOneTimeRecordingActive()) {
            screenRecordingManager.toggleRecording(null);
        }
    }
}
