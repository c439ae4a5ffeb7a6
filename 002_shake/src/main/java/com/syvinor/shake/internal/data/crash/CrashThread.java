/*
 * Describes one thread in a crash report: its name, whether it is blamed for the crash, and the
 * exceptions recorded on it. Gson's @Expose and @SerializedName annotations map the fields to the
 * JSON keys thread_name, is_blamed and exceptions.
 */
package com.syvinor.shake.internal.data.crash;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CrashThread implements Serializable {

    @Expose
    @SerializedName("thread_name")
    private String name;

    @Expose
    @SerializedName("is_blamed")
    private boolean blamed;

    /**
     * Starts as an empty list; setExceptions replaces the reference with whatever is passed.
     */
    @Expose
    @SerializedName("exceptions")
    private List<CrashException> exceptions = new ArrayList<>();

    public CrashThread() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isBlamed() {
        return blamed;
    }

    public void setBlamed(boolean blamed) {
        this.blamed = blamed;
    }

    public List<CrashException> getExceptions() {
        return exceptions;
    }

    public void setExceptions(List<CrashException> exceptions) {
        this.exceptions = exceptions;
    }
}
