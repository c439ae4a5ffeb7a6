/*
 * Carries one exception of a crash report, filled only through setters and written by Gson as
 * index, is_blamed, message, type and frames. CrashFrame is Serializable too, so the whole
 * exception can be serialized as long as the frames list is.
 */
package com.syvinor.shake.internal.domain.models.crash;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One exception of a crashed thread: the throwable and each of its causes, by index.
 */
public class CrashException implements Serializable {

    @SerializedName("index")
    @Expose
    private int index;

    @SerializedName("is_blamed")
    @Expose
    private boolean blamed;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("frames")
    @Expose
    private List<CrashFrame> frames;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setBlamed(boolean blamed) {
        this.blamed = blamed;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setFrames(List<CrashFrame> frames) {
        this.frames = frames;
    }
}
