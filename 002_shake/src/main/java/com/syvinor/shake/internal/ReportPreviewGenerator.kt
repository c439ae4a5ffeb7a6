/*
 * Builds the text shown when inspecting a ticket. The result is a pretty-printed JSON object whose
 * keys are localized row labels and whose values are formatted from fields of the report. execute
 * turns the report into a map through buildPreviewMap, which calls one formatter per row, and then
 * serializes that map with Gson. Formatters fill string resources with report values and fall back
 * to a localized unknown text where a field is null. How the network row reads depends on the
 * injected mapper.
 */
package com.syvinor.shake.internal

import android.content.Context
import com.google.gson.GsonBuilder
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.deviceinfo.NetworkType
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Generates human-readable text previews of a [ShakeReport] for Inspect Ticket mode.
 */
internal class ReportPreviewGenerator(
    private val context: Context,
    private val networkMapper: NetworkTypeMapper,
) : ScopedTask<ReportPreviewGenerator.Params, String>() {
    data class Params(
        val shakeReport: ShakeReport,
    )

    override fun execute(params: Params?): String {
        /**
         * A null params yields an empty string rather than an empty JSON object.
         */
        val shakeReport = params?.shakeReport ?: return ""

        val preview = buildPreviewMap(shakeReport)

        return GsonBuilder()
            .setPrettyPrinting()
            .create()
            .toJson(preview)
    }

    private fun buildPreviewMap(shakeReport: ShakeReport): Map<String, String> {
        // mutableMapOf keeps insertion order, so the JSON rows appear in the order they are added
        // below. If two labels resolve to the same text, only the later value is kept.
        val data = mutableMapOf<String, String>()

        // OS
        val itemOs = context.getString(R.string.shake_sdk_inspect_ticket_os)
        data[itemOs] = formatOsVersion(shakeReport)

        // App version
        val itemAppVersion = context.getString(R.string.shake_sdk_inspect_ticket_app_version)
        data[itemAppVersion] = formatAppVersion(shakeReport)

        // Device
        val itemDevice = context.getString(R.string.shake_sdk_inspect_ticket_device)
        data[itemDevice] = formatDevice(shakeReport)

        // Locale
        val itemLocale = context.getString(R.string.shake_sdk_inspect_ticket_locale)
        data[itemLocale] = formatLocale(shakeReport)

        // Used memory
        val itemUsedMemory = context.getString(R.string.shake_sdk_inspect_ticket_used_memory)
        data[itemUsedMemory] = formatMemoryUsage(shakeReport)

        // Used storage
        val itemUsedStorage = context.getString(R.string.shake_sdk_inspect_ticket_used_storage)
        data[itemUsedStorage] = formatStorageUsage(shakeReport)

        // Resolution
        val ItemResolution = context.getString(R.string.shake_sdk_inspect_ticket_resolution)
        data[ItemResolution] = formatResolution(shakeReport)

        // Network type
        val itemNetworkType = context.getString(R.string.shake_sdk_inspect_ticket_network)
        data[itemNetworkType] = formatNetworkType(shakeReport)

        // Current view
        val itemCurrentView = context.getString(R.string.shake_sdk_inspect_ticket_current_view)
        data[itemCurrentView] = formatCurrentView(shakeReport)

        // Permissions
        val itemPermissions =
            context.getString(R.string.shake_sdk_inspect_ticket_granted_permissions)
        data[itemPermissions] = formatGrantedPermissions(shakeReport)

        // Shake SDK version
        val itemShakeSdkVersion =
            context.getString(R.string.shake_sdk_inspect_ticket_shake_sdk_version)
        data[itemShakeSdkVersion] = formatShakeSdkVersion(shakeReport)

        return data
    }

    private fun formatOsVersion(shakeReport: ShakeReport): String {
        return context.getString(
            R.string.shake_sdk_inspect_ticket_os_placeholder,
            "Android",
            shakeReport.osVersion,
        )
    }

    private fun formatAppVersion(shakeReport: ShakeReport): String {
        return context.getString(
            R.string.shake_sdk_inspect_ticket_app_version_placeholder,
            shakeReport.appVersion,
            shakeReport.buildVersion,
        )
    }

    private fun formatDevice(shakeReport: ShakeReport): String {
        return shakeReport.device ?: context.getString(R.string.shake_sdk_inspect_ticket_unknown)
    }

    private fun formatLocale(shakeReport: ShakeReport): String {
        // Turns underscore-separated tags into hyphenated form; for example en_US becomes en-US.
        return shakeReport.locale?.replace("_", "-")
            ?: context.getString(R.string.shake_sdk_inspect_ticket_unknown)
    }

    private fun formatMemoryUsage(shakeReport: ShakeReport): String {
        // The ratio is computed in floating point, then scaled and rounded. For example, 1500 used
        // of 2000 gives 0.75, then 75.0, then 75.
        val percentageUsedMemory =
            (100 * (shakeReport.usedMemory / shakeReport.availableMemory)).roundToInt()
        // toInt drops the fraction, so 1500.9 is shown as 1500.
        val usedMemoryInMb = shakeReport.usedMemory.toInt()
        val totalMemoryInMb = shakeReport.availableMemory.toInt()
        return context.getString(
            R.string.shake_sdk_inspect_ticket_used_memory_placeholder,
            percentageUsedMemory,
            usedMemoryInMb,
            totalMemoryInMb,
        )
    }

    private fun formatStorageUsage(shakeReport: ShakeReport): String {
        // Converted to Double before dividing and then truncated by toInt. For example, 500 of
        // 2048 gives about 24.41, shown as 24.
        val percentageUsedDiskSpace =
            (shakeReport.usedDiskSpace.toDouble() / shakeReport.availableDiskSpace * 100).toInt()
        // Dividing by 1024f yields a Float; for example, 2048 becomes 2.0, which the placeholder
        // then formats.
        val currentStorageInGb = shakeReport.usedDiskSpace / 1024f
        val totalStorageInGb = shakeReport.availableDiskSpace / 1024f
        return context.getString(
            R.string.shake_sdk_inspect_ticket_used_storage_placeholder,
            percentageUsedDiskSpace,
            currentStorageInGb,
            totalStorageInGb,
        )
    }

    private fun formatResolution(shakeReport: ShakeReport): String {
        // Height is the first format argument and width the second.
        return context.getString(
            R.string.shake_sdk_inspect_ticket_resolution_placeholder,
            shakeReport.screenHeight,
            shakeReport.screenWidth,
        )
    }

    private fun formatNetworkType(shakeReport: ShakeReport): String {
        // A non-null name from the mapper selects the cellular text, and the mapped name itself is
        // not put into the text. Otherwise the raw type is lowercased and compared with
        // NetworkType.WIFI.value, and anything that does not match is shown as offline.
        return when (networkMapper.networkTypeName(shakeReport.networkType)) {
            null -> {
                when (shakeReport.networkType.lowercase(Locale.ROOT)) {
                    NetworkType.WIFI.value -> {
                        context.getString(R.string.shake_sdk_inspect_ticket_network_wifi_placeholder)
                    }
                    else -> {
                        context.getString(R.string.shake_sdk_inspect_ticket_network_offline)
                    }
                }
            }
            else -> {
                context.getString(R.string.shake_sdk_inspect_ticket_network_cellular_placeholder)
            }
        }
    }

    private fun formatCurrentView(shakeReport: ShakeReport): String {
        return shakeReport.currentView
    }

    private fun formatGrantedPermissions(shakeReport: ShakeReport): String {
        // Only granted permissions are kept. They are mapped to readable names, joined with the
        // default comma-and-space separator, and the first character is title-cased. If no
        // permissions are granted, the result is an empty string.
        val grantedPermissionsReadableNames =
            shakeReport.permissions
                .filter { it.isGranted }
                .map { PermissionUtils.toReadableName(it.name) }
                .joinToString { it }
                .replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString()
                }

        return grantedPermissionsReadableNames
    }

    private fun formatShakeSdkVersion(shakeReport: ShakeReport): String {
        return shakeReport.shakeAppVersion
            ?: context.getString(R.string.shake_sdk_inspect_ticket_unknown)
    }
}
