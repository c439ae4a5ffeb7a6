/*
 * Forwards app-wide foreground and background changes from the ProcessLifecycleOwner to one
 * replaceable AppStateListener. After register() adds this observer, ON_START calls onForeground
 * and ON_STOP calls onBackground, and either event is dropped while no listener is set.
 */
package com.syvinor.shake.internal.helpers;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.syvinor.shake.internal.AppStateListener;

public class BackgroundObserver implements LifecycleObserver {

    private final LifecycleOwner lifecycleOwner;

    private AppStateListener listener;

    public BackgroundObserver() {
        this.lifecycleOwner = ProcessLifecycleOwner.get();
    }

    /**
     * Callbacks only arrive after this call, and setListener may be called before or after it.
     */
    public void register() {
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    void onAppStart() {
        if (this.listener != null) {
            this.listener.onForeground();
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    void onAppStop() {
        if (this.listener != null) {
            this.listener.onBackground();
        }
    }

    /**
     * Replaces any earlier listener, and passing null turns the callbacks off.
     */
    public void setListener(AppStateListener listener) {
        this.listener = listener;
    }
}
