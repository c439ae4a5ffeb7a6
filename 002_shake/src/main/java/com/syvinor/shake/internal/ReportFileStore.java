/*
 * Saves reports through ReportStorage into the app-private "crash" directory, reads them back from
 * "report.object" in that directory, and also places "video.mp4" there; the send-video choice
 * lives in preferences. Each method that touches files catches its own exceptions, logs them, and
 * returns null or false instead of throwing.
 */
package com.syvinor.shake.internal;

import android.content.Context;

import com.syvinor.shake.internal.domain.models.ShakeReport;

import java.io.File;

public class ReportFileStore {

    private final Context context;
    private final ReportStorage reportSerializer;

    public ReportFileStore(Context context, ReportStorage reportSerializer) {
        this.context = context;
        this.reportSerializer = reportSerializer;
    }

    public void saveReport(ShakeReport crash) {
        try {
            reportSerializer.save(crash, getCrashDir());
        } catch (Exception e) {
            Logger.debug("Failed to set crash report.");
        }
    }

    public ShakeReport loadReport() {
        ShakeReport crash = null;
        try {
            // Loads and then deletes, so a stored report is handed out once. If loading throws,
            // the file stays and null is returned.
            crash = reportSerializer.load(getReportFile());
            deleteReport();
        } catch (Exception e) {
            Logger.debug("Failed to set crash report.");
        }
        return crash;
    }

    public File getReportFile() {
        File file = null;
        try {
            file = new File(getCrashDir(), "report.object");
        } catch (Exception e) {
            Logger.debug("Failed to get crash file.", e);
        }
        return file;
    }

    public void deleteReport() {
        try {
            File file = getReportFile();
            // The result of delete is ignored, so a file that cannot be removed is not reported.
            if (file.exists()) file.delete();
        } catch (Exception e) {
            Logger.debug("Failed to delete crash file", e);
        }
    }

    public File getRecordingFile() {
        File file = null;
        try {
            file = new File(getCrashDir(), "video.mp4");
        } catch (Exception e) {
            Logger.debug("Failed to get recording file.", e);
        }
        return file;
    }

    public boolean hasReport() {
        boolean hasCrash = false;
        try {
            // Returns false both when the file is absent and when the check itself fails.
            hasCrash = getReportFile().exists();
        } catch (Exception e) {
            Logger.debug("Failed to check crash presence.", e);
        }
        return hasCrash;
    }

    public File getCrashDir() {
        File root = null;
        try {
            // getDir returns the directory and creates it if needed. This method returns null only
            // when that call throws.
            root = context.getDir("crash", Context.MODE_PRIVATE);
            root.mkdirs();
        } catch (Exception e) {
            Logger.debug("Failed to get crash dir.", e);
        }
        return root;
    }

    public void setSendVideo(boolean sendVideo) {
        PreferenceStore.putBoolean(context, "sendVideo", sendVideo);
    }

    public boolean isSendVideo() {
        return PreferenceStore.getBoolean(context, "sendVideo");
    }
}
