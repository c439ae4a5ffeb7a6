/*
 * Abstract base that gives each reading a time string. The field is protected so subclass
 * constructors can set it directly, and Gson writes it as time_occurred for every subclass.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class TimeOccurred implements Serializable {

    @Expose
    @SerializedName("time_occurred")
    protected String timeOccurred;

    public TimeOccurred() {

    }

    public String getTimeOccurred() {
        return timeOccurred;
    }

    public void setTimeOccurred(String timeOccurred) {
        this.timeOccurred = timeOccurred;
    }
}
