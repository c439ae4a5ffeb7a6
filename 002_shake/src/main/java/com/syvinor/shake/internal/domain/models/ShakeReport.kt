/*
 * Holds one report as a mutable, Java-serializable record: the constructor properties map through
 * Gson annotations to the JSON keys of the payload, while the properties declared in the body hold
 * device-side data such as local file paths and a stack trace. Callers fill in the fields, then
 * read getTitle and isCrashReport, which derive their answers from customFields and reportType.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvinor.shake.internal.domain.models.crash.CrashThread
import com.syvinor.shake.report.ReportType
import com.syvinor.shake.report.ShakeFile
import java.io.Serializable
import java.util.ArrayList

/**
 * Every constructor property has a default, so ShakeReport() builds an empty report to fill in
 * later. A data class's equals, hashCode, copy and toString use only constructor properties, so
 * they ignore the body properties, and copy() starts those at their initial values.
 */
data class ShakeReport(
    // General
    @Expose
    @SerializedName("report_type")
    var reportType: String? = null,

    @Expose
    @SerializedName("user_reported")
    var userReported: Boolean = false,

    @Expose
    @SerializedName("app_user_id")
    var userId: String? = null,

    @Expose
    @SerializedName("files")
    var remoteFiles: List<RemoteShakeFile> = ArrayList(),

    @Expose
    @SerializedName("permissions")
    var permissions: List<Permission> = ArrayList(),

    @Expose
    @SerializedName("device")
    var device: String? = null,

    @Expose
    @SerializedName("os_version")
    var osVersion: String? = null,

    @Expose
    @SerializedName("timezone")
    var timezone: String? = null,

    @Expose
    @SerializedName("locale")
    var locale: String? = null,

    @Expose
    @SerializedName("app_version")
    var appVersion: String? = null,

    @Expose
    @SerializedName("build_version")
    var buildVersion: String? = null,

    @Expose
    @SerializedName("current_view")
    var currentView: String = "",

    @Expose
    @SerializedName("metadata_")
    var metadata: Map<String, String>? = null,

    @Expose
    @SerializedName("battery_status")
    var batteryStatus: Int = 0,

    @Expose
    @SerializedName("battery_level")
    var batteryLevel: Float = 0F,

    @Expose
    @SerializedName("nfc")
    var nfcStatus: Int = 0,

    @Expose
    @SerializedName("font_scale")
    var fontScale: Float = 1F,

    @Expose
    @SerializedName("low_power_mode")
    var isLowPowerModeEnabled: Boolean = false,

    @Expose
    @SerializedName("available_memory")
    var availableMemory: Long = 0,

    @Expose
    @SerializedName("used_memory")
    var usedMemory: Double = 0.0,

    @Expose
    @SerializedName("used_application_memory")
    var usedAppMemory: Double = 0.0,

    @Expose
    @SerializedName("available_disk_space")
    var availableDiskSpace: Long = 0,

    @Expose
    @SerializedName("used_disk_space")
    var usedDiskSpace: Long = 0,

    @Expose
    @SerializedName("device_orientation")
    var orientation: Int = 0,

    @Expose
    @SerializedName("screen_density")
    var density: Int = 0,

    @Expose
    @SerializedName("screen_width")
    var screenWidth: String? = null,

    @Expose
    @SerializedName("screen_height")
    var screenHeight: String? = null,

    @Expose
    @SerializedName("network_name")
    var networkName: String = "",

    @Expose
    @SerializedName("network_type")
    var networkType: String = "",

    @Expose
    @SerializedName("authentication")
    var authentication: Int = 0,

    @Expose
    @SerializedName("screenshot_url")
    var remoteScreenshot: String? = null,

    @Expose
    @SerializedName("issue_reported_time")
    var issueReportedTime: String? = null,

    @Expose
    @SerializedName("sdk_version")
    var shakeAppVersion: String? = null,

    @Expose
    @SerializedName("blackbox")
    var blackBox: BlackBox? = null,

    @Expose
    @SerializedName("log")
    var activityHistory: ActivityHistory? = null,

    @Expose
    @SerializedName("video_url")
    var remoteVideo: String? = null,

    @Expose
    @SerializedName("tags")
    var tags: ArrayList<String> = ArrayList(),

    @Expose
    @SerializedName("threads")
    var threads: List<CrashThread>? = null,

    @Expose
    @SerializedName("cluster_id")
    var clusterId: String? = null,

    // Custom fields
    @Expose
    @SerializedName("custom_fields")
    var customFields: List<CustomField>? = null,

    @Expose
    @SerializedName("chat_message")
    var chatMessage: String? = null
) : Serializable {

    // Local files
    var localFiles: MutableList<ShakeFile> = ArrayList()

    // Like localFiles, localVideo and stackTrace, this has neither @Expose nor @SerializedName, so
    // a Gson instance set to write only @Expose fields leaves it out of the JSON; the exposed
    // screenshot field is remoteScreenshot.
    var localScreenshot: String? = null

    // Local counterpart of remoteVideo, which is the value sent under video_url.
    var localVideo: String? = null

    // Kept apart from threads, which is the exposed crash data; nothing in this class reads or
    // sets it.
    var stackTrace: String? = null

    // Returns the value of the first custom field whose type is exactly "title". If customFields
    // is null, no field matches, or the lookup yields null, it returns "", so callers never get
    // null. For example, with fields typed "description" and then "title" with value "Login
    // fails", the result is "Login fails".
    fun getTitle(): String {
        return customFields?.find { it.type == "title" }?.value ?: ""
    }

    // Compares against the enum constants' toString text, so reportType must hold exactly that
    // text to count as a crash; a null or any other string gives false.
    val isCrashReport: Boolean
        get() = reportType == ReportType.FATAL.toString() || reportType == ReportType.NON_FATAL.toString()
}
