/*
 * Collects a crash or feedback report in two phases. Chained setters write into a per-thread
 * pending report. build() then takes that report, resets the slot and adds device, app, user,
 * screen and tag data read at that moment. Setters and build() must run on the same thread, since
 * another thread sees only its own empty report. Black-box and activity-history data are added
 * only when their feature flags are on.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.ShakeInfo
import com.syvinor.shake.internal.domain.models.CustomField
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.crash.CrashThread
import com.syvinor.shake.internal.domain.models.deviceinfo.DeviceInfo
import com.syvinor.shake.report.ReportType
import com.syvinor.shake.report.ShakeReportData

/**
 * Builds a report from what the setters were given plus the device, app, SDK, user and history
 * data at build time. One instance is shared: each thread fills its own report, and build() hands
 * it over and starts a fresh one.
 */
internal class ReportDataBuilder(
    private val featureFlags: FeatureFlags,
    private val shakeInfo: ShakeInfo?,
    private val deviceInfo: DeviceInfo,
    private val usageMonitor: UsageMonitor,
    private val activityHistoryLoader: ActivityHistoryLoader,
    private val screenProvider: ScreenProvider,
    private val metadataStore: MetadataStore,
    private val userRepository: UserRepository
) {

    /**
     * initialValue gives each thread a new empty report on its first get(), including the first
     * get() after remove().
     */
    private val pending = object : ThreadLocal<ShakeReport>() {
        override fun initialValue() = ShakeReport()
    }

    /**
     * Only crash reports are given an id; it goes out as their cluster id.
     */
    fun setShakeReportId(id: String) = apply { pending.get()!!.clusterId = id }

    /**
     * Stored as the type's toString() text.
     */
    fun setType(type: ReportType) = apply { pending.get()!!.reportType = type.toString() }

    fun setThreads(threads: List<CrashThread>?) = apply { pending.get()!!.threads = threads }

    /**
     * The description goes out as the report's title field; null leaves the report without one.
     */
    fun setDescription(description: String?) = apply {
        if (description != null) {
            // Replaces any custom fields with this single title field, so a second call keeps only
            // the last description.
            pending.get()!!.customFields = listOf(CustomField("title", "Title", description))
        }
    }

    fun setData(data: ShakeReportData) = apply {
        // Copies the attached files into a new list, so later changes to the caller's list do not
        // reach the report; null becomes an empty list.
        pending.get()!!.localFiles = ArrayList(data.attachedFiles() ?: emptyList())
    }

    fun build(): ShakeReport {
        val report = pending.get()!!
        // Removed before any getter runs, so the next setter call on this thread starts a fresh
        // report even if a getter below throws.
        pending.remove()

        report.device = deviceInfo.getDevice()
        report.osVersion = deviceInfo.getOSVersion()
        report.timezone = deviceInfo.getTimeZone()
        report.locale = deviceInfo.getLocale()
        report.appVersion = deviceInfo.getAppVersion()
        report.buildVersion = deviceInfo.getBuildVersion()
        report.batteryLevel = deviceInfo.getBatteryLevel()
        report.batteryStatus = deviceInfo.getBatteryStatus()
        report.nfcStatus = deviceInfo.getNfcStatus()
        report.fontScale = deviceInfo.getFontScale()
        report.isLowPowerModeEnabled = deviceInfo.isPowerSaveModeEnabled()
        report.availableMemory = deviceInfo.getTotalMemory()
        report.usedMemory = deviceInfo.getUsedMemory()
        report.usedAppMemory = deviceInfo.getAppUsedMemory().toDouble()
        report.availableDiskSpace = deviceInfo.getTotalDiskSpace()
        report.usedDiskSpace = deviceInfo.getUsedDiskSpace()
        report.orientation = deviceInfo.getOrientation()
        report.density = deviceInfo.getDensity()
        report.screenWidth = deviceInfo.getScreenWidth()
        report.screenHeight = deviceInfo.getScreenHeight()
        report.networkName = deviceInfo.getSSID()
        report.networkType = deviceInfo.getNetworkType()
        report.authentication = deviceInfo.getAuthentication()
        report.permissions = deviceInfo.getPermissions()

        report.issueReportedTime = DateUtils.currentTimestamp()
        report.shakeAppVersion = shakeInfo?.versionName
        report.metadata = metadataStore.getMetadata()
        report.userId = userRepository.currentUser()?.userId
        // Class name of the resumed activity, or an empty string when none is held or it was
        // already collected.
        report.currentView = screenProvider.currentActivityReference()?.get()?.javaClass?.name ?: ""
        // Global tags are appended to any already on the report; with no configuration, none are
        // added.
        SdkState.getGlobalReportConfiguration()?.tags?.let { report.tags.addAll(it) }

        if (featureFlags.isBlackBoxEnabled()) {
            report.blackBox = usageMonitor.buildBlackBox()
        }
        if (featureFlags.isActivityHistoryEnabled()) {
            report.activityHistory = activityHistoryLoader.load()
        }
        return report
    }
}
