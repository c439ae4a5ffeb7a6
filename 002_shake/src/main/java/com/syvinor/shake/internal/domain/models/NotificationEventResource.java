/*
 * Keeps a notification's title and description in the activity history, and Gson writes them under
 * those names. The constructor fixes the event type, and description has a setter but no getter.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A notification as stored in the activity history, tagged as NOTIFICATION.
 */
public class NotificationEventResource extends ActivityHistoryEvent {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("description")
    @Expose
    private String description;

    public NotificationEventResource() {
        super.eventType = EventType.NOTIFICATION;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String format() {
        // Title "Sale" and description "Today" give a line ending in "Sale Today".
        return timestamp + ": " + title + " " + description;
    }
}
