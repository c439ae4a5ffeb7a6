/*
 * Mutable user record in which each instance gets its own metadata HashMap, whose values may be
 * null.
 */
package com.syvinor.shake.internal.domain.models

import java.util.HashMap

internal data class User(
    var id: Int = 1,
    var userId: String? = null,
    var endUserId: String = "",
    var metadata: MutableMap<String, String?> = HashMap(),
    var isSynced: Boolean = false,
)
