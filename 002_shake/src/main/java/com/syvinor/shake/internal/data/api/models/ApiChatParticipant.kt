/*
 * Gson model of a chat participant whose id, name and role are raw strings, each null when its key
 * is absent.
 */
package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ApiChatParticipant(

    @Expose
    @SerializedName("id")
    var id: String? = null,

    @Expose
    @SerializedName("name")
    var name: String? = null,

    @Expose
    @SerializedName("role")
    var role: String? = null,
)
