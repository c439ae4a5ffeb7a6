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
        // delayMillis holds seconds; it is passed on as the retry count so the next delay doubles
        // it.
        new ReportSender.RetryUploadTask(task.reportPath, task.delayMillis).execute();
        ReportSender.retryThread.quit();
    }
}
