/*
 * Installs, on construction, a default uncaught-exception handler that logs every crash. When the
 * stack trace or cause chain points into the SDK package, it also has CrashReportCreator write a
 * zip archive before handing the crash on to the previously installed handler. uploadStoredCrashes
 * starts one CrashUploadTask for each stored archive.
 */
package com.syvinor.shake.internal;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrashHandler {
    private final Context context;
    private final CrashReportCreator crashReportWriter;

    public CrashHandler(Context context, CrashReportCreator crashReportWriter) {
        this.context = context;
        this.crashReportWriter = crashReportWriter;

        installHandler();
    }

    private void installHandler() {
        // Save original exception handler
        Thread.UncaughtExceptionHandler previousHandler =
                Thread.getDefaultUncaughtExceptionHandler();

        // Set a custom exception handler
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable e) {
                        // Wrapped so that a failure while logging or writing the report cannot
                        // skip the delegation below.
                        try {
                            Logger.recordError("Crash", e);

                            if (isSdkCrash(e)) {
                                crashReportWriter.createCrashReport("Crash");
                            }
                        } catch (Exception ignored) {

                        }

                        if (previousHandler != null) {
                            previousHandler.uncaughtException(thread, e);
                        }
                    }
                });
    }

    /**
     * The first frame in the SDK package decides the result, and the cause is consulted only when
     * no frame matches. Example: [app.Main.run, com.syvinor.shake.A.dispatchTouchEvent] finds the
     * SDK frame at index 1 with an ignored method name, so the result is false. The same frame at
     * index 0, the throw site, would give true. A null cause ends the recursion with false.
     */
    private boolean isSdkCrash(Throwable e) {
        if (e == null) return false;

        // check if error happened in Shake SDK
        String sdkPrefix = "com.syvinor.shake";

        List<String> ignoredMethods = new ArrayList<String>(Arrays.asList("intercept", "dispatchTouchEvent", "uncaughtException"));

        StackTraceElement[] stackTraceElements = e.getStackTrace();

        for (int i = 0; i < stackTraceElements.length; ++i) {
            StackTraceElement element = stackTraceElements[i];
            if (element.getClassName().startsWith(sdkPrefix)) {
                return !ignoredMethods.contains(element.getMethodName()) || i == 0;
            }
        }

        // check if error was caused by SDK
        Throwable cause = e.getCause();
        return isSdkCrash(cause);
    }

    public void uploadStoredCrashes() {
        File crashDir = CrashReportFiles.getCrashDir(context);
        File[] crashFiles = crashDir.listFiles();
        if (crashFiles != null) {
            for (File crashFile : crashFiles) {
                new CrashUploadTask(crashFile).execute();
            }
        }
    }
}
