package com.syvinor.shake.internal;

import android.app.Activity;
import android.app.Application;

/**
 * Keeps the screen provider's activity the one that is resumed now, and none while the app is
 * paused.
 */
public class ResumedActivityTracker extends BaseActivityCallbacks {

    private final Application application;

    private final ScreenProvider screenProvider;

    public ResumedActivityTracker(Application application, ScreenProvider screenProvider) {
        this.application = application;
        this.screenProvider = screenProvider;
    }

    public void start() {
        // Only resumes after registration are seen; an activity already resumed is recorded on its
        // next resume.
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume replaces the record, so the activity resumed last wins.
        screenProvider.setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the activity on record is cleared, so a late pause cannot drop its successor.
        if (screenProvider.currentActivityReference() != null
                && screenProvider.currentActivityReference().get() == activity) {
            screenProvider.setCurrentActivity(null);
        }
    }
}
