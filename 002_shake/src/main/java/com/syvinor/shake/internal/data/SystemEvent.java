/*
 * Models an app lifecycle event: launched, foreground or background. Each event carries the SYSTEM
 * event type and a timestamp in UTC. The static builders each pick one state constant and hand it
 * to buildSystemEvent, which fills both state and timestamp.
 */
package com.syvinor.shake.internal.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvinor.shake.internal.DateUtils;

import java.io.Serializable;
import java.util.TimeZone;

public class SystemEvent extends ActivityHistoryEvent implements Serializable {

    /**
     * The state strings are Android lifecycle callback names, and Gson writes the chosen one under
     * state.
     */
    public static final String STATE_APP_LAUNCHED = "onCreate";
    public static final String STATE_FOREGROUND = "onResume";
    public static final String STATE_BACKGROUND = "onPause";

    @Expose
    @SerializedName("state")
    private String state;

    /**
     * This constructor sets the event type but leaves state and timestamp null.
     */
    public SystemEvent() {
        this.eventType = EventType.SYSTEM;
    }

    public static SystemEvent buildAppLaunchedSystemEvent() {
        return buildSystemEvent(SystemEvent.STATE_APP_LAUNCHED);
    }

    public static SystemEvent buildForegroundSystemEvent() {
        return buildSystemEvent(SystemEvent.STATE_FOREGROUND);
    }

    public static SystemEvent buildBackgroundSystemEvent() {
        return buildSystemEvent(SystemEvent.STATE_BACKGROUND);
    }

    private static SystemEvent buildSystemEvent(String state) {
        SystemEvent systemEvent = new SystemEvent();
        systemEvent.setState(state);
        systemEvent.setTimestamp(SystemEvent.generateTimestamp());
        return systemEvent;
    }

    /**
     * Timestamp is the current wall-clock time formatted by DateUtils.formatTimestamp, taken when
     * the event is built, not when it is sent.
     */
    private static String generateTimestamp() {
        // The zone is fixed to UTC rather than taken from the device, so the string does not
        // change with the device's zone setting.
        return DateUtils.formatTimestamp(System.currentTimeMillis(), TimeZone.getTimeZone("UTC"));
    }

    /**
     * These overrides only read and write the inherited timestamp field.
     */
    @Override
    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
