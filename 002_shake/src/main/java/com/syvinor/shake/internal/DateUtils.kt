package com.syvinor.shake.internal

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// Holds functions related to timestamp handling
internal object DateUtils {

    @JvmStatic
    fun currentTimestamp(): String {
        return formatTimestamp(Calendar.getInstance().timeInMillis)
    }

    @JvmStatic
    fun formatDisplayDate(dateString: String): String {
        return try {
            // Six fraction digits are read by SimpleDateFormat as a millisecond count, not
            // microseconds.
            val dateTimeFormat =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
            val date = dateTimeFormat.parse(dateString)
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
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
            // A null parse result falls back to the current time, while a ParseException yields 0.
            val date = dateTimeFormat.parse(dateString) ?: Date()
            date.time
        } catch (exception: ParseException) {
            0
        }
    }

    @JvmStatic
    fun formatTimestamp(timestamp: Long, timeZone: TimeZone = TimeZone.getTimeZone("UTC")): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", Locale.US).apply {
            this.timeZone = timeZone
        }
        val c = Calendar.getInstance()
        c.timeInMillis = timestamp
        return dateFormat.format(c.time)
    }

    /**
     * Drops characters 22 to 24 by index; a string shorter than 25 characters throws and yields an
     * empty string, and null also yields an empty string.
     */
    fun normalizeDate(date: String?): String {
        return try {
            date?.removeRange(22, 25) ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
