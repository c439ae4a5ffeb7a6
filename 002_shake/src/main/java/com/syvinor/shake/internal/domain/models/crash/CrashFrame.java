/*
 * Carries one stack frame of a crash report, filled only through setters and written by Gson as
 * index, is_application, is_blamed, file, method and line. Because it is Serializable, it can
 * travel inside a serialized CrashException.
 */
package com.syvinor.shake.internal.domain.models.crash;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One stack frame of a crash exception. The application flag marks frames of the host app's own
 * classes.
 */
public class CrashFrame implements Serializable {

    @SerializedName("index")
    @Expose
    private int index;

    @SerializedName("is_application")
    @Expose
    private boolean application;

    @SerializedName("is_blamed")
    @Expose
    private boolean blamed;

    @SerializedName("file")
    @Expose
    private String file;

    @SerializedName("method")
    @Expose
    private String method;

    /**
     * Held as a String, not a number, so Gson writes the line as a JSON string and the value can
     * be null.
     */
    @SerializedName("line")
    @Expose
    private String line;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setApplication(boolean application) {
        this.application = application;
    }

    public void setBlamed(boolean blamed) {
        this.blamed = blamed;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setLine(String line) {
        this.line = line;
    }
}
