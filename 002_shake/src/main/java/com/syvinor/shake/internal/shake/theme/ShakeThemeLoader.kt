/*
 * Resolves the fonts, colors and dimensions that the SDK's views are themed with. Each getter
 * reads the theme from SdkState's global report configuration and prefers a raw value when one is
 * set, otherwise it resolves the theme's resource id. If there is no theme, or anything in that
 * lookup throws, it falls back to the SDK's bundled resource. Fonts given as asset paths are
 * decoded once and then served from a cache that belongs to this instance.
 */
package com.syvinor.shake.internal.shake.theme

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.syvinor.shake.R
import com.syvinor.shake.internal.SdkState

@Keep
internal class ShakeThemeLoader(private val context: Context) {

    /**
     * Keyed by asset path. Entries are never removed, so each font file is decoded at most once
     * for the life of this loader.
     */
    private val fontCache = HashMap<String, Typeface>()

    /**
     * Returns the cached typeface, or decodes the asset and stores it. The return inside run exits
     * the whole function. A missing or unreadable asset throws, and the public getters catch that
     * and use the bundled default.
     */
    private fun getFontFromAssets(font: String): Typeface {
        return fontCache[font] ?: run {
            val typeface = Typeface.createFromAsset(context.assets, font)
            fontCache[font] = typeface
            return typeface
        }
    }

    /**
     * Lookup order is the asset path in fontFamilyMediumValue, then the theme's font resource id,
     * then the bundled medium font. If ResourcesCompat.getFont yields null for the theme's id,
     * that null is returned as is and does not fall through to the default.
     */
    fun getFontFamilyMedium(): Typeface? {
        try {
            // The return inside let leaves the method. The fallback below therefore runs only when
            // theme is null or a lookup threw.
            SdkState.getGlobalReportConfiguration().theme?.let {
                return if (it.fontFamilyMediumValue != null) getFontFromAssets(
                    it.fontFamilyMediumValue ?: ""
                )
                else ResourcesCompat.getFont(context, it.fontFamilyMedium)
            }
        } catch (ignored: Exception) {
        }

        return ResourcesCompat.getFont(context, R.font.shake_sdk_roobert_medium)
    }

    /**
     * Uses the same three-step lookup as the medium font, with the bold fields and the bundled
     * bold font.
     */
    fun getFontFamilyBold(): Typeface? {
        try {
            SdkState.getGlobalReportConfiguration().theme?.let {
                return if (it.fontFamilyBoldValue != null) getFontFromAssets(
                    it.fontFamilyBoldValue ?: ""
                )
                else ResourcesCompat.getFont(context, it.fontFamilyBold)
            }
        } catch (ignored: Exception) {
        }

        return ResourcesCompat.getFont(context, R.font.shake_sdk_roobert_bold)
    }

    /**
     * All color getters follow one pattern. A set ...Value is returned directly as a color int,
     * otherwise the theme's color resource id is resolved. ContextCompat.getColor throws for an
     * unknown id, which sends control to the bundled default.
     */
    fun getBackgroundColor(): Int {
        try {
            SdkState.getGlobalReportConfiguration().theme?.let {
                return if (it.backgroundColorValue != null) it.backgroundColorValue ?: 0
                else ContextCompat.getColor(context, it.backgroundColor)
            }
        } catch (ignored: Exception) {
        }

        return ContextCompat.getColor(context, R.color.shake_sdk_primary_color)
    }

    fun getSecondaryBackgroundColor(): Int {
        try {
            SdkState.getGlobalReportConfiguration().theme?.let {
                return if (it.secondaryBackgroundColorValue != null) it.secondaryBackgroundColorValue
                    ?: 0
                else ContextCompat.getColor(context, it.secondaryBackgroundColor)
            }
        } catch (ignored: Exception) {
        }

        return ContextCompat.getColor(context, R.color.shake_sdk_secondary_color)
    }

    fun getTextColor(): Int {
        try {
            SdkState.getGlobalReportConfiguration().theme?.let {
                return if (it.textColorValue != null) it.textColorValue ?: 0
                else ContextCompat.getColor(context, it.textColor)
            }
        } catch (ignored: Exception) {
        }

        return ContextCompat.getColor(context, R.color.shake_sdk_primary_text_color)
    }

    fun getSecondaryTextColor(): Int {
        try {
            SdkState.getGlobalReportConfiguration().theme?.let {
                return if (it.secondaryTextColorValue != null) it.secondaryTextColorValue ?: 0
                else ContextCompat.getColor(context, it.secondaryTextColor)
            }
        } catch (ignored: Exception) {
        }

        return ContextCompat.getColor(context, R.color.shake_sdk_secondary_text_color)
    }

    /**
     * The accent color feeds the button background and the switch thumb and track in the base
     * views.
     */
    fun getAccentColor(): Int {
        try {
            SdkState.getGlobalReportConfiguration().theme?.let {
                return if (it.accentColorValue != null) it.accentColorValue ?: 0
                else ContextCompat.getColor(context, it.accentColor)
            }
        } catch (ignored: Exception) {
        }

        return ContextCompat.getColor(context, R.color.shake_sdk_accent_color)
    }

    fun getAccentTextColor(): Int {
        try {
            SdkState.getGlobalReportConfiguration().theme?.let {
                return if (it.accentTextColorValue != null) it.accentTextColorValue ?: 0
                else ContextCompat.getColor(context, it.accentTextColor)
            }
        } catch (ignored: Exception) {
        }

        return ContextCompat.getColor(context, R.color.shake_sdk_accent_text_color)
    }

    fun getOutlineColor(): Int {
        try {
            SdkState.getGlobalReportConfiguration().theme?.let {
                return if (it.outlineColorValue != null) it.outlineColorValue ?: 0
                else ContextCompat.getColor(context, it.outlineColor)
            }
        } catch (ignored: Exception) {
        }

        return ContextCompat.getColor(context, R.color.shake_sdk_outline_color)
    }

    /**
     * borderRadiusValue is returned with no unit conversion. A resource id goes through
     * getDimension, which converts dp to pixels for the current display. For example, 8dp at
     * density 2.0 gives 16f.
     */
    fun getBorderRadius(): Float {
        try {
            SdkState.getGlobalReportConfiguration().theme?.let {
                return if (it.borderRadiusValue != null) it.borderRadiusValue ?: 0f
                else context.resources.getDimension(it.borderRadius)
            }
        } catch (ignored: Exception) {
        }

        return context.resources.getDimension(R.dimen.shake_sdk_border_radius)
    }

    /**
     * Resolves the same way as the border radius and falls back to the bundled card elevation.
     */
    fun getElevation(): Float {
        try {
            SdkState.getGlobalReportConfiguration().theme?.let {
                return if (it.elevationValue != null) it.elevationValue ?: 0f
                else context.resources.getDimension(it.elevation)
            }
        } catch (ignored: Exception) {
        }

        return context.resources.getDimension(R.dimen.shake_sdk_card_elevation)
    }
}
