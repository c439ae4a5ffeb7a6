/*
 * Holds a ticket's fields as nullable strings, each null unless set.
 */
package com.syvinor.shake.internal.data

data class Ticket(
    var screenshot: String? = null,
    var timeFrame: String? = null,
    var timestamp: String? = null,
    var title: String? = null,
    var type: String? = null
)
