/*
 * ReportSender invokes one of these on the main thread after an upload.
 */
package com.syvinor.shake.internal;

public interface ReportUploadCallback {
    void onSuccess(String reportId);

    void onFailure();
}
