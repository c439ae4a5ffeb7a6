/*
 * Records app lifecycle changes as activity-history events of type SYSTEM, each carrying a state
 * string and a timestamp. The three static builders share buildSystemEvent, which stamps the event
 * with DateUtils.currentTimestamp() at the moment of the call. format renders the event as one
 * readable line.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvinor.shake.internal.DateUtils;

public class SystemEvent extends ActivityHistoryEvent {

    /**
     * The state values are the Android activity lifecycle callback names, so a launch is stored as
     * "onCreate".
     */
    public static final String STATE_APP_LAUNCHED = "onCreate";

    public static final String STATE_FOREGROUND = "onResume";

    public static final String STATE_BACKGROUND = "onPause";

    @SerializedName("state")
    @Expose
    private String state;

    public SystemEvent() {
        super.eventType = EventType.SYSTEM;
    }

    public static SystemEvent buildAppLaunchedSystemEvent() {
        return buildSystemEvent(STATE_APP_LAUNCHED);
    }

    public static SystemEvent buildForegroundSystemEvent() {
        return buildSystemEvent(STATE_FOREGROUND);
    }

    public static SystemEvent buildBackgroundSystemEvent() {
        return buildSystemEvent(STATE_BACKGROUND);
    }

    private static SystemEvent buildSystemEvent(String state) {
        SystemEvent systemEvent = new SystemEvent();
        systemEvent.setState(state);
        systemEvent.setTimestamp(DateUtils.currentTimestamp());

        return systemEvent;
    }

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

    @Override
    public String format() {
        // With timestamp T and state "onPause", this yields "T: App onPause". A null field is
        // printed as "null".
        return timestamp + ": App " + state;
    }
}
