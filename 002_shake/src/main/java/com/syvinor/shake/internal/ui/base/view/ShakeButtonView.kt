/*
 * Material button that restyles itself from the SDK theme in every constructor. It applies the
 * accent background, the accent text color, the bold font and the theme's corner radius. If the
 * registry has no theme loader, the button keeps its XML or default styling.
 */
package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import com.syvinor.shake.internal.ComponentRegistry

internal class ShakeButtonView : MaterialButton {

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
        val theme = ComponentRegistry.getShakeThemeLoader() ?: return

        setBackgroundColor(theme.getAccentColor())
        // setCornerRadius takes whole pixels, so the float radius is truncated. For example, 12.7f
        // becomes 12.
        setCornerRadius(theme.getBorderRadius().toInt())
        setTextColor(theme.getAccentTextColor())
        typeface = theme.getFontFamilyBold()
    }
}
