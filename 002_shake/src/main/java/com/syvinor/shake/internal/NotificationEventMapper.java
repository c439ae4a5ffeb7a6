package com.syvinor.shake.internal;

import com.syvinor.shake.internal.domain.models.NotificationEvent;
import com.syvinor.shake.internal.domain.models.NotificationEventResource;

/**
 * Turns a notification event into the form the activity history stores,
 * stamped with the current time.
 */
public class NotificationEventMapper {

    private final TimestampSupplier clock;

    public NotificationEventMapper(TimestampSupplier clock) {
        this.clock = clock;
    }

    /**
     * The timestamp is the clock's value at mapping time, not when the event happened. A null
     * event throws.
     */
    public NotificationEventResource map(NotificationEvent event) {
        NotificationEventResource resource = new NotificationEventResource();
        resource.setTitle(event.getTitle());
        resource.setDescription(event.getDescription());
        resource.setTimestamp(clock.getValue());
        return resource;
    }
}
