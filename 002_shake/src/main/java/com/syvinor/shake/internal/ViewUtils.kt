package com.syvinor.shake.internal

import android.view.View

internal object ViewUtils {

    /**
     * At most one of these runs per setViewReadyListener call, and it runs on the main thread.
     */
    interface ViewReadyListener {
        fun onReady()

        fun onDetached()
    }

    /**
     * Calls onReady once the view is attached to its window and the pending layout pass has run,
     * or onDetached if the view left its window by then.
     */
    @JvmStatic
    fun setViewReadyListener(view: View, listener: ViewReadyListener) {
        // A view that is not attached yet keeps the posted action until it is.
        view.post {
            if (view.isAttachedToWindow) listener.onReady() else listener.onDetached()
        }
    }
}
