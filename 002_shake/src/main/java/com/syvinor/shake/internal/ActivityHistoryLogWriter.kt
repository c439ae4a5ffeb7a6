package com.syvinor.shake.internal

import android.app.Application
import android.util.Log
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent
import java.io.File

/**
 * Writes activity history to text files through TextFileStore. It writes either the event list or
 * the detail rows of one event.
 */
internal class ActivityHistoryLogWriter(
    private val application: Application,
    private val logWriter: TextFileStore
) : ScopedTask<ActivityHistoryLogWriter.Params, Unit>() {

    /**
     * A blank line separates runs of different event types.
     */
    private fun joinEvents(list: List<ActivityHistoryEvent>): String {
        // An empty list gives "". For types A, A, B the result is "a1\na2\n\nb1\n".
        var formattedString = ""
        val iterator = list.iterator()
        if (iterator.hasNext()) {
            var accumulator = iterator.next()
            formattedString += accumulator.format() + "\n"
            while (iterator.hasNext()) {
                val current = accumulator
                val element = iterator.next()
                if (current.activityHistoryEventType != element.activityHistoryEventType) {
                    formattedString += "\n"
                }
                formattedString += element.format() + "\n"
                accumulator = element
            }
        }
        return formattedString
    }

    /**
     * Writes the history events. Any failure, such as a blank path, is logged and swallowed
     * rather than propagated.
     */
    fun write(params: Params?) {
        var filePath = ""
        try {
            // A null params yields an empty path and empty list, which then fails inside the try
            // block.
            filePath = params?.filePath ?: ""
            // Items that are not history events are dropped, so mixed data writes only the events.
            val data = params?.data?.filterIsInstance<ActivityHistoryEvent>() ?: ArrayList<ActivityHistoryEvent>()
            val text = joinEvents(data)
            val file = File(filePath)

            logWriter.saveText(text, file)
        } catch (e: Exception) {
            Log.d("Shake", "Failed to write activity history log", e)
        }
    }

    /**
     * Writes the detail rows of one event, one "Label: value" line each; failures are swallowed
     * as in write.
     */
    fun writeActivityHistory(params: Params?) {
        try {
            // Items that are not DetailRow are dropped. A null value prints as nothing after
            // "Label: ".
            val lines = params?.data?.filterIsInstance<DetailRow>()?.map {
                application.getString(it.label) + ": " + it.value.orEmpty()
            } ?: ArrayList()
            logWriter.saveLines(lines, File(params?.filePath ?: ""))
        } catch (e: Exception) {
            Log.d("Shake", "Failed to write activity history log", e)
        }
    }

    /**
     * Run as a task, this writer always writes events and never detail rows.
     */
    override fun execute(params: Params) {
        write(params)
    }

    internal data class Params(val filePath: String, val data: List<Any>)

}
