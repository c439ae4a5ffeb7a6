/*
 * Holds an editable copy of a notification event's id, title and description for code implementing
 * NotificationEventsFilter. Chainable setters change the values, and build() writes them into a
 * new NotificationEvent. Given a null event, the editor starts with id 0 and a null title and
 * description.
 */
package com.syvinor.shake.privacy;

import androidx.annotation.Keep;

import com.syvinor.shake.internal.domain.models.NotificationEvent;

@Keep
public class NotificationEventEditor {

    private int id;
    private String title;
    private String description;

    public NotificationEventEditor(NotificationEvent notificationEvent) {
        if (notificationEvent == null) {
            return;
        }

        this.id = notificationEvent.getId();
        this.title = notificationEvent.getTitle();
        this.description = notificationEvent.getDescription();
    }

    public int getId() {
        return id;
    }

    public NotificationEventEditor setId(int id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public NotificationEventEditor setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public NotificationEventEditor setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Unlike NetworkRequestEditor.build, nothing is normalized here: every value, null included,
     * is copied as set.
     */
    public NotificationEvent build() {
        NotificationEvent notificationEvent = new NotificationEvent();
        notificationEvent.setId(id);
        notificationEvent.setTitle(title);
        notificationEvent.setDescription(description);
        return notificationEvent;
    }

}
