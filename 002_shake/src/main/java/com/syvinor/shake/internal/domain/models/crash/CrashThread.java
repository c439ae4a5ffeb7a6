/*
 * Describes one thread in a crash report: its name, whether it is the blamed thread, and its
 * exceptions, serialized under "thread_name", "is_blamed" and "exceptions".
 */
package com.syvinor.shake.internal.domain.models.crash;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CrashThread implements Serializable {

    @SerializedName("thread_name")
    @Expose
    private String name;

    @SerializedName("is_blamed")
    @Expose
    private boolean blamed;

    @SerializedName("exceptions")
    @Expose
    private List<CrashException> exceptions;

    /**
     * A new thread starts with an empty exceptions list, a null name and blamed set to false.
     * setExceptions replaces the list reference without copying.
     */
    public CrashThread() {
        exceptions = new ArrayList<>();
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
