/*
 * Holds one report as mutable properties, for JSON through Gson and for passing as a Java
 * Serializable. Each constructor property carries @Expose and a SerializedName that sets its
 * snake_case key. The properties in the class body have no @Expose, so a Gson built to skip
 * unmarked fields leaves them out, while Java serialization keeps them. isCrashReport reads only
 * reportType.
 */
package com.syvinor.shake.internal.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvinor.shake.internal.data.crash.CrashThread
import com.syvinor.shake.report.ReportType
import com.syvinor.shake.report.ShakeFile
import java.io.Serializable

/**
 * Only these constructor properties take part in the generated equals, hashCode, toString and
 * copy, so two reports that differ only in their local files, screenshot or video compare equal.
 * Defaults let a report be built empty and filled in later; with no arguments, reportType is null
 * and isCrashReport returns false.
 */
internal data class ShakeReport(
    @Expose @SerializedName("report_type") var reportType: String? = null,
    @Expose @SerializedName("user_reported") var userReported: Boolean = false,
    @Expose @SerializedName("app_user_id") var userId: String? = null,
    @Expose @SerializedName("files") var remoteFiles: List<RemoteShakeFile> = ArrayList(),
    @Expose @SerializedName("permissions") var permissions: List<Permission> = ArrayList(),
    @Expose @SerializedName("device") var device: String? = null,
    @Expose @SerializedName("os_version") var osVersion: String? = null,
    @Expose @SerializedName("os") var os: String? = null,
    @Expose @SerializedName("platform") var platform: String? = null,
    @Expose @SerializedName("timezone") var timezone: String? = null,
    @Expose @SerializedName("locale") var locale: String? = null,
    @Expose @SerializedName("app_version") var appVersion: String? = null,
    @Expose @SerializedName("build_version") var buildVersion: String? = null,
    @Expose @SerializedName("current_view") var currentView: String = "",
    @Expose @SerializedName("metadata_") var metadata: Map<String, String>? = null,
    @Expose @SerializedName("battery_status") var batteryStatus: Int = 0,
    @Expose @SerializedName("battery_level") var batteryLevel: Float = 0f,
    @Expose @SerializedName("low_power_mode") var isLowPowerModeEnabled: Boolean = false,
    @Expose @SerializedName("available_memory") var availableMemory: Long = 0,
    @Expose @SerializedName("used_memory") var usedMemory: Double = 0.0,
    @Expose @SerializedName("used_application_memory") var usedAppMemory: Double = 0.0,
    @Expose @SerializedName("available_disk_space") var availableDiskSpace: Long = 0,
    @Expose @SerializedName("used_disk_space") var usedDiskSpace: Long = 0,
    @Expose @SerializedName("device_orientation") var orientation: Int = 0,
    @Expose @SerializedName("screen_density") var density: Int = 0,
    @Expose @SerializedName("screen_width") var screenWidth: String? = null,
    @Expose @SerializedName("screen_height") var screenHeight: String? = null,
    @Expose @SerializedName("network_name") var networkName: String = "",
    @Expose @SerializedName("network_type") var networkType: String = "",

    @Expose @SerializedName("authentication") var authentication: Int = 0,
    @Expose @SerializedName("title") var title: String? = null,

    @Expose @SerializedName("screenshot_url") var remoteScreenshot: String? = null,

    @Expose @SerializedName("issue_reported_time") var issueReportedTime: String? = null,
    @Expose @SerializedName("tester_email") var testerEmail: String? = null,
    @Expose @SerializedName("sdk_version") var shakeAppVersion: String? = null,

    @Expose @SerializedName("blackbox") var blackBox: BlackBox? = null,
    @Expose @SerializedName("log") var activityHistory: ActivityHistory? = null,

    @Expose @SerializedName("video_url") var remoteVideo: String? = null,

    @Expose @SerializedName("tags") var tags: ArrayList<String> = ArrayList(),
    @Expose @SerializedName("feedback_type") var feedbackType: String? = null,

    @Expose @SerializedName("threads") var threads: List<CrashThread>? = null,
    @Expose @SerializedName("cluster_id") var clusterId: String? = null,
) : Serializable {
    // Files stored on local disk
    var localFiles: MutableList<ShakeFile> = ArrayList()
    // Being outside the constructor, this is not carried over by copy(); a copied report starts
    // with null here and an empty localFiles list.
    var localScreenshot: String? = null
    // Kept apart from remoteVideo, which is the field written under the "video_url" key.
    var localVideo: String? = null

    // Returns true only when reportType equals the toString() of ReportType.FATAL or NON_FATAL. A
    // null reportType or any other string, such as one differing only in letter case, returns
    // false.
    fun isCrashReport(): Boolean {
        return reportType == ReportType.FATAL.toString() || reportType == ReportType.NON_FATAL.toString()
    }
}
