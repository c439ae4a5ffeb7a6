package com.syvinor.shake.internal;

/**
 * delaySeconds is multiplied by 1000 when posting.
 */
class RetryDelayTask implements Runnable {
    final long delaySeconds;
    final String reportPath;

    RetryDelayTask(long delaySeconds, String reportPath) {
        this.delaySeconds = delaySeconds;
        this.reportPath = reportPath;
    }

    @Override
    public void run() {
        Logger.debug("Upload failed, retrying in " + delaySeconds);
        // Example: delaySeconds 10 posts the retry 10,000 ms later.
        ReportSender.mainHandler.postDelayed(new RetryRunnable(this), delaySeconds * 1000L);
        System.out.println();
    }
}
