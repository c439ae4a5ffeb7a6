/*
 * Holds one battery sample, a status code and a charge level, with the time it was taken, for JSON
 * output under "battery_status" and "battery_level".
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BatteryUsage extends TimeOccurred {

    @SerializedName("battery_status")
    @Expose
    private int batteryStatus;

    @SerializedName("battery_level")
    @Expose
    private float batteryLevel;

    public BatteryUsage(int batteryStatus, float batteryLevel, String timeOccurred) {
        this.batteryStatus = batteryStatus;
        this.batteryLevel = batteryLevel;
        // timeOccurred is inherited from TimeOccurred and is assigned directly here, as the string
        // the caller passes.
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
