/*
 * A list row with an editable title and a press action, bound as view type 20.
 */
package com.syvinor.shake.internal

internal class ActionItem(var title: String, public val onPressed: () -> Unit, code: Int = -1, tag: String = "") :
    TaggedItem(
        code,
        20, tag
    )
