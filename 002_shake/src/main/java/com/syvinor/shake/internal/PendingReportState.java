package com.syvinor.shake.internal;

import android.content.Intent;

/**
 * Mutable holder for an in-flight report's progress, cancel flag and the intent to resume it;
 * uploaded is written but has no getter here.
 */
public class PendingReportState {
    private int progress;
    private boolean cancelled;
    private boolean uploaded;
    private Intent pendingIntent;

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Intent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(Intent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
