/*
 * Holds one ticket row's display fields; if no code is given, it is the hash of title plus time.
 */
package com.syvinor.shake.internal

internal class TicketListItem(
    val ticketId: String,
    val title: String,
    val subtitle: String,
    val time: String,
    val screenshot: String?,
    val read: Boolean = true,
    val onPressed: (String) -> Unit,
    code: Int = (title + time).hashCode(),
    tag: String = ""
) : TaggedItem(code, 8, tag)
