package com.syvinor.shake.internal

import android.content.Context
import com.syvinor.shake.R

/**
 * Converts numeric network type code into a human-readable network type name.
 */
internal class NetworkTypeMapper(private val context: Context) {

    /**
     * Returns null when safeEquals rejects the input; codes 19 and anything above 20 fall back to
     * the localized unknown label.
     */
    fun networkTypeName(networkType: String): String? {

        if (!networkType.safeEquals()) {
            return null
        }

        return when (networkType.toInt()) {
            1 -> "GPRS"
            2 -> "EDGE"
            3 -> "UMTS"
            4 -> "CDMA"
            5 -> "EVDO revision 0"
            6 -> "EVDO revision A"
            7 -> "1xRTT"
            8 -> "HSDPA"
            9 -> "HSUPA"
            10 -> "HSPA"
            11 -> "iDen"
            12 -> "EVDO revision B"
            13 -> "LTE"
            14 -> "eHRPD"
            15 -> "HSPAP"
            16 -> "GSM"
            17 -> "TD_SCDMA"
            18 -> "IWLAN"
            20 -> "NR"
            else -> context.getString(R.string.shake_sdk_inspect_ticket_unknown)
        }
    }
}

// The code must be a whole number before it is looked up.
private fun String.safeEquals(): Boolean = toIntOrNull() != null
