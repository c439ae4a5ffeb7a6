/*
 * Home action subtype that sets title, subtitle and icon as resource ids or direct values; every
 * constructor hands ShakeHomeAction a null handler.
 */
package com.syvinor.shake.actions

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes

@Keep
class ShakeHomeSubmitAction : ShakeHomeAction {
    constructor() : super()
    constructor(@StringRes title: Int? = null, @StringRes subtitle: Int? = null, @DrawableRes icon: Int? = null) : super(title, subtitle, icon, null)
    constructor(title: String? = null, subtitle: String? = null, icon: Drawable? = null) : super(title, subtitle, icon, null)
}
