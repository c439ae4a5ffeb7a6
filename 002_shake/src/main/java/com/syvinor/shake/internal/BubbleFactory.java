package com.syvinor.shake.internal;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Makes the floating report button and knows the activity it is to be placed on.
 */
public class BubbleFactory {

    private final Context context;

    /**
     * Held weakly, so a finished activity can be collected, after which getActivity returns null.
     */
    private WeakReference<Activity> activity;

    public BubbleFactory(Context context) {
        this.context = context;
    }

    public void setActivity(WeakReference<Activity> activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity != null ? activity.get() : null;
    }

    /**
     * A new button showing only its report action.
     */
    public ReportBubbleView create() {
        // Each call makes a new view. create does not use the activity held here.
        return new ReportBubbleView(context, true, false, false);
    }
}
