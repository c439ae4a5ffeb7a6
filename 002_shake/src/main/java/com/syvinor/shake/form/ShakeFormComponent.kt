/*
 * Base for form components: it stores a type string, which Gson writes as "type", and an id that
 * defaults to RandomUtils.nextRandomInt() when the caller gives none.
 */
package com.syvinor.shake.form

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvinor.shake.internal.RandomUtils

/**
 * A value that base component of ShakeForm items.
 *
 */
@Keep
open class ShakeFormComponent constructor(type: String, id: Int = RandomUtils.nextRandomInt()) {

    @SerializedName("type")
    @Expose
    val type: String = type
    val id: Int = id

}
