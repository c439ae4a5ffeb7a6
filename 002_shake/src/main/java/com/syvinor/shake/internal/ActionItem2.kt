package com.syvinor.shake.internal

internal class ActionItem2(
    message: String,
    val type: Int,
    val onPressed: () -> Unit,
    message2: Int = -1,
    tag: String = ""
) : TaggedItem(message2, 17, tag) {
    var message: String = message
        private set
}
