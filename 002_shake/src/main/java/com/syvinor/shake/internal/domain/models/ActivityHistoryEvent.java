package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base of every event kept in the activity history. Each subclass sets eventType in its
 * constructor; the field has no Expose, so it stays out of the report JSON but survives the local
 * database and the Serializable hand-over to the screens.
 */
public abstract class ActivityHistoryEvent implements Serializable {

    /**
     * Events are Serializable, and enums serialize by constant name. Renaming a constant breaks
     * reading events stored under the old name.
     */
    public enum EventType {
        VIEW_CONTROLLER_HISTORY,
        TOUCH,
        NETWORK_REQUEST,
        NOTIFICATION,
        SYSTEM,
        LOG,
        CONSOLE_LOG
    }

    /**
     * Stays null for any subclass whose constructor does not set it.
     */
    protected EventType eventType;

    /**
     * Kept as a string, with no format check here.
     */
    @SerializedName("timestamp")
    @Expose
    protected String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public EventType getActivityHistoryEventType() {
        return eventType;
    }

    /**
     * One line of the exported activity history log.
     */
    public abstract String format();
}
