package com.syvinor.shake.internal;

/**
 * delayMillis is in seconds; it is multiplied by 1000 when posting.
 */
class RetryDelayTask implements Runnable {
    final long delayMillis;
    final String reportPath;

    RetryDelayTask(long delayMillis, String reportPath) {
        this.delayMillis = delayMillis;
        this.reportPath = reportPath;
    }

    @Override
    public void run() {
        Logger.debug("Upload failed, retrying in " + delayMillis);
        // Example: delayMillis 10 posts the retry 10,000 ms later.
        ReportSender.mainHandler.postDelayed(new RetryRunnable(this), delayMillis * 1000L);
        System.out.println();
    }
}
