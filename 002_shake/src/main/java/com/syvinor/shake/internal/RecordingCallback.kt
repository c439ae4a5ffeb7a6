package com.syvinor.shake.internal

/**
 * Told the path of the recording that just stopped, or null when nothing was recording.
 */
interface RecordingCallback {
    /**
     * ScreenRecordingManager calls this at most once for each toggleRecording call.
     */
    fun onResult(path: String?)
}
