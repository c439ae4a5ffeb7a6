package com.syvinor.shake.internal

class ButtonItem(
    val message: String,
    val priority: Int,
    val onPressed: () -> Unit,
    id: Int = -1,
    tag: String = ""
) : ListItem(id, itemType = 17, tag = tag)
