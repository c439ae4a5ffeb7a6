package com.syvinor.shake.form

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A value that holds collection of ShakeForm items.
 *
 */
@Keep
class ShakeForm(components: MutableList<ShakeFormComponent>) {
    /**
     * Only fields marked Expose are written when Gson runs with expose filtering, so components is
     * serialized.
     */
    @SerializedName("components")
    @Expose
    var components: MutableList<ShakeFormComponent> = components
}
