/*
 * Bundles six device-usage histories (memory, app memory, disk, battery, network and orientation)
 * into one Serializable snapshot whose JSON keys end in "_history". All fields are final and are
 * set once by the constructor, so a BlackBox never swaps a list after it is built.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BlackBox implements Serializable {

    @SerializedName("memory_usage_history")
    @Expose
    private final List<MemoryUsage> memoryUsages;

    @SerializedName("application_memory_usage_history")
    @Expose
    private final List<AppMemoryUsage> appMemoryUsages;

    @SerializedName("disk_space_usage_history")
    @Expose
    private final List<DiskUsage> diskUsages;

    @SerializedName("battery_usage_history")
    @Expose
    private final List<BatteryUsage> batteryUsages;

    @SerializedName("network_usage_history")
    @Expose
    private final List<NetworkUsage> networkUsages;

    @SerializedName("device_orientation_history")
    @Expose
    private final List<Orientation> orientations;

    public BlackBox(
            List<MemoryUsage> memoryUsages,
            List<AppMemoryUsage> appMemoryUsages,
            List<DiskUsage> diskUsages,
            List<BatteryUsage> batteryUsages,
            List<NetworkUsage> networkUsages,
            List<Orientation> orientations) {
        // The lists are stored as given, not copied, so changes the caller later makes to them
        // show up in this snapshot. Null arguments are stored as null.
        this.memoryUsages = memoryUsages;
        this.appMemoryUsages = appMemoryUsages;
        this.diskUsages = diskUsages;
        this.batteryUsages = batteryUsages;
        this.networkUsages = networkUsages;
        this.orientations = orientations;
    }
}
