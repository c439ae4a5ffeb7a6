/*
 * Mutable ticket record whose properties all have defaults, so a ticket can be built empty and
 * filled in later.
 */
package com.syvinor.shake.internal.domain.models

internal data class Ticket(
    var id: String? = null,
    var screenshot: String? = null,
    var timeFrame: String? = null,
    var timestamp: String? = null,
    var title: String? = null,
    var read: Boolean = true,
    var type: String? = null,
)
