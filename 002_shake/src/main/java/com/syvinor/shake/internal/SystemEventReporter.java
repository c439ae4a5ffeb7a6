/*
 * Turns app launch, foreground and background notifications into SystemEvent records and queues
 * their insertion into the event store on an executor. Every notification is skipped while
 * activity history is off.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.internal.domain.models.SystemEvent;

import java.util.concurrent.ExecutorService;

public class SystemEventReporter {
    private final FeatureFlagProvider settings;
    private final ShakeDao eventQueue;
    private final ExecutorService executor;

    public SystemEventReporter(FeatureFlagProvider settings, ShakeDao eventQueue, ExecutorService executor) {
        this.settings = settings;
        this.eventQueue = eventQueue;
        this.executor = executor;
    }

    /**
     * The insert runs off the calling thread. The event is built on the caller's thread and handed
     * over whole.
     */
    private void dispatch(final SystemEvent event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                eventQueue.insertActivityEvent(event);
            }
        });
    }

    public void onAppLaunched() {
        // The flag is checked at call time, so events raised while it is off are lost, not
        // deferred.
        if (!settings.isActivityHistoryEnabled()) return;

        SystemEvent event = SystemEvent.buildAppLaunchedSystemEvent();
        dispatch(event);
    }

    public void onForeground() {
        if (!settings.isActivityHistoryEnabled()) return;

        SystemEvent event = SystemEvent.buildForegroundSystemEvent();
        dispatch(event);
    }

    public void onBackground() {
        if (!settings.isActivityHistoryEnabled()) return;

        SystemEvent event = SystemEvent.buildBackgroundSystemEvent();
        dispatch(event);
    }

    public void onTerminate() {
    }
}
