/*
 * Mutable chat participant record; all three fields default to null.
 */
package com.syvinor.shake.internal.data.db.models

internal data class DbChatParticipant(

    var id: String? = null,

    var name: String? = null,

    var role: String? = null

)
