package com.syvinor.shake.internal;

import com.syvinor.shake.internal.domain.models.NotificationEvent;
import com.syvinor.shake.internal.domain.models.NotificationEventResource;

import java.util.concurrent.ExecutorService;

/**
 * Sends notification events on a background executor, optionally saving each one locally before it
 * is mapped and sent.
 */
public class NotificationEventDispatcher {

    private final NotificationEventSender eventSender;
    private final TimeProvider clock;
    private final SettingsProvider settings;
    private final NotificationEventFilter eventFilter;
    private final ExecutorService executor;
    private final NotificationEventStore eventStore;
    private final NotificationEventMapper eventMapper;

    public NotificationEventDispatcher(
            NotificationEventSender eventSender, TimeProvider clock, SettingsProvider settings,
            NotificationEventFilter eventFilter, ExecutorService executor,
            NotificationEventStore eventStore, NotificationEventMapper eventMapper) {
        this.eventSender = eventSender;
        this.clock = clock;
        this.settings = settings;
        this.eventFilter = eventFilter;
        this.executor = executor;
        this.eventStore = eventStore;
        this.eventMapper = eventMapper;

    }

    public void handleEvent(final NotificationEvent event) {
        if (event == null || !settings.isNotificationTrackingEnabled()) {
            return;
        }

        // The filter may drop an event by returning null; such events are neither stored nor sent.
        NotificationEvent filteredEvent = eventFilter.filter(event);
        if (filteredEvent != null) {
            dispatchEvent(filteredEvent);
        }
    }

    public void dispatchEvent(final NotificationEvent event) {
        // Tracking is checked again because dispatchEvent is public and can be called without
        // going through handleEvent.
        if (event == null || !settings.isNotificationTrackingEnabled()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Storing is checked on the executor thread, so a settings change after dispatch
                // still applies to events waiting in the queue.
                if (settings.isNotificationStoringEnabled()) {
                    eventStore.save(event);
                }

                NotificationEventResource eventResource = eventMapper.map(event);
                // The timestamp is taken when the task runs, not when the event was dispatched.
                eventResource.setTimestamp(clock.getTimestamp());

                eventSender.send(eventResource);
            }
        });
    }

}
