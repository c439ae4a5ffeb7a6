package com.syvinor.shake.form

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes

/**
 * Associated picker item used for picker widget.
 *
 */
@Keep
class ShakePickerItem {
    var key = ""

    @StringRes
    var text: Int? = null
    var textValue: String? = null

    @DrawableRes
    var icon: Int? = null
    var iconValue: Drawable? = null

    /**
     * Free-form data kept beside the item; nothing here reads it.
     */
    var tag: String? = null

    /**
     * @param key The key of picker item
     * @param text The name of picker item
     * @param icon The icon of picker item
     * @param tag Optional identifier for data that you want to associate with this picker item
     */
    constructor(key: String, @StringRes text: Int, @DrawableRes icon: Int? = null, tag: String? = null) {
        this.key = key
        this.text = text
        this.icon = icon
        this.tag = tag
    }

    /**
     * @param key The key of picker item
     * @param text The name of picker item
     * @param icon The icon of picker item
     * @param tag Optional identifier for data that you want to associate with this picker item
     */
    constructor(key: String, text: String?, icon: Drawable? = null, tag: String? = null) {
        this.key = key
        this.textValue = text
        this.iconValue = icon
        this.tag = tag
    }
}
