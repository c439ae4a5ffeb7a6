/*
 * Heading list item that holds either a string resource id or literal text.
 */
package com.syvinor.shake.internal

internal class HeadingItem(val textRes: Int? = null, val text: String = "", id: Int = -1, tag: String = "") :
    TaggedItem(id, 11, tag)
