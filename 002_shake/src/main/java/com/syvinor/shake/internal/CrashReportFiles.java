/*
 * Locates the crashes folder in the app's internal files directory and names each archive
 * Android-errorName-first three API key characters-timestamp-SDK-version.zip.
 */
package com.syvinor.shake.internal;

import android.content.Context;

import java.io.File;

public abstract class CrashReportFiles {

    public static File getCrashDir(Context context) {
        File crashDir = new File(context.getFilesDir(), "crashes");
        // The result is ignored because the folder may already exist.
        crashDir.mkdir();
        return crashDir;
    }

    public static File getCrashReportFile(Context context, String errorName) {
        return new File(getCrashDir(context), buildArchiveName(errorName));
    }

    private static String buildArchiveName(String errorName) {
        return "Android"
                + "-"
                + errorName
                + "-"
                + SdkState.getApiKey().substring(0, 3)
                + "-"
                + DateUtils.currentTimestamp()
                + "-SDK-"
                + "17.2.2"
                + ".zip";
    }
}
