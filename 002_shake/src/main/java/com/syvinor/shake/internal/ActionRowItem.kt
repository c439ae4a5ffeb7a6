/*
 * Mutable row data with a press callback, built on TaggedItem with fixed value 18.
 */
package com.syvinor.shake.internal

internal class ActionRowItem(
    var title: String,
    var statusCode: String,
    var priority: Int,
    var weight: Float,
    val onPressed: () -> Unit,
    code: Int = -1,
    tag: String = "",
) : TaggedItem(code, 18, tag)
