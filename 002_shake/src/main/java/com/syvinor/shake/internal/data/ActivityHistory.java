/*
 * Collects seven kinds of recorded events: taps, network requests, system, screen, log,
 * notification and console events. Each kind has its own list, which Gson writes under the
 * snake_case key on its field. Each add method appends to one list but checks the combined count
 * from size(), trimming the oldest entry of that same list. Getters hand out the live lists and
 * setters store the given list as is, so changes made through either skip the cap.
 */
package com.syvinor.shake.internal.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityHistory implements Serializable {

    /**
     * Every list starts empty rather than null, so size() and the add methods work on a new
     * instance. A list later set to null makes size() throw NullPointerException.
     */
    @Expose
    @SerializedName("user_taps")
    private List<TouchEvent> touchEvents = new ArrayList<>();

    @Expose
    @SerializedName("network_requests")
    private List<NetworkRequest> networkRequests = new ArrayList<>();

    @Expose
    @SerializedName("system_events")
    private List<SystemEvent> systemEvents = new ArrayList<>();

    @Expose
    @SerializedName("view_controller_history")
    private List<ActivityEvent> activityEvents = new ArrayList<>();

    @Expose
    @SerializedName("custom_log_events")
    private List<LogEvent> logEvents = new ArrayList<>();

    @Expose
    @SerializedName("notification_events")
    private List<NotificationEventResource> notificationEvents = new ArrayList<>();

    @Expose
    @SerializedName("console_log_events")
    private List<ConsoleLogEvent> consoleLogEvents = new ArrayList<>();

    public ActivityHistory() {
    }

    /**
     * Returns the live list, so entries added through it are not held to the cap in the add
     * methods.
     */
    public List<TouchEvent> getTouchEvents() {
        return touchEvents;
    }

    public void setTouchEvents(List<TouchEvent> touchEvents) {
        this.touchEvents = touchEvents;
    }

    /**
     * The cap counts all seven lists, not this one. At a total of 1000 nothing is removed and the
     * add makes 1001. From then on each add first drops index 0 of this list, so the total stays
     * at 1001.
     */
    public void addTouchEvent(TouchEvent touchEvent) {
        // The isEmpty check stops remove(0) from throwing IndexOutOfBoundsException when the total
        // is over 1000 but this list is empty. In that case nothing is dropped and the total grows
        // by one.
        if (size() > 1000 && !touchEvents.isEmpty()) {
            touchEvents.remove(0);
        }
        touchEvents.add(touchEvent);
    }

    public List<NetworkRequest> getNetworkRequests() {
        return networkRequests;
    }

    public void setNetworkRequests(List<NetworkRequest> networkRequests) {
        this.networkRequests = networkRequests;
    }

    /**
     * Same rule as addTouchEvent: the overall total decides, and only the oldest network request
     * is dropped.
     */
    public void addNetworkRequest(NetworkRequest networkRequest) {
        if (size() > 1000 && !networkRequests.isEmpty()) {
            networkRequests.remove(0);
        }
        networkRequests.add(networkRequest);
    }

    public List<SystemEvent> getSystemEvents() {
        return systemEvents;
    }

    public void setSystemEvents(List<SystemEvent> systemEvents) {
        this.systemEvents = systemEvents;
    }

    public void addSystemEvent(SystemEvent systemEvent) {
        if (size() > 1000 && !systemEvents.isEmpty()) {
            systemEvents.remove(0);
        }
        systemEvents.add(systemEvent);
    }

    public List<ActivityEvent> getActivityEvents() {
        return activityEvents;
    }

    public void setActivityEvents(List<ActivityEvent> activityEvents) {
        this.activityEvents = activityEvents;
    }

    public void addActivityEvent(ActivityEvent activityEvent) {
        if (size() > 1000 && !activityEvents.isEmpty()) {
            activityEvents.remove(0);
        }
        activityEvents.add(activityEvent);
    }

    public List<LogEvent> getLogEvents() {
        return logEvents;
    }

    public void setLogEvents(List<LogEvent> logEvents) {
        this.logEvents = logEvents;
    }

    public void addLogEvent(LogEvent logEvent) {
        if (size() > 1000 && !logEvents.isEmpty()) {
            logEvents.remove(0);
        }
        logEvents.add(logEvent);
    }

    public List<NotificationEventResource> getNotificationEvents() {
        return notificationEvents;
    }

    public void setNotificationEvents(List<NotificationEventResource> notificationEvents) {
        this.notificationEvents = notificationEvents;
    }

    public void addNotificationEvent(NotificationEventResource notificationEvent) {
        if (size() > 1000 && !notificationEvents.isEmpty()) {
            notificationEvents.remove(0);
        }
        notificationEvents.add(notificationEvent);
    }
    
    public List<ConsoleLogEvent> getConsoleLogEvents() {
        return consoleLogEvents;
    }

    public void setConsoleLogEvents(List<ConsoleLogEvent> consoleLogEvents) {
        this.consoleLogEvents = consoleLogEvents;
    }

    /**
     * Unlike the other adders, the name drops the word Event, but the cap rule is the same.
     */
    public void addConsoleLog(ConsoleLogEvent consoleLogEvent) {
        if (size() > 1000 && !consoleLogEvents.isEmpty()) {
            consoleLogEvents.remove(0);
        }
        consoleLogEvents.add(consoleLogEvent);
    }

    /**
     * Recomputed on every call, this sum over all seven lists is the figure each add method
     * compares with 1000.
     */
    public int size() {
        return touchEvents.size() +
                networkRequests.size() +
                systemEvents.size() +
                activityEvents.size() +
                logEvents.size() +
                notificationEvents.size() +
                consoleLogEvents.size();
    }
}
