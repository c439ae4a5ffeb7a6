/*
 * Holds one chat message as a mutable value; every field is nullable and defaults to null.
 */
package com.syvinor.shake.internal.domain.models

data class ChatMessage(

    var id: String? = null,

    var body: String? = null,

    var synced: Boolean? = null,

    var failed: Boolean? = null,

    var ticketId: String? = null,

    var timestamp: String? = null,

    var senderId: String? = null,

    var read: Boolean? = null

)
