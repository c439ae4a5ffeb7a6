/*
 * Holds the threads captured for one crash as a serializable list of CrashThread entries.
 */
package com.syvinor.shake.internal.data.crash;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CrashData implements Serializable {

    /**
     * Starts empty, but the list constructor and setter store the given reference as is, so it can
     * become null.
     */
    List<CrashThread> threads = new ArrayList<>();

    public CrashData() {
    }

    public CrashData(List<CrashThread> threads) {
        this.threads = threads;
    }

    public List<CrashThread> getThreads() {
        return threads;
    }

    public void setThreads(List<CrashThread> threads) {
        this.threads = threads;
    }
}
