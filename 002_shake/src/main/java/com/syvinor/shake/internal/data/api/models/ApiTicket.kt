/*
 * Gson model of a ticket that holds a screenshot link, creation time, title, type and the list of
 * chat messages nested in it.
 */
package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Two property names differ from their JSON keys: screenshot reads screenshot_url and time reads
 * created; messages stays null, not empty, when missing.
 */
data class ApiTicket(

    @Expose
    @SerializedName("id")
    var id: String? = null,

    @Expose
    @SerializedName("screenshot_url")
    var screenshot: String? = null,

    @Expose
    @SerializedName("created")
    var time: String? = null,

    @Expose
    @SerializedName("title")
    var title: String? = null,

    @Expose
    @SerializedName("type")
    var type: String? = null,

    @Expose
    @SerializedName("messages")
    var messages: List<ApiChatMessage>? = null,
)
