/*
 * Holds an action row's message, icon and press callback; the message cannot be reassigned outside
 * the class.
 */
package com.syvinor.shake.internal

internal class UserActionItem(
    message: String,
    val icon: Int,
    val onPressed: () -> Unit,
    id: Int = -1,
    tag: String = ""
) : TaggedItem(id, 17, tag) {
    var message: String = message
        private set
}
