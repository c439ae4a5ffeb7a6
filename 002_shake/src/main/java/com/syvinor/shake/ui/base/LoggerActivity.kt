/*
 * Base activity that inflates the given layout and writes a debug log line for each lifecycle step
 * and each state save. Every override calls super before logging, so each line marks a finished
 * step, and all lines use the same fixed label whatever the subclass.
 */
package com.syvinor.shake.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.syvinor.shake.internal.Logger

/**
 * The layout is handed to AppCompatActivity, which sets it as content during super.onCreate.
 */
internal open class LoggerActivity(
    layout: Int,
) : AppCompatActivity(layout) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.debug("ShakeActivity onCreate called")
    }

    override fun onStart() {
        super.onStart()
        Logger.debug("ShakeActivity onStart called")
    }

    override fun onResume() {
        super.onResume()
        Logger.debug("ShakeActivity onResume called")
    }

    override fun onPause() {
        super.onPause()
        Logger.debug("ShakeActivity onPause called")
    }

    override fun onStop() {
        super.onStop()
        Logger.debug("ShakeActivity onStop called")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.debug("ShakeActivity onDestroy called")
    }

    /**
     * The platform decides when this runs relative to onStop, so its log line may appear on either
     * side of it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Logger.debug("ShakeActivity onSaveInstanceState called")
    }

}
