package com.syvinor.shake.internal

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.syvinor.shake.R
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader

/**
 * Base Fragment that applies the root view's theme background color in [onViewCreated].
 *
 * Subclass and declare `R.id.shake_sdk_fragment_root` in your layout to receive the automatic
 * background tint. Fragments without the root ID in their layout are unaffected.
 *
 * Keeps the hosting activity as a [SessionHost] to forward pause/resume notifications to it.
 */
internal abstract class ThemedFragment(
    layoutId: Int,
    val themeLoader: ShakeThemeLoader? = ServiceLocator.themeLoader(),
) : Fragment(layoutId) {

    protected var sessionHost: SessionHost? = null
        private set

    private fun applyRootBackground() {
        view?.findViewById<View>(R.id.shake_sdk_fragment_root)?.setBackgroundColor(
            themeLoader?.backgroundColor ?: Color.TRANSPARENT,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Stays null when the activity is not a SessionHost, and the notify calls then do nothing.
        sessionHost = activity as? SessionHost
        super.onViewCreated(view, savedInstanceState)
        // Runs after the superclass call; layouts without the root id are left untouched.
        applyRootBackground()
    }

    protected fun notifyHostPaused() {
        sessionHost?.onHostPaused()
    }

    protected fun notifyHostResumed() {
        sessionHost?.onHostResumed()
    }
}
