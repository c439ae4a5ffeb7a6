/*
 * Base fragment that links its host to shared navigation and theming. After the view is created it
 * takes the activity as ChatCallbacks, if the activity implements it, and paints the root view
 * with the theme's background colour.
 */
package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.syvinor.shake.R
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader

internal abstract class ThemedFragment(
    layoutId: Int,
    val themeLoader: ShakeThemeLoader? = ComponentRegistry.getShakeThemeLoader(),
) : Fragment(layoutId) {

    protected var listener: ChatCallbacks? = null
        private set

    private fun applyThemeBackground() {
        val root = view?.findViewById<View>(R.id.shake_sdk_fragment_root)
        // When there is no theme loader or no colour, it falls back to 0, which is fully
        // transparent. When the layout has no such root view, nothing changes.
        root?.setBackgroundColor(themeLoader?.backgroundColor ?: 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This is null when the activity doesn't implement ChatCallbacks, and then goBack and
        // closeShake do nothing.
        listener = activity as? ChatCallbacks
        super.onViewCreated(view, savedInstanceState)

        applyThemeBackground()
    }

    protected fun goBack() {
        listener?.goBack()
    }

    protected fun closeShake() {
        listener?.closeShake()
    }
}
