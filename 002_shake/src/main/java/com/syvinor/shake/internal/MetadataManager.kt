package com.syvinor.shake.internal

import com.syvinor.shake.report.ShakeReportData

/**
 * What the app hands to Shake.setMetadata and Shake.onPrepareData. Static, so it works before
 * start(); reports read it when they are built.
 */
internal object MetadataManager {

    /**
     * Keeps insertion order; guarded by this object's lock, since the app may set values from any
     * thread.
     */
    private val metadata = LinkedHashMap<String, String>()

    /**
     * Volatile, so a report built on another thread sees the latest data without locking.
     */
    @Volatile
    private var reportData: ShakeReportData? = null

    /**
     * Keeps the app's report data; a later call replaces it.
     */
    @JvmStatic
    fun setReportData(data: ShakeReportData?) {
        reportData = data
    }

    /**
     * The report data the app gave through onPrepareData, or null.
     */
    @JvmStatic
    fun getReportData(): ShakeReportData? {
        return reportData
    }

    /**
     * The app's report data, or data with no files when none was given.
     */
    @JvmStatic
    fun defaultReportData(): ShakeReportData {
        // When nothing was set, each call returns a new empty instance.
        return reportData ?: ShakeReportData { ArrayList() }
    }

    @JvmStatic
    @Synchronized
    fun setMetadata(key: String, value: String) {
        metadata[key] = value
    }

    @JvmStatic
    @Synchronized
    fun clearMetadata() {
        metadata.clear()
    }

    /**
     * A copy, so a report keeps the values it was built with.
     */
    @Synchronized
    fun metadataSnapshot(): HashMap<String, String> {
        return HashMap(metadata)
    }
}
