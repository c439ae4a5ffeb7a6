package com.syvinor.shake.internal

/**
 * Logo item with a title, an icon and a press action.
 */
internal class LogoComponent(
    val titleRes: Int,
    val iconRes: Int,
    val onPressed: () -> Unit,
    id: Int = -1,
    tag: String = "",
) : TaggedItem(id, 3, tag)
