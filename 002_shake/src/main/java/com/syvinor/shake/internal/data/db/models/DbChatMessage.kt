/*
 * Mutable chat message record whose fields all default, so an empty instance can be filled later.
 */
package com.syvinor.shake.internal.data.db.models

internal data class DbChatMessage(

    var id: String? = null,

    var body: String? = null,

    var synced: Int = 0,

    var failed: Int = 0,

    var read: Int = 0,

    var ticketId: String? = null,

    var timestamp: String? = null,

    var senderId: String? = null
)
