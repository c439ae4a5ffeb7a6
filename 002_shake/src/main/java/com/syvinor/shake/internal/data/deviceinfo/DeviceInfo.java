/*
 * Reads device, app, memory, storage, display, network, battery and lock state from Android system
 * services and returns each as a plain value. The constructor looks up the services once and keeps
 * them in final fields. Most getters query those services on every call, so each result reflects
 * the moment of the call. Sizes come back in whole megabytes after division by 1048576. When data
 * is missing, some getters fall back to fixed values such as "0", "1.0.0", "" or offline.
 */
package com.syvinor.shake.internal.data.deviceinfo;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.syvinor.shake.internal.data.Permission;
import com.syvinor.shake.internal.LocaleUtils;
import com.syvinor.shake.internal.Logger;
import com.syvinor.shake.internal.PermissionUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {

    /**
     * getSSID turns this value into an empty string when the platform reports it in place of a
     * network name.
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private final ActivityManager activityManager;

    private final PackageManager packageManager;

    private final Context context;

    private final WindowManager windowManager;

    private final WifiManager wifiManager;

    private final ConnectivityManager connectivityManager;

    private final PowerManager powerManager;

    /**
     * The window and Wi-Fi managers come from the application context, the rest from the given
     * context; only getAvailableMemory guards against a null service.
     */
    public DeviceInfo(Context context) {
        this.context = context;
        activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = context.getPackageManager();
        windowManager =
                (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        powerManager =
                (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * getIdentifier returns 0 when the framework has no config_showNavigationBar resource, and
     * that case counts as no navigation bar.
     */
    private boolean hasNavBar() {
        int id = context.getResources()
                .getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && context.getResources().getBoolean(id);
    }

    /**
     * getMetrics covers the usable area and getRealMetrics the full panel, so their difference is
     * taken as the bar height, e.g. 2400 minus 2274 gives 126; it is never negative.
     */
    private int getNavigationBarHeight(WindowManager windowManager) {
        DisplayMetrics usableMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(usableMetrics);
        int usableHeight = usableMetrics.heightPixels;

        DisplayMetrics realMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
        int realHeight = realMetrics.heightPixels;

        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    public String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getOS() {
        return "Android";
    }

    public String getPlatform() {
        return "Android";
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns versionCode as a decimal string, or "0" if the package lookup fails.
     */
    public String getBuildVersion() {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("Failed retrieving build version", e);
            return "0";
        }
    }

    public String getLocale() {
        return LocaleUtils.INSTANCE.languageTag(Locale.getDefault());
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * A lookup failure leaves version empty, so both that case and a null or blank versionName end
     * up reporting "1.0.0".
     */
    public String getAppVersion() {
        String version = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (version == null || version.trim().equals("")) {
            version = "1.0.0";
        }

        return version;
    }

    public String getSSID() {
        String ssid = wifiManager.getConnectionInfo().getSSID();
        if (UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // Removes the quotes around named networks, so "\"Home\"" becomes Home.
        return ssid.replace("\"", "");
    }

    public float getBatteryLevel() {
        int level = 0;
        int scale = 1;

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without subscribing to updates.
        Intent batteryStatus = context.registerReceiver(null, intentFilter);
        if (batteryStatus != null) {
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        // Fraction from 0 to 1, e.g. level 45 with scale 100 gives 0.45; with no intent the
        // result is 0 of 1 rather than NaN.
        return (float) level / (float) scale;
    }

    /**
     * Returns 0 when no battery intent is available, and 1 when the intent has no status extra.
     */
    public int getBatteryStatus() {

        int status = 0;

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, intentFilter);

        if (batteryStatus != null) {
            status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 1);
        }

        return status;
    }

    /**
     * Reports totalMem converted to megabytes; if activityManager is null, the MemoryInfo fields
     * keep their default of 0.
     */
    public long getAvailableMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }

        // convert from Bytes to MegaBytes
        return (memoryInfo.totalMem / 1048576L);
    }

    /// Returns memory used by operating system
    public double getUsedMemory() {
        // availMem is divided as a long before it is widened, so the result is a whole number,
        // e.g. 3800 total and 1200 free give 2600.0.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // convert from Bytes to MegaBytes
        double freeMemory = (memoryInfo.availMem / 1048576L);
        long totalMemory = (memoryInfo.totalMem / 1048576L);

        return totalMemory - freeMemory;
    }

    /**
     * Only this process's pid is queried, so the array holds one entry. Its private dirty and
     * clean kilobytes are added together, then integer-divided into megabytes, e.g. 150000 KB
     * gives 146.
     */
    public long getAppUsedMemory() {
        Debug.MemoryInfo[] memInfoArray = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        int totalPrivateDirty = 0;

        for (final Debug.MemoryInfo memoryInfo : memInfoArray) {
            totalPrivateDirty = memoryInfo.getTotalPrivateDirty() + memoryInfo.getTotalPrivateClean();
        }

        return totalPrivateDirty / 1024;
    }

    /**
     * Total size of the external storage volume, computed in long as block count times block size,
     * then converted to megabytes.
     */
    public long getAvailableDiskSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return (stat.getBlockCountLong() * stat.getBlockSizeLong()) / 1048576L;
    }

    public long getFreeDiskSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return (stat.getAvailableBlocksLong() * stat.getBlockSizeLong()) / 1048576L;
    }

    /**
     * Total minus available, both already truncated to megabytes, from two separate StatFs reads.
     */
    public long getUsedDiskSpace() {
        return getAvailableDiskSpace() - getFreeDiskSpace();
    }

    /**
     * Returns a Surface rotation constant from 0 to 3, not an Orientation value.
     */
    public int getOrientation() {
        return windowManager.getDefaultDisplay().getRotation();
    }

    public int getDensity() {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public String getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        return String.valueOf(displayMetrics.widthPixels);
    }

    /**
     * Adds the navigation bar height to the usable height when the framework reports a bar,
     * approximating the full panel height.
     */
    public String getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;

        if (hasNavBar()) {
            screenHeight += getNavigationBarHeight(windowManager);
        }

        return String.valueOf(screenHeight);
    }

    /**
     * Wi-Fi maps to "wifi". Mobile networks return the numeric subtype as a string, e.g. "13",
     * rather than a CellularNetworkType value. No active network, or any other transport, maps to
     * "offline".
     */
    public String getNetworkType() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork == null) {
            return NetworkType.OFFLINE.getValue();
        }

        int type = activeNetwork.getType();
        int subType = activeNetwork.getSubtype();

        if (type == ConnectivityManager.TYPE_MOBILE) {
            return String.valueOf(subType);
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI.getValue();
        }

        return NetworkType.OFFLINE.getValue();
    }

    /**
     * Returns 1 when the keyguard is secured, and 0 otherwise, including when the service is
     * unavailable.
     */
    public int getAuthentication() {
        KeyguardManager keyguardManager =
                (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
            return 1;
        }
        return 0;
    }

    public ArrayList<Permission> getPermissions() {
        return PermissionUtils.getRequestedPermissions(context);
    }

    public boolean isPowerSaveModeEnabled() {
        return powerManager.isPowerSaveMode();
    }

    public String getPackageName() {
        return context.getPackageName();
    }

}
