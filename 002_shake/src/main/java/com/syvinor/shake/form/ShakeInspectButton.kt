package com.syvinor.shake.form

import androidx.annotation.Keep

/**
 * Shake form component that shows an inspect button.
 *
 */
@Keep
class ShakeInspectButton : ShakeFormComponent(TYPE) {
    /**
     * Sent as the serialized type of this component.
     */
    companion object {
        const val TYPE = "inspect"
    }
}
