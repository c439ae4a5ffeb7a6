/*
 * Gson model of one chat message from the API, holding its id, creation time, sender id, text and
 * read flag.
 */
package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson can build it through the no-argument constructor; isRead
 * then stays false when is_read is missing.
 */
data class ApiChatMessage(

    @Expose
    @SerializedName("id")
    var id: String? = null,

    @Expose
    @SerializedName("created")
    var created: String? = null,

    @Expose
    @SerializedName("user_id")
    var userId: String? = null,

    @Expose
    @SerializedName("message")
    var message: String? = null,

    @Expose
    @SerializedName("is_read")
    var isRead: Boolean = false,
)
