/*
 * Collects a session's recorded activity as seven event lists, each keyed for JSON by its
 * @SerializedName, such as touch events under "user_taps" and activity events under
 * "view_controller_history". Each list starts empty. The add methods append to whatever list the
 * field currently holds, the getters return that same list rather than a copy, and the setters
 * swap in a new list reference. The class is Serializable, so it can also pass through Java
 * serialization together with its lists.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityHistory implements Serializable {

    /**
     * Every field starts as an empty ArrayList, so the add methods work on a fresh instance
     * without any setter being called first.
     */
    @SerializedName("user_taps")
    @Expose
    private List<TouchEvent> touchEvents = new ArrayList<>();

    @SerializedName("network_requests")
    @Expose
    private List<NetworkRequest> networkRequests = new ArrayList<>();

    @SerializedName("system_events")
    @Expose
    private List<SystemEvent> systemEvents = new ArrayList<>();

    @SerializedName("view_controller_history")
    @Expose
    private List<ActivityEvent> activityEvents = new ArrayList<>();

    @SerializedName("custom_log_events")
    @Expose
    private List<CustomLogEvent> customLogEvents = new ArrayList<>();

    @SerializedName("notification_events")
    @Expose
    private List<NotificationEventResource> notificationEvents = new ArrayList<>();

    @SerializedName("console_log_events")
    @Expose
    private List<ConsoleLogEvent> consoleLogEvents = new ArrayList<>();

    public List<TouchEvent> getTouchEvents() {
        return touchEvents;
    }

    /**
     * Replaces the list outright, and later addTouchEvent calls append to the list passed here.
     * Passing null makes the next add throw NullPointerException, and the same holds for every
     * setter in this class.
     */
    public void setTouchEvents(List<TouchEvent> touchEvents) {
        this.touchEvents = touchEvents;
    }

    public void addTouchEvent(TouchEvent touchEvent) {
        touchEvents.add(touchEvent);
    }

    public List<NetworkRequest> getNetworkRequests() {
        return networkRequests;
    }

    public void setNetworkRequests(List<NetworkRequest> networkRequests) {
        this.networkRequests = networkRequests;
    }

    public void addNetworkRequest(NetworkRequest networkRequest) {
        networkRequests.add(networkRequest);
    }

    public List<SystemEvent> getSystemEvents() {
        return systemEvents;
    }

    public void setSystemEvents(List<SystemEvent> systemEvents) {
        this.systemEvents = systemEvents;
    }

    public void addSystemEvent(SystemEvent systemEvent) {
        systemEvents.add(systemEvent);
    }

    public List<ActivityEvent> getActivityEvents() {
        return activityEvents;
    }

    public void setActivityEvents(List<ActivityEvent> activityEvents) {
        this.activityEvents = activityEvents;
    }

    public void addActivityEvent(ActivityEvent activityEvent) {
        activityEvents.add(activityEvent);
    }

    /**
     * The log accessors read and write customLogEvents, serialized as "custom_log_events". This
     * list is separate from the console log list.
     */
    public List<CustomLogEvent> getLogEvents() {
        return customLogEvents;
    }

    public void setLogEvents(List<CustomLogEvent> customLogEvents) {
        this.customLogEvents = customLogEvents;
    }

    public void addLogEvent(CustomLogEvent customLogEvent) {
        customLogEvents.add(customLogEvent);
    }

    public List<NotificationEventResource> getNotificationEvents() {
        return notificationEvents;
    }

    public void setNotificationEvents(List<NotificationEventResource> notificationEvents) {
        this.notificationEvents = notificationEvents;
    }

    public void addNotificationEvent(NotificationEventResource notificationEvent) {
        notificationEvents.add(notificationEvent);
    }

    public List<ConsoleLogEvent> getConsoleLogEvents() {
        return consoleLogEvents;
    }

    public void setConsoleLogEvents(List<ConsoleLogEvent> consoleLogEvents) {
        this.consoleLogEvents = consoleLogEvents;
    }

    public void addConsoleLog(ConsoleLogEvent consoleLogEvent) {
        consoleLogEvents.add(consoleLogEvent);
    }
}
