package com.syvinor.shake.form

import androidx.annotation.Keep

/**
 * Shake form component for attachments.
 *
 */
@Keep
class ShakeAttachments : ShakeFormComponent(TYPE) {
    /**
     * Sent as the serialized type of this component.
     */
    companion object {
        const val TYPE = "attachments"
    }
}
