/*
 * Carries the same key, label, initial value and required flag as a text input, but tags itself
 * with the type "title" through the superclass.
 */
package com.syvinor.shake.form

import androidx.annotation.Keep
import androidx.annotation.StringRes

@Keep
class ShakeTitle : ShakeFormComponent {
    var key: String
    @StringRes
    var label: Int? = null
    var labelValue: String? = null
    var initialValue: String
    var required: Boolean

    constructor(key: String, @StringRes label: Int, initialValue: String = "", required: Boolean = false) :
            super(TYPE) {
        this.key = key
        this.label = label
        this.initialValue = initialValue
        this.required = required
    }

    /**
     * The resource label stays null here; passing a null string leaves both label fields unset.
     */
    constructor(key: String, label: String?, initialValue: String = "", required: Boolean = false) :
            super(TYPE) {
        this.key = key
        this.labelValue = label
        this.initialValue = initialValue
        this.required = required
    }

    companion object {
        const val TYPE = "title"
    }
}
