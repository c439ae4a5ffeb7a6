package com.syvinor.shake.internal

/**
 * Type code 2 makes this render through PickerViewHolder in ComponentListAdapter.
 */
internal class PickerComponent(
    var title: String? = null,
    var subtitle: String? = null,
    var titleRes: Int? = null,
    val items: List<PickerItem>,
    var selectedIndex: Int,
    var action: (() -> Unit?)? = null,
    val id: Int = -1,
    tag: String = ""
) : TaggedItem(id, 2, tag)
