/*
 * Records each start of an app activity as an ActivityEvent, but only while the activity history
 * flag is on. onActivityStarted builds the event on the calling thread, then hands the insert to a
 * cached thread pool so the caller never waits on the database.
 */
package com.syvinor.shake.internal;

import android.app.Activity;

import com.syvinor.shake.internal.domain.models.ActivityEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivityStartRecorder {

    private final ExecutorService executor;

    private final ShakeDao eventSink;

    private final FeatureFlags featureFlags;

    public ActivityStartRecorder(ShakeDao eventSink, FeatureFlags featureFlags) {
        this.eventSink = eventSink;
        this.featureFlags = featureFlags;
        this.executor = Executors.newCachedThreadPool();
    }

    public void onActivityStarted(Activity activity) {
        if (!featureFlags.isActivityHistoryEnabled()) return;

        String className = activity.getComponentName().getClassName();
        // Ignore Shake UI components
        if (className.startsWith("com.syvinor.shake")) return;

        // Log started Activity
        String[] tokens = className.split("[.]");
        // Keeps only the last dot-separated part, so a.b.MainActivity becomes MainActivity.
        String simpleName = tokens[tokens.length - 1];

        ActivityEvent event = new ActivityEvent();
        event.setActivity(simpleName);
        event.setMethod("onStart");
        event.setTimestamp(DateUtils.currentTimestamp());

        executor.execute(() -> eventSink.insertActivityEvent(event));
    }

}
