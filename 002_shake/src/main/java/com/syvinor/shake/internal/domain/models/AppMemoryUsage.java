/*
 * Records one app memory reading as a double with the time it was taken. Gson writes the reading
 * under value and the time under time_occurred from the parent class.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppMemoryUsage extends TimeOccurred implements Serializable {

    @Expose
    @SerializedName("value")
    private double memory;

    public AppMemoryUsage(double memory, String timeOccurred) {
        this.memory = memory;
        this.timeOccurred = timeOccurred;
    }

    public double getMemory() {
        return memory;
    }

    public void setMemory(double memory) {
        this.memory = memory;
    }
}
