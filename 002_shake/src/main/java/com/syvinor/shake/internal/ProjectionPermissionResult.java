package com.syvinor.shake.internal;

import android.content.Intent;

/**
 * The answer to the screen capture (media projection) prompt: its result code and data, whether
 * it was granted; answered is written but has no getter here.
 */
public class ProjectionPermissionResult {
    /**
     * Fields start as 0, false or null until set; each setter changes only its own field.
     */
    private int resultCode;
    private boolean granted;
    private boolean answered;
    private Intent resultData;

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Intent getResultData() {
        return resultData;
    }

    public void setResultData(Intent resultData) {
        this.resultData = resultData;
    }
}
