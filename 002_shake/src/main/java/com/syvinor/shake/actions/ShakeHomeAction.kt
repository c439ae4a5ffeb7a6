/*
 * Holds a home-screen action's title, subtitle and icon, either as Android resource ids or as
 * direct String and Drawable values, plus an optional handler lambda; each constructor fills only
 * one of the two forms and leaves the other null.
 */
package com.syvinor.shake.actions

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes

@Keep
open class ShakeHomeAction {

    @StringRes
    var title: Int? = null
    var titleValue: String? = null

    @StringRes
    var subtitle: Int? = null
    var subtitleValue: String? = null

    @DrawableRes
    var icon: Int? = null
    var iconValue: Drawable? = null

    var handler: (() -> Unit)? = null

    /**
     * Leaves every field null so callers can set the properties afterwards.
     */
    constructor()

    constructor(@StringRes title: Int? = null, @StringRes subtitle: Int? = null, @DrawableRes icon: Int? = null, handler: (() -> Unit)? = null) {
        this.title = title
        this.subtitle = subtitle
        this.icon = icon
        this.handler = handler
    }

    constructor(titleValue: String?, subtitleValue: String?, iconValue: Drawable?, handler: (() -> Unit)?) {
        this.titleValue = titleValue
        this.subtitleValue = subtitleValue
        this.iconValue = iconValue
        this.handler = handler
    }
}
