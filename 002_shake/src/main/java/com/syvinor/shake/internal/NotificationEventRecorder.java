package com.syvinor.shake.internal;

import com.syvinor.shake.internal.domain.models.NotificationEvent;
import com.syvinor.shake.internal.domain.models.NotificationEventResource;
import com.syvinor.shake.privacy.NotificationEventEditor;
import com.syvinor.shake.privacy.NotificationEventsFilter;

import java.util.concurrent.ExecutorService;

/**
 * Stores notification events in the activity history on a background executor, redacting each one
 * first when sensitive data redaction is on.
 */
public class NotificationEventRecorder {

    private final ShakeDao database;
    private final TimestampSupplier clock;
    private final FeatureFlags settings;
    private final PrivacyFilters privacyFilters;
    private final ExecutorService executor;
    private final SensitiveDataRedactor dataRedactor;
    private final NotificationEventMapper eventMapper;

    public NotificationEventRecorder(
            ShakeDao database, TimestampSupplier clock, FeatureFlags settings,
            PrivacyFilters privacyFilters, ExecutorService executor,
            SensitiveDataRedactor dataRedactor, NotificationEventMapper eventMapper) {
        this.database = database;
        this.clock = clock;
        this.settings = settings;
        this.privacyFilters = privacyFilters;
        this.executor = executor;
        this.dataRedactor = dataRedactor;
        this.eventMapper = eventMapper;

    }

    /**
     * Does nothing for a null event or while activity history is off. The filter gets an editor
     * wrapping the event, and what the editor builds is stored.
     */
    public void record(final NotificationEvent event) {
        if (event == null || !settings.isActivityHistoryEnabled()) {
            return;
        }

        // The app's filter may drop an event by returning null; such events are not stored.
        NotificationEventsFilter filter = privacyFilters.getFilterConfig().getNotificationEventsFilter();
        // Without a filter the event is stored as given.
        NotificationEvent filteredEvent = event;
        if (filter != null) {
            NotificationEventEditor editor = filter.filter(new NotificationEventEditor(event));
            filteredEvent = editor != null ? editor.build() : null;
        }
        if (filteredEvent != null) {
            store(filteredEvent);
        }
    }

    public void store(final NotificationEvent event) {
        // Tracking is checked again because store is public and can be called without
        // going through record.
        if (event == null || !settings.isActivityHistoryEnabled()) {
            return;
        }

        // The insert runs on the executor, so store returns before the event is saved.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Redaction is checked on the executor thread, so a settings change after dispatch
                // still applies to events waiting in the queue.
                if (settings.isSensitiveDataRedactionEnabled()) {
                    // Runs before mapping, so any change it makes is in the stored resource.
                    dataRedactor.redactNotificationEvent(event);
                }

                NotificationEventResource eventResource = eventMapper.map(event);
                // The timestamp is taken when the task runs, not when the event was dispatched.
                eventResource.setTimestamp(clock.getValue());

                // Runs on the executor thread, never on the caller's.
                database.insertActivityEvent(eventResource);
            }
        });
    }

}
