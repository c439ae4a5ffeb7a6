/*
 * Holds a chat notification's id, user id, title and message, each defaulting to an empty string;
 * the companion constants give each field a string name.
 */
package com.syvinor.shake.chat

import androidx.annotation.Keep

@Keep
data class ChatNotification(
    var id: String = "",
    var userId: String = "",
    var title: String = "",
    var message: String = ""
) {
    @Keep
    companion object {
        const val ID = "ticket_id"
        const val USER = "user_id"
        const val TITLE = "ticket_title"
        const val MESSAGE = "message"
    }
}
