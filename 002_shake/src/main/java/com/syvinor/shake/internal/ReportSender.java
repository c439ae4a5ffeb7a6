/*
 * Stores bug reports on disk and uploads them, retrying with growing delays. Each report lives as
 * report.object in its own timestamped folder under the private reports directory. uploadReport
 * pushes the screenshot, video and extra files first, swapping each local path for its remote URL,
 * then posts the report and deletes the folder once the server accepts or finally rejects it.
 * Uploads run as AsyncTask background work and signal through syncState, which must be assigned
 * before any upload finishes. A failed upload is rescheduled through scheduleRetry, RetryDelayTask
 * on a HandlerThread, mainHandler.postDelayed and finally RetryUploadTask, with retryDelays
 * remembering the last wait for each report path.
 */
package com.syvinor.shake.internal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.syvinor.shake.internal.domain.models.RemoteShakeFile;
import com.syvinor.shake.internal.domain.models.RemoteUrl;
import com.syvinor.shake.internal.domain.models.ShakeReport;
import com.syvinor.shake.report.ShakeFile;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import kotlin.Unit;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ReportSender {

    /**
     * Maps a report's absolute path to the delay in seconds just waited for it. It is read during
     * background scheduling and written on the main thread, hence the concurrent map.
     */
    private static final Map retryDelays = new ConcurrentHashMap();
    /**
     * The no-argument Handler binds to the looper of the thread that first initializes this class.
     * It carries every delayed retry, so clearing it cancels them all.
     */
    static final Handler mainHandler = new Handler();
    public static ReportChangeSignal syncState;
    /**
     * Holds only the most recently started retry thread; each scheduleRetry replaces it.
     */
    static RetryWorkerThread retryThread;

    private static final ReportStorage reportStorage = new ReportStorage();

    private final Context context;

    public ReportSender(Context context) {
        this.context = context;
    }

    /**
     * A HandlerThread with its own Handler. start() must come before createHandler(), because
     * getLooper() returns null until the thread runs, and createHandler() must come before post(),
     * which would otherwise hit a null handler.
     */
    static class RetryWorkerThread extends HandlerThread {
        public RetryWorkerThread(String name) {
            super(name);
        }

        public void post(Runnable runnable) {
            mHandler.post(runnable);
        }

        public void createHandler() {
            mHandler = new Handler(getLooper());
        }

        private Handler mHandler;
    }

    private static class SyncTicketsTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<Context> contextRef;

        SyncTicketsTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        /**
         * Uploads every folder's report.object one after another on the background thread,
         * skipping folders without one, and notifies syncState after each attempt. A retry is
         * scheduled only when the upload failed while a network is connected; offline failures
         * wait for the next resendPendingReports.
         */
        protected Void syncTickets(Void... voids) {
            Logger.debug("Syncing tickets...");

            // The weak reference lets the context be collected while the task is queued; if it is
            // gone, nothing is uploaded.
            if (contextRef.get() != null) {
                // list pending reports
                Logger.debug("Pending reports: " + countPendingReports(contextRef.get()));

                // iterate each pending report and send it
                File reportsDir = getReportsDir(contextRef.get());
                File[] reportsDirList = reportsDir.listFiles();
                if (reportsDirList != null) {
                    for (File reportDir : reportsDirList) {
                        File reportFile = new File(reportDir, "report.object");
                        if (!reportFile.exists()) continue;

                        ReportUploadResult uploadResult = uploadReport(reportFile);

                        syncState.notifyChanged();

                        if (!uploadResult.isSuccessful() && NetworkUtils.isNetworkConnected(contextRef.get())) {
                            Logger.info("Failed uploading report.");
                            scheduleRetry(reportFile);
                        }

                        if (uploadResult.isSuccessful()) {
                            Logger.info("Report uploaded successfully.");
                        }
                    }
                }
            }

            Logger.debug("Tickets synced.");

            return null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return syncTickets(voids);
        }
    }

    /**
     * Counts every entry in the reports directory, whether or not it holds a valid report; returns
     * 0 for a null context or an unreadable directory.
     */
    private static int countPendingReports(Context context) {
        if (context == null) return 0;

        File reportsDir = getReportsDir(context);
        File[] reportsDirList = reportsDir.listFiles();
        return reportsDirList != null ? reportsDirList.length : 0;
    }

    private static class ReportUploadTask extends AsyncTask<Void, Void, ReportUploadResult> {
        private final WeakReference<Context> contextRef;
        private final ShakeReport report;
        private final ReportUploadCallback callback;

        ReportUploadTask(Context context, ShakeReport report, ReportUploadCallback callback) {
            this.contextRef = new WeakReference<>(context);
            this.report = report;
            this.callback = callback;
        }

        /**
         * The report is written to a fresh folder before the upload, so it survives a failed
         * request and can be resent later.
         */
        protected ReportUploadResult uploadInBackground(Void... voids) {
            Logger.info("Sending report...");
            Logger.debug(report.toString());

            if (contextRef.get() == null) {
                // Without a context, nothing is saved and no retry is scheduled.
                return new ReportUploadResult(false, "");
            }

            // save report
            File reportDir = createReportDir(contextRef.get());
            File reportFile = reportStorage.saveReport(report, reportDir);
            ReportUploadResult reportUploadResult = uploadReport(reportFile);

            // did upload fail and is an internet connection present?
            if (!reportUploadResult.isSuccessful() && NetworkUtils.isNetworkConnected(contextRef.get())) {
                scheduleRetry(reportFile);
            }

            return reportUploadResult;
        }

        /**
         * Runs on the main thread via onPostExecute. A success can carry an empty report id, as
         * after a 403 or 413 response or an unreadable response body.
         */
        protected void onUploadResult(ReportUploadResult uploadResult) {
            super.onPostExecute(uploadResult);

            syncState.notifyChanged();

            if (uploadResult.isSuccessful()) {
                Logger.info("Report uploaded successfully.");
                if (callback != null) {
                    callback.onSuccess(uploadResult.getReportId());
                }
            } else {
                if (callback != null) {
                    callback.onFailure();
                }
                Logger.info("Failed uploading report.");
            }
        }

        @Override
        protected void onPostExecute(ReportUploadResult uploadResult) {
            onUploadResult(uploadResult);
        }

        @Override
        protected ReportUploadResult doInBackground(Void... voids) {
            return uploadInBackground(voids);
        }
    }

    /**
     * The delaySeconds passed in is the delay that was just waited, stored back so the
     * next schedule doubles it.
     */
    static class RetryUploadTask extends AsyncTask<Void, Void, ReportUploadResult> {

        private final String reportPath;
        private final Long delaySeconds;

        RetryUploadTask(String reportPath, Long delaySeconds) {
            this.reportPath = reportPath;
            this.delaySeconds = delaySeconds;
        }

        /**
         * Reloads the report from its file, which rewriteReport keeps current, so attachments
         * already uploaded are not sent again.
         */
        protected ReportUploadResult retryUpload(Void... voids) {
            Logger.info("Retrying sending report...");

            // try upload report
            File reportFile = new File(reportPath);
            return uploadReport(reportFile);
        }

        protected void onRetryResult(ReportUploadResult uploadResult) {
            super.onPostExecute(uploadResult);
            syncState.notifyChanged();
            // A failure stores the delay just waited, so scheduleRetry doubles it. A success drops
            // the entry, so any later failure of the same path starts over at 10 seconds.
            if (!uploadResult.isSuccessful()) {
                Logger.info("Failed uploading report.");
                retryDelays.put(reportPath, delaySeconds);
                scheduleRetry(new File(reportPath));
            } else {
                Logger.info("Report uploaded successfully.");
                retryDelays.remove(reportPath);
            }
        }

        @Override
        protected void onPostExecute(ReportUploadResult uploadResult) {
            onRetryResult(uploadResult);
        }

        @Override
        protected ReportUploadResult doInBackground(Void... voids) {
            return retryUpload(voids);
        }
    }

    // uploads report and its attachments
    private static ReportUploadResult uploadReport(File reportFile) {
        // Returns success whenever the report needs no further attempts, including when it cannot
        // be loaded, so its folder is deleted instead of retried. A missing ticket repository
        // fails without touching the files.
        ShakeReport report = reportStorage.loadReport(reportFile);
        if (report == null) {
            // delete report directory
            FileUtils.deleteFile(reportFile.getParentFile(), false);
            return new ReportUploadResult(true, "");
        }

        // get ticket repository
        TicketRepository ticketRepository = ComponentRegistry.getTicketRepository();
        if (ticketRepository == null) {
            return new ReportUploadResult(false, "");
        }

        // Any exception from the network calls below, such as an I/O error, lands in the catch,
        // which saves progress and reports failure.
        try {
            // check screenshot
            if (!TextUtils.isEmpty(report.getLocalScreenshot())) {
                // upload image
                File screenshotFile = new File(report.getLocalScreenshot());
                // execute() is Retrofit's blocking call, so this runs on the caller's background
                // thread.
                Response<RemoteUrl> uploadScreenshotResponse = ticketRepository.createAttachmentCall(screenshotFile).execute();

                // Clearing the local path marks the screenshot as done; if a later step fails,
                // rewriteReport persists this so the next attempt skips it. The remote URL is null
                // when the response body is empty.
                if (uploadScreenshotResponse.isSuccessful()) {
                    RemoteUrl uploadScreenshot = uploadScreenshotResponse.body();
                    String screenshotUrl = null;
                    if (uploadScreenshot != null) {
                        screenshotUrl = uploadScreenshot.getUrl();
                    }

                    // set remote stuff
                    report.setLocalScreenshot("");
                    report.setRemoteScreenshot(screenshotUrl);
                } else {
                    // A 413 means the server refused the size, so the attachment is dropped and
                    // the report continues; other errors save progress and stop here.
                    if (uploadScreenshotResponse.code() == 413) {
                        // payload too large - send report without the image
                        report.setLocalScreenshot("");
                    } else {
                        // if upload failed make sure to save data to report file
                        rewriteReport(reportFile, report);
                        return new ReportUploadResult(false, "");
                    }
                }
            }

            // check video
            if (!TextUtils.isEmpty(report.getLocalVideo())) {
                // upload video
                File videoFile = new File(report.getLocalVideo());
                Response<RemoteUrl> uploadVideoResponse = ticketRepository.createAttachmentCall(videoFile).execute();

                if (uploadVideoResponse.isSuccessful()) {
                    RemoteUrl uploadVideo = uploadVideoResponse.body();
                    String videoUrl = null;
                    if (uploadVideo != null) {
                        videoUrl = uploadVideo.getUrl();
                    }

                    // set remote stuff
                    report.setLocalVideo("");
                    report.setRemoteVideo(videoUrl);
                } else {
                    if (uploadVideoResponse.code() == 413) {
                        // payload too large - send report without the video
                        report.setLocalVideo("");
                    } else {
                        // if upload failed make sure to save data to report file
                        rewriteReport(reportFile, report);
                        return new ReportUploadResult(false, "");
                    }
                }
            }

            // upload files
            ListIterator<ShakeFile> localFilesIterator = report.getLocalFiles().listIterator();
            // Removing each handled local file keeps the saved report limited to files still
            // pending. ListIterator.add inserts at the cursor, which starts at 0, so new remote
            // files go before existing ones in upload order: remote [A], uploading B then C, gives
            // [B, C, A].
            ListIterator<RemoteShakeFile> remoteFilesIterator = report.getRemoteFiles().listIterator();

            while (localFilesIterator.hasNext()) {
                ShakeFile localFile = localFilesIterator.next();
                Response<RemoteUrl> uploadFileResponse = ticketRepository.createAttachmentCall(localFile.getFile()).execute();

                if (uploadFileResponse.isSuccessful()) {
                    RemoteUrl remoteUrl = uploadFileResponse.body();
                    String fileUrl = null;

                    if (remoteUrl != null) fileUrl = remoteUrl.getUrl();

                    // remove file from local
                    localFilesIterator.remove();
                    // add file to remote
                    remoteFilesIterator.add(new RemoteShakeFile(fileUrl));
                } else {
                    if (uploadFileResponse.code() == 413) {
                        // payload too large - send report without the file
                        localFilesIterator.remove();
                    } else {
                        rewriteReport(reportFile, report);
                        return new ReportUploadResult(false, "");
                    }
                }
            }

            // upload report
            Call<ResponseBody> uploadReport = ticketRepository.createReportCall(report);
            // A null call fails without rewriting the file, leaving whatever was last saved.
            if (uploadReport == null) {
                return new ReportUploadResult(false, "");
            }

            Response<ResponseBody> uploadReportResponse = uploadReport.execute();

            // A 2xx response deletes the folder and returns the parsed id. 403 archives and
            // deletes, and 413 deletes; both count as success with an empty id, so no retry
            // follows. Anything else saves progress and fails.
            if (uploadReportResponse.isSuccessful()) {
                // delete report directory
                FileUtils.deleteFile(reportFile.getParentFile(), false);

                // After a successful upload, the ticket list is refreshed when that use case is
                // registered.
                FetchTicketsUseCase fetchTicketsUseCase = ComponentRegistry.getFetchTicketsUseCase();
                if (fetchTicketsUseCase != null) {
                    fetchTicketsUseCase.execute((Unit) null);
                }

                String reportId = parseReportId(uploadReportResponse);
                return new ReportUploadResult(true, reportId);
            } else if (uploadReportResponse.code() == 403) {
                // mark as archived
                markArchived(reportFile);
                return new ReportUploadResult(true, "");
            } else if (uploadReportResponse.code() == 413) {
                // payload too large
                // delete report directory
                deleteReportDir(reportFile);
                return new ReportUploadResult(true, "");
            } else {
                // if upload failed make sure to save data to report file
                rewriteReport(reportFile, report);
                return new ReportUploadResult(false, "");
            }
        } catch (Exception e) {
            // if upload failed make sure to save data to report file
            rewriteReport(reportFile, report);
            return new ReportUploadResult(false, "");
        }
    }

    /**
     * Reads the body once as a string, parses it as JSON and returns its id field; a missing body,
     * missing field or parse error gives an empty string.
     */
    private static String parseReportId(Response<ResponseBody> response) {
        try {
            if (response.body() != null) {
                String responseJson = response.body().string();
                JSONObject responseBody = new JSONObject(responseJson);
                return responseBody.optString("id", "");
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * Delays double from a base of 5 seconds. The first failure finds no entry, uses 5 and waits
     * 10; RetryUploadTask stores 10 on failure, so the next wait is 20, then 40.
     */
    private static void scheduleRetry(File reportFile) {
        // calculate retry delay in seconds
        String reportPath = reportFile.getAbsolutePath();
        Long delaySeconds = (Long) retryDelays.get(reportPath);
        if (delaySeconds == null) delaySeconds = 5L;

        delaySeconds = delaySeconds * 2;

        // Each call starts a fresh HandlerThread. The order start, createHandler, post is required
        // because the handler needs the started thread's looper.
        retryThread = new RetryWorkerThread("RetryWorkerThread");
        final RetryDelayTask task = new RetryDelayTask(delaySeconds, reportPath);
        retryThread.start();
        retryThread.createHandler();
        retryThread.post(task);
    }

    /**
     * Acts only when reports are pending. It drops every callback queued on mainHandler, including
     * delayed retries, quits the latest retry thread and resets all delays to the base.
     */
    private void cancelPendingUploads(Context context) {
        int pendingReportsCount = countPendingReports(context);
        if (pendingReportsCount > 0) {
            Logger.debug("Stopping all pending report upload tasks and resetting retries count.");
            // cancel pending upload tasks
            mainHandler.removeCallbacksAndMessages(null);
            if (retryThread != null) retryThread.quit();
            // reset retries count
            retryDelays.clear();
        }
    }

    /**
     * Uses the application context from SdkState rather than this instance's context.
     */
    public void sendReport(ShakeReport report, ReportUploadCallback callback) {
        new ReportUploadTask(SdkState.getApplication(), report, callback).execute();
    }

    /**
     * Saves without uploading; the report is picked up by the next resendPendingReports.
     */
    public void saveReport(ShakeReport report) {
        File reportDir = createReportDir(context);
        reportStorage.saveReport(report, reportDir);
    }

    public void resendPendingReports() {
        // Cancelling first keeps queued retries from running alongside the new sync and restarts
        // the backoff.
        cancelPendingUploads(context);
        new SyncTicketsTask(context).execute();
    }

    /**
     * Reads every report from disk on the calling thread; folders whose report cannot be loaded
     * are skipped.
     */
    public List<ShakeReport> getPendingReports() {
        List<ShakeReport> pendingReports = new ArrayList<>();

        File reportsDir = getReportsDir(context);
        File[] reportsDirList = reportsDir.listFiles();

        if (reportsDirList != null) {
            for (File directory : reportsDirList) {
                File reportFile = new File(directory, "report.object");

                ShakeReport report = reportStorage.loadReport(reportFile);

                if (report != null) {
                    pendingReports.add(report);
                }
            }
        }

        return pendingReports;
    }

    /**
     * Replaces the stored file with the report's current state, so attachment paths already
     * cleared or converted to URLs persist for the next attempt.
     */
    private static void rewriteReport(File reportFile, ShakeReport report) {
        // save current state of report object to file
        File reportDir = reportFile.getParentFile();
        reportFile.delete();
        reportStorage.saveReport(report, reportDir);
    }

    private static void deleteReportDir(File reportFile) {
        // delete report directory
        FileUtils.deleteFile(reportFile.getParentFile(), false);
    }

    /**
     * The archived flag is set in memory and persisted under is_archived before the report folder
     * is deleted.
     */
    private static void markArchived(File reportFile) {
        SdkState.setChatArchived(true);
        PreferenceStore.putBoolean(SdkState.getApplication(), "is_archived", true);
        // delete report directory
        FileUtils.deleteFile(reportFile.getParentFile(), false);
    }

    public static File getReportsDir(Context context) {
        File reportsDir = context.getDir("reports", Context.MODE_PRIVATE);
        reportsDir.mkdirs();
        return reportsDir;
    }

    private static File createReportDir(Context context) {
        File reportsDir = getReportsDir(context);
        File reportDir = new File(reportsDir, "report" + FileUtils.getCurrentTimeMillis());
        reportDir.mkdirs();
        return reportDir;
    }
}
