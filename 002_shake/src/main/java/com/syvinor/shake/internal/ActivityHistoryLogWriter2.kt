package com.syvinor.shake.internal

import android.util.Log
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent
import java.io.File

internal class ActivityHistoryLogWriter2(
    private val logWriter: TextFileStore
) : ScopedTask<ActivityHistoryLogWriter2.Params, Unit>() {

    /**
     * The first event is only used as the starting comparison and is never formatted. A blank line
     * separates runs of different event types. An empty list throws.
     */
    private fun joinEvents(list: List<ActivityHistoryEvent>): String {
        var formattedString = ""
        val iterator = list.iterator()
        if (iterator.hasNext()) {
            var accumulator = iterator.next()
            while (iterator.hasNext()) {
                val current = accumulator
                val element = iterator.next()
                if (current.activityHistoryEventType != element.activityHistoryEventType) {
                    formattedString += "\n"
                }
                formattedString += element.format() + "\n"
                accumulator = element
            }
            return formattedString
        } else throw UnsupportedOperationException("Empty collection can't be reduced.")
    }

    /**
     * Any failure, including the empty-list exception from joinEvents or a blank path, is logged
     * and swallowed rather than propagated.
     */
    fun write(params: Params?) {
        var filePath = ""
        try {
            // A null params yields an empty path and empty list, which then fails inside the try
            // block.
            filePath = params?.filePath ?: ""
            val data = params?.data ?: ArrayList<ActivityHistoryEvent>()
            val text = joinEvents(data)
            val file = File(filePath)

            logWriter.saveText(text, file)
        } catch (e: Exception) {
            Log.d("Shake", "Failed to write activity history log", e)
        }
    }

    override fun execute(params: Params) {
        write(params)
    }

    internal data class Params(val filePath: String, val data: List<ActivityHistoryEvent>)

}
