package com.syvinor.shake.internal

/**
 * Tagged with type 5; isCustom is fixed at construction and only readable from outside.
 */
internal class NumberedItem(val number: Int? = null, custom: Boolean = false, id: Int = -1) :
    TaggedItem(id, 5, "") {
    var isCustom: Boolean = false
        private set

    init {
        isCustom = custom
    }
}
