package com.syvinor.shake.internal;

/**
 * Runs on mainHandler after the delay, starts the retry upload and stops the retry worker thread.
 */
class RetryRunnable implements Runnable {
    final RetryDelayTask task;

    RetryRunnable(RetryDelayTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // delaySeconds is passed on as the delay just waited, so the next delay doubles
        // it.
        new ReportSender.RetryUploadTask(task.reportPath, task.delaySeconds).execute();
        ReportSender.retryThread.quit();
    }
}
