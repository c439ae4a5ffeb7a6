/*
 * Records one disk usage reading as a long with its time. Gson writes it under value, the same key
 * the other readings use, so the enclosing list tells them apart.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DiskUsage extends TimeOccurred implements Serializable {

    @Expose
    @SerializedName("value")
    private long diskUsage;

    public DiskUsage(long diskUsage, String timeOccurred) {
        this.diskUsage = diskUsage;
        this.timeOccurred = timeOccurred;
    }

    public long getDiskUsage() {
        return diskUsage;
    }

    public void setDiskUsage(long diskUsage) {
        this.diskUsage = diskUsage;
    }
}
