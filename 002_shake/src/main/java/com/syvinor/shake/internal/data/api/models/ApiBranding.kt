/*
 * Gson model for branding data, read from the background_color and slogan keys; both stay null
 * when absent.
 */
package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ApiBranding(
    @Expose
    @SerializedName("background_color")
    var color: String? = null,

    @Expose
    @SerializedName("slogan")
    var slogan: String? = null
) : Serializable
