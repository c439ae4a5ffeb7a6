package com.syvinor.shake.internal

/**
 * Tagged with type 5; isErrorShown is fixed at construction and only readable from outside.
 */
internal class ValidationItem(val errorTextRes: Int? = null, errorShown: Boolean = false, id: Int = -1) :
    TaggedItem(id, 5, "") {
    /**
     * The setter is private, so only init writes this value.
     */
    var isErrorShown: Boolean = false
        private set

    init {
        isErrorShown = errorShown
    }
}
