/*
 * Holds the threads captured for one crash. The no-argument constructor starts with an empty list,
 * while the other constructor stores the caller's list itself, null included.
 */
package com.syvinor.shake.internal.domain.models.crash;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CrashData implements Serializable {

    List<CrashThread> threads;

    public CrashData() {
        threads = new ArrayList<>();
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
