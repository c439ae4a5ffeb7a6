/*
 * Turns a crash into a CrashData snapshot of threads, exceptions and stack frames.
 * collectCrashData puts the calling thread first, marked as blamed, with one CrashException per
 * link of the throwable's cause chain. It then appends one entry for every thread from
 * Thread.getAllStackTraces, each carrying a single placeholder exception that holds only its
 * frames. Both paths turn stack arrays into frames through buildFrames, and isAppClass uses the
 * stored Context to flag frames that belong to the app.
 */
package com.syvinor.shake.internal;

import android.content.Context;

import com.syvinor.shake.internal.domain.models.crash.CrashData;
import com.syvinor.shake.internal.domain.models.crash.CrashException;
import com.syvinor.shake.internal.domain.models.crash.CrashFrame;
import com.syvinor.shake.internal.domain.models.crash.CrashThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CrashCollector {

    /**
     * Supplies the package names that isAppClass compares class names against.
     */
    private final Context context;

    public CrashCollector(Context context) {
        this.context = context;
    }

    /**
     * Every thread here gets index 0, blamed false and an empty message and type, since only its
     * stack trace, not a throwable, is known.
     */
    private List<CrashThread> buildThreads(Map<Thread, StackTraceElement[]> stackTraces) {
        List<CrashThread> crashThreads = new ArrayList<>();

        for (Map.Entry<Thread, StackTraceElement[]> entry : stackTraces.entrySet()) {
            List<CrashFrame> frames = buildFrames(entry.getValue());

            CrashException exception = new CrashException();
            exception.setIndex(0);
            exception.setBlamed(false);
            exception.setMessage("");
            exception.setType("");
            exception.setFrames(frames);

            List<CrashException> exceptions = new ArrayList<>();
            exceptions.add(exception);

            CrashThread crashThread = new CrashThread();
            crashThread.setName(entry.getKey().getName());
            crashThread.setBlamed(false);
            crashThread.setExceptions(exceptions);

            crashThreads.add(crashThread);
        }
        return crashThreads;
    }

    /**
     * The do-while reads cause before testing it, so cause must not be null. Index 0 is the thrown
     * throwable itself and each getCause link gets the next index; for example an exception
     * wrapping an IOException yields two entries, 0 and 1.
     */
    private CrashThread buildThread(Thread thread, Throwable cause) {
        List<CrashException> exceptions = new ArrayList<>();
        int index = 0;

        do {
            List<CrashFrame> frames = buildFrames(cause.getStackTrace());

            CrashException exception = new CrashException();
            exception.setIndex(index++);
            exception.setBlamed(false);
            exception.setMessage(cause.getMessage());
            exception.setType(cause.getClass().getName());
            exception.setFrames(frames);

            exceptions.add(exception);
        }
        while ((cause = cause.getCause()) != null);

        CrashThread crashThread = new CrashThread();
        crashThread.setName(thread.getName());
        crashThread.setBlamed(true);
        crashThread.setExceptions(exceptions);

        return crashThread;
    }

    private List<CrashFrame> buildFrames(StackTraceElement[] stackTraceElements) {
        List<CrashFrame> frames = new ArrayList<>();

        for (int i = 0; i < stackTraceElements.length; i++) {
            StackTraceElement stackTraceElement = stackTraceElements[i];

            CrashFrame frame = new CrashFrame();
            // Index follows array order, so frame 0 is the innermost call. The line is stored as
            // text and keeps negative values as they are, such as -2 for a native method.
            frame.setIndex(i);
            frame.setApplication(isAppClass(stackTraceElement.getClassName()));
            frame.setBlamed(false);
            frame.setFile(stackTraceElement.getFileName());
            frame.setMethod(stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName());
            frame.setLine(String.valueOf(stackTraceElement.getLineNumber()));

            frames.add(frame);
        }
        return frames;
    }

    /**
     * A class counts as app code when its name starts with the package of the context's own class
     * or with the app's package name; when that class has no Package object the result is false,
     * whatever the name.
     */
    private boolean isAppClass(String className) {
        String appPackageName = context.getPackageName();

        Package contextPackage = context.getClass().getPackage();
        if (contextPackage != null) {
            return className.startsWith(contextPackage.getName()) || className.startsWith(appPackageName);
        }
        return false;
    }

    public CrashData collectCrashData(Throwable exception) {
        ArrayList<CrashThread> threads = new ArrayList<>();

        // active thread
        threads.add(buildThread(Thread.currentThread(), exception));

        // other alive threads
        Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
        threads.addAll(buildThreads(stackTraces));

        return new CrashData(threads);
    }
}
