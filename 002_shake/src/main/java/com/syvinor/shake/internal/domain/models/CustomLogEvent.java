/*
 * Holds the level and text of one app log message. Gson writes them under level and message, and
 * the constructor fixes the inherited event type.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A message the app logged through Shake.log, tagged as LOG. The level is the LogLevel name.
 */
public class CustomLogEvent extends ActivityHistoryEvent {

    @SerializedName("level")
    @Expose
    private String level;

    @SerializedName("message")
    @Expose
    private String message;

    public CustomLogEvent() {
        super.eventType = EventType.LOG;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String format() {
        // Level WARN and message "retry" give a line ending in "WARN retry"; an unset field prints
        // as null.
        return timestamp + ": " + level + " " + message;
    }
}
