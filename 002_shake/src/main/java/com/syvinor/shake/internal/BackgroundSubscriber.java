/*
 * Forwards app background and foreground callbacks from a BackgroundObserver to
 * SystemEventReporter, which records them as activity events.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.internal.helpers.BackgroundObserver;

public class BackgroundSubscriber implements AppStateListener {
    private final SystemEventReporter systemEventReporter;
    private final BackgroundObserver backgroundObserver;

    public BackgroundSubscriber(SystemEventReporter systemEventReporter, BackgroundObserver backgroundObserver) {
        this.systemEventReporter = systemEventReporter;
        this.backgroundObserver = backgroundObserver;
    }

    /**
     * Nothing is forwarded until this runs. The listener is set before register, so the first
     * callback already has a target.
     */
    public void startObserving() {
        backgroundObserver.setListener(this);
        backgroundObserver.register();
    }

    @Override
    public void onBackground() {
        systemEventReporter.onBackground();
    }

    @Override
    public void onForeground() {
        systemEventReporter.onForeground();
    }
}
