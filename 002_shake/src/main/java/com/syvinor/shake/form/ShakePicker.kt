package com.syvinor.shake.form

import androidx.annotation.Keep
import androidx.annotation.StringRes

/**
 * Shake form component for a picker.
 *
 */
@Keep
class ShakePicker : ShakeFormComponent {

    companion object {
        const val TYPE = "picker"
    }

    var key = ""

    @StringRes
    var label: Int? = null
    var labelValue: String? = null
    /**
     * The list passed in is stored as is, not copied, so later changes by the caller show through.
     */
    var items: MutableList<ShakePickerItem> = mutableListOf()

    /**
     * @param key The key of the field
     * @param label The name of custom field
     * @param items The Items that picker will use
     */
    constructor(key: String, @StringRes label: Int, items: MutableList<ShakePickerItem>) : super(
        TYPE
    ) {
        this.key = key
        this.label = label
        this.items = items
    }

    /**
     * @param key The key of the field
     * @param label The name of custom field
     * @param items The Items that picker will use
     */
    constructor(key: String, label: String?, items: MutableList<ShakePickerItem>) : super(TYPE) {
        this.key = key
        this.labelValue = label
        this.items = items
    }
}
