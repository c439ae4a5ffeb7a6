/*
 * Records one activity lifecycle step. Gson writes the activity and the method under
 * view_controller and method, and the constructor fixes the inherited event type.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An activity reaching a lifecycle method, tagged as VIEW_CONTROLLER_HISTORY.
 */
public class ActivityEvent extends ActivityHistoryEvent {

    @SerializedName("view_controller")
    @Expose
    private String activity;

    @SerializedName("method")
    @Expose
    private String method;

    public ActivityEvent() {
        super.eventType = EventType.VIEW_CONTROLLER_HISTORY;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public String format() {
        // For activity MainActivity and method onResume, the line ends in "MainActivity onResume";
        // an unset field prints as null.
        return timestamp + ": " + activity + " " + method;
    }
}
