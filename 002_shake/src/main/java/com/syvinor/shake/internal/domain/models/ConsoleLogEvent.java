package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One console (logcat) line, tagged as CONSOLE_LOG. The message keeps the level letter before the
 * first "/", as in "D/Tag: text".
 */
public class ConsoleLogEvent extends ActivityHistoryEvent {

    @SerializedName("message")
    @Expose
    private String message;

    public ConsoleLogEvent() {
        super.eventType = EventType.CONSOLE_LOG;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String format() {
        // The message is printed exactly as stored, level prefix included.
        return timestamp + ": " + message;
    }
}
