package com.syvinor.shake.internal;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The activity on screen, held weakly so a finished activity is not kept alive.
 */
public class ActivityHolder {

    private WeakReference<Activity> activity;

    /**
     * Null is allowed. getActivity then returns null, as it does once the activity has been
     * collected.
     */
    public void setActivity(WeakReference<Activity> activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity != null ? activity.get() : null;
    }
}
