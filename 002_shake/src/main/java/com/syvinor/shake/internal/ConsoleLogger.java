package com.syvinor.shake.internal;

import com.syvinor.shake.ShakeGlobalReportConfiguration;
import com.syvinor.shake.internal.domain.models.ConsoleLogEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies the app's own logcat lines into the activity history, from start() until stop(). Each
 * line is kept as "L/Tag: message", L being the level letter.
 */
public class ConsoleLogger {

    private final ShakeDao database;
    /**
     * Non-null only while a logcat process runs; read and written under this object's lock.
     */
    private Process process;

    public ConsoleLogger(ShakeDao database) {
        this.database = database;
    }

    /**
     * Called when console logs or activity history is switched, so it reads only while both are
     * on. Lines written before the call are not taken.
     */
    public synchronized void start() {
        ShakeGlobalReportConfiguration configuration = SdkState.getGlobalReportConfiguration();
        if (!configuration.isConsoleLogsEnabled() || !configuration.isEnableActivityHistory()) {
            stop();
            return;
        }
        // Already reading, so a second start must not spawn a second logcat.
        if (process != null) return;

        // This matches the time form logcat's -T accepts, so only lines logged after this moment
        // are read.
        String since = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try {
            process = Runtime.getRuntime().exec(new String[]{
                    "logcat", "-v", "tag", "--pid=" + android.os.Process.myPid(), "-T", since});
        } catch (IOException e) {
            Logger.debug("Failed to read console logs", e);
            return;
        }
        // The thread keeps its own reference, because stop() clears the field while reading may
        // still go on.
        final Process reading = process;
        new Thread(() -> read(reading), "ShakeConsoleLogger").start();
    }

    private void read(Process reading) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(reading.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // logcat's "--------- beginning of main" lines are not log lines.
                if (line.startsWith("-----")) continue;

                ConsoleLogEvent event = new ConsoleLogEvent();
                event.setMessage(line);
                // The timestamp is when the line was read, not the time logcat recorded.
                event.setTimestamp(DateUtils.currentTimestamp());
                database.insertActivityEvent(event);
            }
        } catch (IOException ignored) {
            // stop() ends the process, which closes the stream.
        }
    }

    public synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
