/*
 * Builds one zip crash archive from two scratch files in the app cache directory: info.txt holds a
 * plain-text summary of DeviceInfo, and logs.txt is copied from the SDK log file.
 * createCrashReport writes both, zips them into the path chosen by CrashReportFiles and returns
 * that file, or null if any step threw.
 */
package com.syvinor.shake.internal;

import android.content.Context;

import com.syvinor.shake.internal.domain.models.Permission;
import com.syvinor.shake.internal.domain.models.deviceinfo.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class CrashReportCreator {
    private final Context context;
    private final DeviceInfo deviceInfo;

    public CrashReportCreator(Context context, DeviceInfo deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Errors are swallowed here, so createCrashReport carries on to the log copy and zip steps
     * even if this write fails.
     */
    private void writeDeviceInfo(File file) {
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.append(buildDeviceInfo());
            // Closing the writer first pushes its buffered characters into the file stream.
            osw.close();
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            // ignored
        }
    }

    private void copyLogs(File destination) {
        File buffer = FileLocator.getLogFile(context);
        FileUtils.copyFile(buffer, destination, false);
    }

    /**
     * Produces a DEVICE INFO header and then one "Label: value" line per field, with memory and
     * disk figures suffixed by MB. A Permissions: header follows, with one "name state" line for
     * each permission; an empty permission list leaves just that header.
     */
    private StringBuilder buildDeviceInfo() {
        StringBuilder deviceInfoText = new StringBuilder();

        deviceInfoText.append("DEVICE INFO").append("\n")
                .append("Application ID: ").append(deviceInfo.getPackageName()).append("\n")
                .append("Device: ").append(deviceInfo.getDevice()).append("\n")
                .append("Locale: ").append(deviceInfo.getLocale()).append("\n")
                .append("Network type: ").append(deviceInfo.getNetworkType()).append("\n")
                .append("Os Version: ").append(deviceInfo.getOSVersion()).append("\n")
                .append("Screen Width: ").append(deviceInfo.getScreenWidth()).append("\n")
                .append("Screen Height: ").append(deviceInfo.getScreenHeight()).append("\n")
                .append("Available Memory: ").append(deviceInfo.getTotalMemory()).append("MB")
                .append("\n").append("Used Memory: ").append(deviceInfo.getUsedMemory())
                .append("MB").append("\n").append("Available Disk Space: ")
                .append(deviceInfo.getTotalDiskSpace()).append("MB").append("\n")
                .append("Used Disk Space: ").append(deviceInfo.getUsedDiskSpace()).append("MB")
                .append("\n").append("Used App Memory: ").append(deviceInfo.getAppUsedMemory())
                .append("MB").append("\n").append("Permissions: ").append("\n");

        for (Permission perm : deviceInfo.getPermissions()) {
            deviceInfoText.append(perm.getName()).append(" ").append(perm.getState()).append("\n");
        }

        return deviceInfoText;
    }

    public File createCrashReport(String errorName) {
        try {
            File crashReportFile = CrashReportFiles.getCrashReportFile(context, errorName);

            // These names are fixed, so each report overwrites the previous scratch files.
            File logs = new File(context.getCacheDir(), "logs.txt");
            File deviceInfo = new File(context.getCacheDir(), "info.txt");

            writeDeviceInfo(deviceInfo);
            copyLogs(logs);

            String[] arr = {deviceInfo.getAbsolutePath(), logs.getAbsolutePath()};
            ZipUtil.zipFiles(arr, crashReportFile.getAbsolutePath());

            return crashReportFile;
        } catch (Exception e) {
            // The exception is only logged; the caller gets null and must cope with a missing
            // archive.
            Logger.debug("Could not create internal crash report");
        }
        return null;
    }
}
