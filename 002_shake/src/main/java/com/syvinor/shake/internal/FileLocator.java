package com.syvinor.shake.internal;

import android.content.Context;

import java.io.File;

/**
 * The SDK's own log file: SdkLogFileWriter writes it and CrashReportCreator copies it into the
 * SDK crash archive.
 */
public abstract class FileLocator {

    public static File getLogFile(Context context) {
        return new File(context.getFilesDir(), "shake_logs.txt");
    }

    /**
     * Same file as getLogFile, inside the app's private files directory.
     */
    public static File locate(Context context) {
        return getLogFile(context);
    }
}
