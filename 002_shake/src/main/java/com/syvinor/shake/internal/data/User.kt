/*
 * Mutable user record with ids, string metadata and an unsynced flag.
 */
package com.syvinor.shake.internal.data

class User {
    var id: Int = 1
    var userId: String? = null
    var endUserId = ""
    var metadata: Map<String, String> = HashMap()
    var isSynced: Boolean = false
}
