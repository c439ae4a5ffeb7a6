/*
 * Describes one text field of a form: a key, a label given either as a string resource or as plain
 * text, an initial value and a required flag, with TYPE handed to the ShakeFormComponent
 * superclass.
 */
package com.syvinor.shake.form

import androidx.annotation.Keep
import androidx.annotation.StringRes

@Keep
class ShakeTextInput : ShakeFormComponent {
    var key: String
    @StringRes
    var label: Int? = null
    var labelValue: String? = null
    var initialValue: String
    var required: Boolean

    /**
     * Only the resource label is set here, so labelValue stays null.
     */
    constructor(key: String, @StringRes label: Int, initialValue: String = "", required: Boolean = false) :
            super(TYPE) {
        this.key = key
        this.label = label
        this.initialValue = initialValue
        this.required = required
    }

    /**
     * Here label stays null and labelValue holds the text.
     */
    constructor(key: String, label: String?, initialValue: String = "", required: Boolean = false) :
            super(TYPE) {
        this.key = key
        this.labelValue = label
        this.initialValue = initialValue
        this.required = required
    }

    companion object {
        const val TYPE = "text_input"
    }
}
