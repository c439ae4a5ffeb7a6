/*
 * Sends SDK log lines to two sinks: the log file writer from ComponentRegistry, when one is
 * registered, and logcat with the Shake class's simple name as the tag. Debug lines reach logcat
 * only when isDebug is true, info, warn and error always do, and recordError writes to the file
 * only. The variants taking a Throwable fold the stack trace into the file entry and pass the
 * throwable to logcat separately.
 */
package com.syvinor.shake.internal

import android.annotation.SuppressLint
import android.util.Log
import com.syvinor.shake.LogLevel
import com.syvinor.shake.Shake

@SuppressLint("LogNotTimber")
public object Logger {

    @JvmStatic
    public fun debug(msg: String) {
        // The file write happens whatever isDebug returns, so debug lines still land in the log
        // file.
        ComponentRegistry.getSdkLogFileWriter()
            ?.log(LogLevel.DEBUG, msg)
        if (isDebug()) {
            Log.d(Shake::class.java.simpleName, msg)
        }
    }

    @JvmStatic
    public fun debug(msg: String, e: Throwable) {
        ComponentRegistry.getSdkLogFileWriter()?.log(
            LogLevel.DEBUG, """
     $msg
     ${Log.getStackTraceString(e)}
     """.trimIndent()
        )
        if (isDebug()) {
            Log.d(Shake::class.java.simpleName, msg, e)
        }
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    @JvmName("info") // internal names are mangled; Java callers use the plain ones
    internal inline fun info(msg: String) {
        ComponentRegistry.getSdkLogFileWriter()
            ?.log(LogLevel.INFO, msg)
        Log.i(Shake::class.java.simpleName, msg)
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    @JvmName("warn")
    internal inline fun warn(msg: String) {
        ComponentRegistry.getSdkLogFileWriter()
            ?.log(LogLevel.WARN, msg)
        Log.w(Shake::class.java.simpleName, msg)
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    @JvmName("error")
    internal inline fun error(msg: String) {
        ComponentRegistry.getSdkLogFileWriter()
            ?.log(LogLevel.ERROR, msg)
        Log.e(Shake::class.java.simpleName, msg)
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmStatic
    @JvmName("error")
    internal inline fun error(msg: String, e: Throwable) {
        ComponentRegistry.getSdkLogFileWriter()?.log(
            LogLevel.ERROR, """
     $msg
     ${Log.getStackTraceString(e)}
     """.trimIndent()
        )
        Log.e(Shake::class.java.simpleName, msg, e)
    }

    @JvmStatic
    @JvmName("recordError")
    internal fun recordError(msg: String, e: Throwable) {
        ComponentRegistry.getSdkLogFileWriter()?.log(
            LogLevel.ERROR, """
     $msg
     ${Log.getStackTraceString(e)}
     """.trimIndent()
        )
    }

    // Debug output to logcat is switched off.
    @JvmStatic
    public fun isDebug(): Boolean {
        return false
    }
}
