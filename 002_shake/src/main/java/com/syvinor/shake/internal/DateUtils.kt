package com.syvinor.shake.internal

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// Holds functions related to timestamp handling
internal object DateUtils {

    // Timestamps carry six fraction digits, microseconds; the last three are dropped before parsing.
    private val microseconds = Regex("(\\.\\d{3})\\d{3}")

    @JvmStatic
    fun currentTimestamp(): String {
        return formatTimestamp(Calendar.getInstance().timeInMillis)
    }

    @JvmStatic
    fun formatDisplayDate(dateString: String): String {
        return try {
            val dateTimeFormat =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
            val date = dateTimeFormat.parse(dateString.replace(microseconds, "$1"))
            // Returns an empty string for unparsable input instead of throwing.
            if (date != null) SimpleDateFormat("d EEE, HH:mm", Locale.getDefault()).format(date) else ""
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun parseToMillis(dateString: String): Long {
        return try {
            val dateTimeFormat =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
            // A null parse result falls back to the current time, while a ParseException yields 0.
            val date = dateTimeFormat.parse(dateString.replace(microseconds, "$1")) ?: Date()
            date.time
        } catch (exception: ParseException) {
            0
        }
    }

    @JvmStatic
    fun formatTimestamp(timestamp: Long, timeZone: TimeZone = TimeZone.getTimeZone("UTC")): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'Z", Locale.US).apply {
            this.timeZone = timeZone
        }
        val c = Calendar.getInstance()
        c.timeInMillis = timestamp
        return dateFormat.format(c.time)
    }

    /**
     * Drops characters 23 to 25 by index, the microsecond digits; a string shorter than 26
     * characters throws and yields an empty string, and null also yields an empty string.
     */
    fun normalizeDate(date: String?): String {
        return try {
            date?.removeRange(23, 26) ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
