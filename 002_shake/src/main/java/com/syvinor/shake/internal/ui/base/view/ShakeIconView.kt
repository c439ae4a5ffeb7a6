package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.syvinor.shake.internal.ComponentRegistry

/**
 * Icon tinted with the Shake theme text colour in every constructor, like the toolbar icons.
 */
internal class ShakeIconView : AppCompatImageView {

    /**
     * Each constructor tints, since code and layout inflation each go through a different one.
     */
    constructor(context: Context) : super(context) {
        applyTheme()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyTheme()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyTheme()
    }

    private fun applyTheme() {
        // With no theme loader registered the icon keeps its own colours.
        val theme = ComponentRegistry.getShakeThemeLoader() ?: return

        // SRC_IN keeps the icon's shape and alpha and replaces every colour with the theme's.
        setColorFilter(theme.getTextColor(), PorterDuff.Mode.SRC_IN)
    }
}
