/*
 * Records one device orientation as an int code with its time, and Gson writes the code under
 * value. No mapping of the code is done here, so its meaning comes from the caller.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Orientation extends TimeOccurred implements Serializable {

    @Expose
    @SerializedName("value")
    private int orientation;

    public Orientation(int orientation, String timeOccurred) {
        this.orientation = orientation;
        this.timeOccurred = timeOccurred;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
