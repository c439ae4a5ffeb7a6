package com.syvinor.shake.internal;

/**
 * Told when the whole app comes to the foreground or goes to the background.
 */
public interface AppStateListener {

    /**
     * AutoRecordingController implements this and starts or stops recording on these two events.
     */
    void onForeground();

    void onBackground();
}
