/*
 * SwitchCompat that tints itself from the SDK theme in every constructor. It takes the accent
 * color from the theme loader, derives a dimmed variant through ThemeColors for the track, and
 * applies both as single-color tint lists.
 */
package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import com.syvinor.shake.internal.ComponentRegistry
import com.syvinor.shake.internal.ThemeColors

internal class ShakeSwitchView : SwitchCompat {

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
        // Without a registered loader the switch returns here and keeps its default tints.
        val theme = ComponentRegistry.getShakeThemeLoader() ?: return

        val accentColor = theme.getAccentColor()
        val trackColor = ThemeColors.dimmed(accentColor)

        // Thumb shows accent color, Track shows dimmed variant
        thumbTintList = ColorStateList.valueOf(accentColor)
        // valueOf gives one color for every state, so the thumb and track keep these colors
        // whether the switch is checked or unchecked.
        trackTintList = ColorStateList.valueOf(trackColor)
    }
}
