/*
 * Holds a visual theme in two parallel forms: resource IDs for fonts, colors and dimensions, which
 * default to the library's bundled resources, and raw values, which default to null. Each of the
 * two filled-in constructors sets only one form. The resource-ID one leaves every raw value null,
 * and the raw-value one leaves every ID at its default. All fields stay mutable, so callers can
 * also change single entries after construction.
 */
package com.syvinor.shake.theme

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.FontRes
import androidx.annotation.Keep
import com.syvinor.shake.R

@Keep
class ShakeTheme {
    /**
     * The resource-type annotations let lint flag an ID of the wrong kind, such as a color passed
     * as a font.
     */
    @FontRes
    var fontFamilyMedium: Int = R.font.shake_sdk_roobert_medium

    @FontRes
    var fontFamilyBold: Int = R.font.shake_sdk_roobert_bold

    @ColorRes
    var backgroundColor: Int = R.color.shake_sdk_primary_color

    @ColorRes
    var secondaryBackgroundColor: Int = R.color.shake_sdk_secondary_color

    @ColorRes
    var textColor: Int = R.color.shake_sdk_primary_text_color

    @ColorRes
    var secondaryTextColor: Int = R.color.shake_sdk_secondary_text_color

    @ColorRes
    var accentColor: Int = R.color.shake_sdk_accent_color

    @ColorRes
    var accentTextColor: Int = R.color.shake_sdk_accent_text_color

    @ColorRes
    var outlineColor: Int = R.color.shake_sdk_outline_color

    @DimenRes
    var borderRadius: Int = R.dimen.shake_sdk_border_radius

    @DimenRes
    var elevation: Int = R.dimen.shake_sdk_card_elevation

    /**
     * Raw counterparts of the ID fields above, in the same order, where null means not set. Fonts
     * are given as strings, colors as ints and the two dimensions as floats.
     */
    var fontFamilyMediumValue: String? = null
    var fontFamilyBoldValue: String? = null
    var backgroundColorValue: Int? = null
    var secondaryBackgroundColorValue: Int? = null
    var textColorValue: Int? = null
    var secondaryTextColorValue: Int? = null
    var accentColorValue: Int? = null
    var accentTextColorValue: Int? = null
    var outlineColorValue: Int? = null
    var borderRadiusValue: Float? = null
    var elevationValue: Float? = null

    /**
     * Keeps every default. Because Kotlin prefers a candidate that needs no default arguments, a
     * call to ShakeTheme() resolves here, not to the all-defaults constructor below.
     */
    constructor()

    /**
     * All eleven arguments are required, and all of them are Int. Eleven non-null Ints passed by
     * position can only match this constructor, since the other one starts with two String?
     * parameters.
     */
    constructor(
        fontFamilyMedium: Int,
        fontFamilyBold: Int,
        backgroundColor: Int,
        secondaryBackgroundColor: Int,
        textColor: Int,
        secondaryTextColor: Int,
        accentColor: Int,
        accentTextColor: Int,
        outlineColor: Int,
        borderRadius: Int,
        elevation: Int,
    ) {
        this.fontFamilyMedium = fontFamilyMedium
        this.fontFamilyBold = fontFamilyBold
        this.backgroundColor = backgroundColor
        this.secondaryBackgroundColor = secondaryBackgroundColor
        this.textColor = textColor
        this.secondaryTextColor = secondaryTextColor
        this.accentColor = accentColor
        this.accentTextColor = accentTextColor
        this.outlineColor = outlineColor
        this.borderRadius = borderRadius
        this.elevation = elevation
    }


    constructor(
        fontFamilyMediumValue: String? = null,
        fontFamilyBoldValue: String? = null,
        backgroundColorValue: Int? = null,
        secondaryBackgroundColorValue: Int? = null,
        textColorValue: Int? = null,
        secondaryTextColorValue: Int? = null,
        accentColorValue: Int? = null,
        accentTextColorValue: Int? = null,
        outlineColorValue: Int? = null,
        borderRadiusValue: Float? = null,
        elevationValue: Float? = null,
    ) {
        this.fontFamilyMediumValue = fontFamilyMediumValue
        this.fontFamilyBoldValue = fontFamilyBoldValue
        this.backgroundColorValue = backgroundColorValue
        this.secondaryBackgroundColorValue = secondaryBackgroundColorValue
        this.textColorValue = textColorValue
        this.secondaryTextColorValue = secondaryTextColorValue
        this.accentColorValue = accentColorValue
        this.accentTextColorValue = accentTextColorValue
        this.outlineColorValue = outlineColorValue
        this.borderRadiusValue = borderRadiusValue
        this.elevationValue = elevationValue
    }
}
