/*
 * Bundles six histories of device readings into one object that Gson writes under the *_history
 * keys: memory, app memory, disk, battery, network and orientation. The caller supplies the lists
 * whole and they are kept by reference. The fields are final and the class has no accessors.
 */
package com.syvinor.shake.internal.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BlackBox implements Serializable {

    @Expose
    @SerializedName("memory_usage_history")
    private final List<MemoryUsage> memoryUsages;

    @Expose
    @SerializedName("application_memory_usage_history")
    private final List<AppMemoryUsage> appMemoryUsages;

    @Expose
    @SerializedName("disk_space_usage_history")
    private final List<DiskUsage> diskUsages;

    @Expose
    @SerializedName("battery_usage_history")
    private final List<BatteryUsage> batteryUsages;

    @Expose
    @SerializedName("network_usage_history")
    private final List<NetworkUsage> networkUsages;

    @Expose
    @SerializedName("device_orientation_history")
    private final List<Orientation> orientations;

    /**
     * Null arguments are stored as given. Gson by default leaves a null field out of its output
     * rather than writing an empty list.
     */
    public BlackBox(List<MemoryUsage> memoryUsages,
                    List<AppMemoryUsage> appMemoryUsages,
                    List<DiskUsage> diskUsages,
                    List<BatteryUsage> batteryUsages,
                    List<NetworkUsage> networkUsages,
                    List<Orientation> orientations) {
        this.memoryUsages = memoryUsages;
        this.appMemoryUsages = appMemoryUsages;
        this.diskUsages = diskUsages;
        this.batteryUsages = batteryUsages;
        this.networkUsages = networkUsages;
        this.orientations = orientations;
    }
}
