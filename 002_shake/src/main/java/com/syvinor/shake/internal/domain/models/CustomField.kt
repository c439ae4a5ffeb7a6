/*
 * Holds a custom field's type, label and value as read-only nullable strings, set once in the
 * constructor.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Custom field model.
 */
class CustomField : Serializable {

    /**
     * Expose lets Gson include these fields even when it is set to keep only exposed ones.
     */
    @Expose
    @SerializedName("type")
    val type: String?

    @Expose
    @SerializedName("label")
    val label: String?

    @Expose
    @SerializedName("value")
    val value: String?

    constructor(type: String?, label: String?, value: String?) {
        this.type = type
        this.label = label
        this.value = value
    }

}
