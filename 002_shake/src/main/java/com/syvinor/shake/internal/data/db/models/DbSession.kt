/*
 * Mutable stored record of one session: every text and duration field is nullable, and the ANR
 * flag starts false.
 */
package com.syvinor.shake.internal.data.db.models

internal class DbSession {
    var id: Int = 0

    var sessionId: String? = null

    var deviceData: String? = null

    var sessionDuration: Long? = null

    var startedAt: String? = null

    var endedAt: String? = null

    var endReason: String? = null

    var experiencedAnr: Boolean = false
}
