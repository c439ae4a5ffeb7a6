/*
 * Records one memory reading as a double with its time. It has the same shape and JSON keys as
 * AppMemoryUsage and differs from it only by class.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MemoryUsage extends TimeOccurred implements Serializable {

    @Expose
    @SerializedName("value")
    private double memory;

    public MemoryUsage(double memory, String timeOccurred) {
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
