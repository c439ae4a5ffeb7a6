package com.syvinor.shake.internal

/**
 * The fixed 23 is passed to TaggedItem together with viewType and tag.
 */
internal class TitledAction(
    title: String,
    onPressed: () -> Unit,
    viewType: Int = -1,
    tag: String = "",
) : TaggedItem(viewType, 23, tag) {
    var title: String = title
        /**
         * The title can be changed only from inside this class.
         */
        private set
    val onPressed: () -> Unit = onPressed
}
