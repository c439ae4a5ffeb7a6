/*
 * Collects device, app, network, battery, memory, storage and display facts, each read fresh from
 * the platform when its getter is called, with nothing cached between calls. System-service
 * handles are looked up once at construction and shared by the getters. Some getters build on
 * others: used disk space subtracts free from total, and screen height on older releases adds the
 * navigation bar gap found by two private helpers. Memory and disk figures come back in whole MiB,
 * and display and network values come back as strings. No call order is required.
 */
package com.syvinor.shake.internal.domain.models.deviceinfo

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.nfc.NfcManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import android.util.DisplayMetrics
import android.view.WindowManager

import com.syvinor.shake.internal.Logger
import com.syvinor.shake.internal.LocaleUtils
import com.syvinor.shake.internal.PermissionUtils
import com.syvinor.shake.internal.domain.models.Permission

import java.util.Locale
import java.util.TimeZone

internal class DeviceInfo(private val context: Context) {

    /**
     * Shared by the three memory getters; getTotalMemory and getAppUsedMemory reach it through
     * safe calls.
     */
    private val activityManager: ActivityManager? =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    private val packageManager: PackageManager =
        context.packageManager
    /**
     * Shared by getOrientation, getScreenWidth and getScreenHeight.
     */
    private val windowManager =
        context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val wifiManager = context.applicationContext
        .getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val powerManager =
        context.getSystemService(Context.POWER_SERVICE) as PowerManager

    @SuppressLint("DiscouragedApi")
    private fun hasNavBar(): Boolean {
        // getIdentifier returns 0 when the framework has no such resource, so the id > 0 check
        // keeps getBoolean from being called with an id that does not exist.
        val id =
            context.resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return id > 0 && context.resources.getBoolean(id)
    }

    @Suppress("DEPRECATION")
    private fun getNavigationBarHeight(windowManager: WindowManager): Int {
        // getMetrics leaves out the system bars while getRealMetrics covers the whole display, so
        // their height difference is the bar height. For example, a real height of 2400 and a
        // usable height of 2280 give 120; a usable height equal to or above the real one gives 0.
        val usableMetrics = DisplayMetrics()
        val realMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(usableMetrics)
        val usableHeight = usableMetrics.heightPixels
        windowManager.defaultDisplay.getRealMetrics(realMetrics)
        val realHeight = realMetrics.heightPixels
        return if (realHeight > usableHeight) {
            realHeight - usableHeight
        } else 0
    }

    fun getDevice(): String {
        return Build.MANUFACTURER + " " + Build.MODEL
    }

    fun getOS(): String {
        return "Android"
    }

    fun getPlatform(): String {
        return "Android"
    }

    fun getOSVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getBuildVersion(): String {
        try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // From Android P, longVersionCode holds the full 64-bit code; older releases only
            // expose the int versionCode. Any lookup failure falls through and returns "0".
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode.toString() else packageInfo.versionCode.toString()
        } catch (e: Exception) {
            Logger.debug("Failed retrieving build version", e)
        }

        return "0"
    }

    fun getLocale(): String {
        val locale = Locale.getDefault()
        return LocaleUtils.languageTag(locale)
    }

    fun getTimeZone(): String {
        return TimeZone.getDefault().id
    }

    fun getAppVersion(): String {
        var version = ""
        try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            version = packageInfo.versionName ?: ""
        } catch (e: Exception) {
            // use default
        }
        // The trim predicate drops every character at or below a space, so a null, empty or
        // whitespace-only versionName is replaced with "1.0.0".
        if (version.trim { it <= ' ' }.isEmpty()) {
            version = "1.0.0"
        }

        return version
    }

    fun getSSID(): String {
        // From Q the SSID comes from the active network's transport info, and a non-Wi-Fi or
        // missing network yields an empty string. Older releases read the Wi-Fi manager's
        // connection info directly.
        val ssid =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val network = connectivityManager.activeNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    val wifiInfo = capabilities.transportInfo as? WifiInfo
                    wifiInfo?.ssid ?: ""
                } else {
                    ""
                }
            } else {
                @Suppress("DEPRECATION")
                wifiManager.connectionInfo.ssid
            }

        // The platform reports "<unknown ssid>" when the name cannot be read, and that becomes an
        // empty string. Otherwise the surrounding quotes are stripped, so "\"Office\"" becomes
        // Office.
        return if (UNKNOWN_SSID == ssid) "" else ssid.replace("\"", "")
    }

    fun getBatteryLevel(): Float {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver only returns the current sticky battery intent without
        // subscribing, so nothing needs unregistering. It returns null when no such broadcast
        // exists.
        val batteryStatus: Intent? = context.registerReceiver(null, filter)

        val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: 0
        val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: 1

        // When no battery broadcast is sticky, the level falls back to 0 of a scale of 1, so the
        // result is 0 rather than NaN, which no report could carry (JSON has no NaN). For example,
        // level 45 and scale 100 give 0.45, a fraction rather than a percent.
        return level / scale.toFloat()
    }

    fun getBatteryStatus(): Int {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val batteryStatus: Intent? = context.registerReceiver(null, filter)

        // A missing extra falls back to the platform's unknown status, but a missing intent yields
        // 0.
        return batteryStatus?.getIntExtra(
            BatteryManager.EXTRA_STATUS,
            BatteryManager.BATTERY_STATUS_UNKNOWN
        ) ?: 0
    }

    fun getNfcStatus(): Int {
        val nfcManager = context.getSystemService(Context.NFC_SERVICE) as NfcManager
        // A device without an NFC adapter reports not supported. Otherwise the adapter's enabled
        // flag selects enabled (1) or disabled (2).
        val adapter = nfcManager.defaultAdapter ?: return NFC_STATUS_NOT_SUPPORTED
        if (adapter.isEnabled) {
            return NFC_STATUS_ENABLED
        } else if (!adapter.isEnabled) {
            return NFC_STATUS_DISABLED
        }
        return NFC_STATUS_NOT_SUPPORTED
    }

    fun getFontScale(): Float {
        val configuration = context.resources.configuration
        return configuration.fontScale
    }

    fun getTotalMemory(): Long {
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager?.getMemoryInfo(memoryInfo)
        // Total RAM, converted from bytes to MiB; with no ActivityManager
        // the MemoryInfo stays at 0.
        return (memoryInfo.totalMem / Math.pow(1024.0, 2.0)).toLong()
    }

    fun getUsedMemory(): Double {
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager!!.getMemoryInfo(memoryInfo)
        // Each figure is truncated to whole MiB before subtracting. For example, 3900.7 MiB total
        // and 1200.9 MiB available give 3900 − 1200 = 2700.0.
        val freeMem =
            (memoryInfo.availMem / Math.pow(1024.0, 2.0)).toLong()
        return (memoryInfo.totalMem / Math.pow(1024.0, 2.0)).toLong() - freeMem.toDouble()
    }

    fun getAppUsedMemory(): Long {
        // Only this process's pid is queried. usedMem keeps the last entry's private dirty plus
        // clean pages, counted in KiB.
        val memoryInfo = activityManager?.getProcessMemoryInfo(intArrayOf(android.os.Process.myPid()))
        var usedMem = 0
        if (memoryInfo != null) {
            for (item in memoryInfo) {
                usedMem = item.totalPrivateDirty + item.totalPrivateClean
            }
        }
        // Integer division turns KiB into whole MiB, so 52300 KiB gives 51.
        return (usedMem / 1024).toLong()
    }

    fun getTotalDiskSpace(): Long {
        val path = Environment.getExternalStorageDirectory().absolutePath
        val stat = StatFs(path)
        // Block count times block size gives bytes, and integer division by 1048576 gives whole
        // MiB. For example, 15,000,000 blocks of 4096 bytes give 58593.
        return stat.blockCountLong * stat.blockSizeLong / Math.pow(1024.0, 2.0).toLong()
    }

    fun getFreeDiskSpace(): Long {
        val path = Environment.getExternalStorageDirectory().absolutePath
        val stat = StatFs(path)
        return stat.availableBlocksLong * stat.blockSizeLong / Math.pow(1024.0, 2.0).toLong()
    }

    /**
     * Both calls read the volume separately, so the difference reflects two snapshots taken one
     * after the other.
     */
    fun getUsedDiskSpace(): Long {
        return getTotalDiskSpace() - getFreeDiskSpace()
    }

    fun getOrientation(): Int {
        // Returns the display rotation constant (0 to 3) rather than a portrait or landscape flag.
        return windowManager.defaultDisplay.rotation
    }

    fun getDensity(): Int {
        return context.resources.displayMetrics.densityDpi
    }

    fun getScreenWidth(): String {
        // From R the current window bounds are used. Older releases fall back to the deprecated
        // display metrics.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = windowManager.currentWindowMetrics.bounds
            bounds.width().toString()
        } else {
            @Suppress("DEPRECATION")
            val metrics = DisplayMetrics().also {
                windowManager.defaultDisplay.getMetrics(it)
            }
            metrics.widthPixels.toString()
        }
    }

    fun getScreenHeight(): String {
        // From R the window bounds already span the full window. On older releases getMetrics
        // leaves out the navigation bar, so its height is added back when the framework says a bar
        // is shown.
        val screenHeight: Int? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = windowManager.currentWindowMetrics.bounds
            bounds.height()
        } else {
            @Suppress("DEPRECATION")
            val metrics = DisplayMetrics().also {
                windowManager.defaultDisplay.getMetrics(it)
            }
            if (hasNavBar()) metrics.heightPixels + getNavigationBarHeight(windowManager) else metrics.heightPixels
        }
        return screenHeight.toString()
    }

    @Suppress("DEPRECATION")
    fun getNetworkType(): String {
        // From M the active network's capabilities decide the type, and Wi-Fi is checked before
        // cellular. A missing network or missing capabilities counts as offline.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork ?: return NetworkType.OFFLINE.value
            val capabilities =
                connectivityManager.getNetworkCapabilities(network) ?: return NetworkType.OFFLINE.value
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI.value
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> return "0"
                else -> NetworkType.OFFLINE.value
            }
        } else {
            val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            if (networkInfo == null) {
                NetworkType.OFFLINE.value
            } else {
                // On older releases a mobile connection reports its radio subtype number as a
                // string instead of a named type.
                when (networkInfo.type) {
                    ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI.value
                    ConnectivityManager.TYPE_MOBILE -> networkInfo.subtype.toString()
                    else -> NetworkType.OFFLINE.value
                }
            }
        }
    }

    fun getAuthentication(): Int {
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // Returns 1 when the lock screen is secured by a PIN, pattern, password or locked SIM, and
        // 0 otherwise.
        return if (keyguardManager.isKeyguardSecure)
            1 else 0
    }

    fun getPermissions(): ArrayList<Permission> {
        return PermissionUtils.getRequestedPermissions(context)
    }

    fun isPowerSaveModeEnabled(): Boolean {
        return powerManager.isPowerSaveMode
    }

    fun getPackageName(): String {
        return context.packageName
    }

    companion object {
        /**
         * The placeholder text the platform gives when an SSID cannot be read; getSSID turns it
         * into an empty string.
         */
        private const val UNKNOWN_SSID: String = "<unknown ssid>"
        private const val NFC_STATUS_NOT_SUPPORTED: Int = 0
        private const val NFC_STATUS_ENABLED: Int = 1
        private const val NFC_STATUS_DISABLED: Int = 2
    }

}
