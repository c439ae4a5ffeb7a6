package com.syvinor.shake.form

import androidx.annotation.Keep
import androidx.annotation.StringRes

/**
 * Shake form component for an email field.
 *
 */
@Keep
class ShakeEmail : ShakeFormComponent {

    companion object {
        const val TYPE = "email"
    }

    /**
     * Empty until a constructor sets it; both constructors require a key.
     */
    var key = ""

    @StringRes
    var label: Int? = null
    var labelValue: String? = null
    var initialValue = ""
    /**
     * No initializer, so every constructor must assign it before the object is usable.
     */
    var required: Boolean

    /**
     * @param key The key of the field
     * @param label The name of custom field
     * @param initialValue Set initial value for email
     * @param required Set to true to make the field required
     */
    constructor(key: String, @StringRes label: Int, initialValue: String = "", required: Boolean = false) : super(TYPE) {
        this.key = key
        this.label = label
        this.initialValue = initialValue
        this.required = required
    }

    /**
     * @param key The key of the field
     * @param labelValue The name of custom field
     * @param initialValue Set initial value for email
     * @param required Set to true to make the field required
     */
    constructor(key: String, labelValue: String?, initialValue: String = "", required: Boolean = false) : super(TYPE) {
        this.key = key
        this.labelValue = labelValue
        this.initialValue = initialValue
        this.required = required
    }
}
