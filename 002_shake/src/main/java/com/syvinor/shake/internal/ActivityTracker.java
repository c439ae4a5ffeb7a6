/*
 * Registers itself for the application's activity lifecycle callbacks and, for each activity
 * start, runs the base callback handling first and then passes the activity to the recorder given
 * at construction; no events arrive before registerCallbacks.
 */
package com.syvinor.shake.internal;

import android.app.Activity;
import android.app.Application;

public class ActivityTracker extends BaseActivityCallbacks {

    private final Application application;
    private final ActivityStartRecorder activityListener;

    public ActivityTracker(Application application, ActivityStartRecorder activityListener) {
        this.application = application;
        this.activityListener = activityListener;
    }

    public void registerCallbacks() {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        activityListener.onActivityStarted(activity);
    }
}
