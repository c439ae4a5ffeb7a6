/*
 * Records custom log messages as activity events. Each call is filtered by the activity-history
 * flag, trimmed, and written to the event store on a background executor.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.LogLevel;
import com.syvinor.shake.internal.domain.models.CustomLogEvent;

import java.util.concurrent.ExecutorService;

public class LogEventReporter {

    private final ShakeDao eventQueue;
    private final TimestampSupplier clock;
    private final ExecutorService executor;
    private final FeatureFlagProvider settings;

    public LogEventReporter(ShakeDao eventQueue, TimestampSupplier clock, FeatureFlagProvider settings, ExecutorService executor) {
        this.eventQueue = eventQueue;
        this.clock = clock;
        this.executor = executor;
        this.settings = settings;
    }

    private String levelName(LogLevel level) {
        return level.toString().toUpperCase();
    }

    private String currentTimestamp() {
        return clock.getValue();
    }

    public void log(final LogLevel level, final String message) {
        if (!settings.isActivityHistoryEnabled()) return;

        // A null level or message is dropped silently rather than stored.
        if (level == null || message == null) return;

        // Caps the message at 5 * 1024 = 5120 bytes before it leaves the caller's thread.
        final String truncated = StringUtils.truncateToBytes(message, 5 * 1024);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                CustomLogEvent event = new CustomLogEvent();
                event.setLevel(levelName(level));
                event.setMessage(truncated);
                // The timestamp is read inside the task, so it marks when the executor runs the
                // task, not when log was called.
                event.setTimestamp(currentTimestamp());
                eventQueue.insertActivityEvent(event);
            }
        });
    }
}
