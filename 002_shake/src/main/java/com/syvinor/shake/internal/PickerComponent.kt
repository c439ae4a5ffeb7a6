package com.syvinor.shake.internal

/**
 * Type code 2 makes this render through PickerViewHolder in ComponentListAdapter2.
 */
internal class PickerComponent(
    var title: String? = null,
    var subtitle: String? = null,
    var titleRes: Int? = null,
    val items: List<String>,
    var selectedIndex: Int,
    var action: (() -> Unit?)? = null,
    code: Int = -1,
    tag: String = ""
) : TaggedItem(code, 2, tag)
