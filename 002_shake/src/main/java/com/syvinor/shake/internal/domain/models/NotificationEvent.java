package com.syvinor.shake.internal.domain.models;

/**
 * A notification as the app or the listener service reports it, before filtering; it becomes a
 * NotificationEventResource when stored.
 */
public class NotificationEvent {

    /**
     * The no-arg constructor leaves id at 0 and both strings null.
     */
    private int id;
    private String title;
    private String description;

    public NotificationEvent() {
    }

    /**
     * All three values are stored as given, with no check for null or empty text.
     */
    public NotificationEvent(int id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
