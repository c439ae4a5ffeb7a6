package com.syvinor.shake.internal;

/**
 * Listener notified with a thread and the error it threw.
 */
public interface CrashListener {

    /**
     * Given the thread that threw the error and the error itself.
     */
    void onCrash(Thread thread, Throwable error);

}
