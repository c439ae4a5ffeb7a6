package com.syvinor.shake.internal

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader

/**
 * Shades of the theme colours that views tint with.
 */
internal object ThemeColors {
    /**
     * The colour as drawn; a value given without alpha bits (0xRRGGBB) counts as opaque.
     */
    fun resolveColor(color: Int): Int = if (Color.alpha(color) == 0) color or -0x1000000 else color

    /**
     * A softer shade for placeholder art, at 40% alpha, so it stands back from the text.
     */
    fun contrastColor(color: Int): Int = ColorUtils.setAlphaComponent(resolveColor(color), 0x66)

    /**
     * Half alpha, e.g. a switch track under a thumb in the full colour.
     */
    fun dimmed(color: Int): Int = ColorUtils.setAlphaComponent(resolveColor(color), 0x80)
}

// The loader's getters read as properties, the way its Kotlin callers write them.
internal val ShakeThemeLoader.backgroundColor: Int get() = getBackgroundColor()
/**
 * Each read calls the loader's getter anew; nothing is cached here.
 */
internal val ShakeThemeLoader.secondaryBackgroundColor: Int get() = getSecondaryBackgroundColor()
internal val ShakeThemeLoader.secondaryTextColor: Int get() = getSecondaryTextColor()
/**
 * Colours come back raw; pass them through resolveColor where a value without alpha bits must draw
 * opaque.
 */
internal val ShakeThemeLoader.accentColor: Int get() = getAccentColor()
internal val ShakeThemeLoader.accentTextColor: Int get() = getAccentTextColor()
internal val ShakeThemeLoader.outlineColor: Int get() = getOutlineColor()
/**
 * Returned as the loader gives it, with no unit conversion.
 */
internal val ShakeThemeLoader.borderRadius: Float get() = getBorderRadius()
internal val ShakeThemeLoader.elevation: Float get() = getElevation()
