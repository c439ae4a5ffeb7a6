package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ShakeReport
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Keeps a report on disk as a Java-serialized "report.object" file in the given directory.
 */
internal class ReportStorage {

    /**
     * Overwrites any report already in the directory and returns the file written.
     */
    fun saveReport(report: ShakeReport, dir: File): File {
        val file = File(dir, "report.object")
        // Loading needs ShakeReport to stay serialization-compatible with what was written;
        // otherwise load throws.
        ObjectOutputStream(FileOutputStream(file)).use { it.writeObject(report) }
        return file
    }

    fun save(report: ShakeReport, dir: File) {
        // Same as saveReport, for callers that do not need the file.
        saveReport(report, dir)
    }

    /**
     * Throws when the file is missing or holds no readable report.
     */
    fun load(file: File): ShakeReport {
        // use closes the stream even when the read or the cast throws.
        return ObjectInputStream(FileInputStream(file)).use { it.readObject() as ShakeReport }
    }

    /**
     * Null instead of an exception, so a broken file can be dropped by the caller.
     */
    fun loadReport(file: File): ShakeReport? {
        return try {
            load(file)
        } catch (e: Exception) {
            Logger.debug("Failed to read report.", e)
            null
        }
    }
}
