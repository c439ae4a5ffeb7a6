package com.syvinor.shake.internal

import com.syvinor.shake.LogLevel
import java.io.File

/**
 * Keeps the SDK's own log lines in the log file that goes into SDK crash reports. Only the newest
 * MAX_LINES lines are kept.
 */
internal class SdkLogFileWriter(
    private val logFile: File,
    private val textFileStore: TextFileStore
) {

    /**
     * Failures are swallowed: logging them through Logger would come back here.
     */
    @Synchronized
    fun log(level: LogLevel, message: String) {
        try {
            // The whole file is read and rewritten on every call; @Synchronized keeps two writers
            // from losing each other's line.
            val lines = textFileStore.readLines(logFile) +
                "${DateUtils.currentTimestamp()} ${level.logLetter}/Shake: $message"
            // With 1000 lines kept, each new line pushes out the oldest.
            textFileStore.saveLines(lines.takeLast(MAX_LINES), logFile)
        } catch (_: Exception) {
        }
    }

    private companion object {
        const val MAX_LINES = 1000
    }
}
