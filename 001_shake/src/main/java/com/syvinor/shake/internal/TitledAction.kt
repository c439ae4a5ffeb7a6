package com.syvinor.shake.internal

/**
 * The fixed 23 is passed to TaggedItem together with id and tag.
 */
internal class TitledAction(
    title: String,
    onPressed: () -> Unit,
    id: Int = -1,
    tag: String = "",
) : TaggedItem(id, 23, tag) {
    var title: String = title
        /**
         * The title can be changed only from inside this class.
         */
        private set
    val onPressed: () -> Unit = onPressed
}
