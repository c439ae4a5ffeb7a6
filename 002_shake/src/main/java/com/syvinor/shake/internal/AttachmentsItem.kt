package com.syvinor.shake.internal

/**
 * The attachments row of the new ticket form: the file items in order, then the add button. The
 * Int callbacks get the position of the pressed file, which is its index in the attachment list.
 */
internal class AttachmentsItem(
    var files: List<IdentifiedItem>,
    val onAddClick: () -> Unit,
    val onRemoveClick: (Int) -> Unit,
    val onVideoClick: (Int) -> Unit,
    val onImageClick: (Int) -> Unit,
    val onOtherClick: (Int) -> Unit,
    id: Int = -1,
    tag: String = "",
) : TaggedItem(id, 4, tag)
