/*
 * Mutable ticket record; every field defaults to null except the Int syncedRead, which starts at
 * 0.
 */
package com.syvinor.shake.internal.data.db.models

internal data class DbTicket(

    var id: String? = null,

    var screenshot: String? = null,

    var time: String? = null,

    var title: String? = null,

    var type: String? = null,

    var lastActivity: String? = null,

    var syncedRead: Int = 0

)
