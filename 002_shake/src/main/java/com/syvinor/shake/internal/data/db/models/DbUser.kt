/*
 * Mutable user record; id defaults to 1, metadata to a new HashMap, isSynced to false.
 */
package com.syvinor.shake.internal.data.db.models

internal data class DbUser(

    var id: Int = 1,

    var userId: String? = null,

    var endUserId: String = "",

    var metadata: Map<String, String> = HashMap(),

    var isSynced: Boolean = false
)
