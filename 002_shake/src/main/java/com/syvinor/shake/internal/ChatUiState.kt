package com.syvinor.shake.internal

/**
 * The rows of a list screen, in display order; each view model publishes one of these and the
 * screen hands the items to its adapter.
 */
internal class ChatUiState {
    /**
     * Starts empty; rows are added in the order they are shown.
     */
    val items: MutableList<TaggedItem> = ArrayList()
}
