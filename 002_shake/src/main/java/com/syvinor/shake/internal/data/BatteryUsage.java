/*
 * Records one battery reading, a status code and a level, with the time it was taken. Gson writes
 * it under battery_status, battery_level and the inherited time key.
 */
package com.syvinor.shake.internal.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BatteryUsage extends TimeOccurred implements Serializable {

    @Expose
    @SerializedName("battery_status")
    private int batteryStatus;

    @Expose
    @SerializedName("battery_level")
    private float batteryLevel;

    /**
     * The time arrives as a formatted string and goes into the inherited field with no parsing or
     * check.
     */
    public BatteryUsage(int batteryStatus, float batteryLevel, String timeOccurred) {
        this.batteryStatus = batteryStatus;
        this.batteryLevel = batteryLevel;
        this.timeOccurred = timeOccurred;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public float getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
