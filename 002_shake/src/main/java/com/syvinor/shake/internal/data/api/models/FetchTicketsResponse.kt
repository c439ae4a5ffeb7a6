/*
 * Gson model of a ticket-fetch reply; JSON "users" fills participants, "tickets" fills tickets,
 * and a missing key leaves null.
 */
package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal data class FetchTicketsResponse(
    @SerializedName("users")
    @Expose
    var participants: List<ApiChatParticipant>? = null,

    @SerializedName("tickets")
    @Expose
    var tickets: List<ApiTicket>? = null
)
