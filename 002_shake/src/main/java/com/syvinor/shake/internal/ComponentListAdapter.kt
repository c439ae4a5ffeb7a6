/*
 * Maps integer view types to component view holders. onCreateViewHolder inflates the layout for a
 * type, and onBindViewHolder casts both the holder and the item at that position to the matching
 * pair, assigns the component and calls bind(). Types outside the handled codes fall through to
 * ComponentAdapter in both methods. The payload-carrying bind only acts on type 4: it reads the
 * first payload as a list of IdentifiedItem and submits it to the file list instead of rebinding
 * the whole row.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvinor.shake.R

/**
 * Generic list adapter that can show components.
 */
internal class ComponentListAdapter : ComponentAdapter() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ThemedViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Codes 0 to 6 and 11 are handled here, and the same codes are switched on in
        // onBindViewHolder, so adding a type means extending both when blocks with the same number
        // and holder class.
        return when (viewType) {
            0 -> TextItemViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_text,
                    parent,
                    false
                )
            )
            // Code 11 is the heading type; branch order is irrelevant, only the numeric value has
            // to match.
            11 -> HeadingViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_heading,
                    parent,
                    false
                )
            )
            1 -> InputViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_input,
                    parent,
                    false
                )
            )
            2 -> PickerViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_picker,
                    parent,
                    false
                )
            )
            3 -> LogoViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_logo,
                    parent,
                    false
                )
            )
            4 -> FileListViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_files,
                    parent,
                    false
                )
            )
            5 -> ValidationViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_input_validation,
                    parent,
                    false
                )
            )
            6 -> OptionViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_option,
                    parent,
                    false
                )
            )
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(
        holder: ThemedViewHolder,
        position: Int
    ) {
        // Switches on holder.itemViewType rather than on the item, so the holder created for a
        // code decides which item class is expected; an item of another class at that position
        // makes the hard cast throw ClassCastException.
        when (holder.itemViewType) {
            0 -> {
                val viewHolder = holder as TextItemViewHolder
                val component = getItem(position) as SubtitleItem
                // HeadingViewHolder and ValidationViewHolder read component as a lateinit field
                // inside bind(), so the assignment has to come before the bind() call.
                viewHolder.component = component
                viewHolder.bind()
            }
            11 -> {
                val viewHolder = holder as HeadingViewHolder
                val component = getItem(position) as HeadingItem
                viewHolder.component = component
                viewHolder.bind()
            }
            1 -> {
                val viewHolder = holder as InputViewHolder
                val component = getItem(position) as InputItem
                viewHolder.component = component
                viewHolder.bind()
            }
            2 -> {
                val viewHolder = holder as PickerViewHolder
                val component = getItem(position) as PickerComponent
                viewHolder.component = component
                viewHolder.bind()
            }
            3 -> {
                val viewHolder = holder as LogoViewHolder
                val component = getItem(position) as LogoComponent
                viewHolder.component = component
                viewHolder.bind()
            }
            4 -> {
                val viewHolder = holder as FileListViewHolder
                val component = getItem(position) as AttachmentsItem
                viewHolder.component = component
                viewHolder.bind()
            }
            5 -> {
                val viewHolder = holder as ValidationViewHolder
                val component = getItem(position) as ValidationItem
                viewHolder.component = component
                viewHolder.bind()
            }
            6 -> {
                val viewHolder = holder as OptionViewHolder
                val component = getItem(position) as OptionItem
                viewHolder.component = component
                viewHolder.bind()
            }
            else -> super.onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(
        holder: ThemedViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // When payloads are present, holders of any type other than 4 are left untouched, so their
        // views keep whatever they showed before.
        if (payloads.isNullOrEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Used for delta updates, submit changes to specified files only.
            when (holder.itemViewType) {
                // Only payloads[0] is read and later payloads are ignored; if it is not a List
                // nothing happens, and entries that are not IdentifiedItem are dropped, e.g. a
                // payload listOf(fileA, "x") submits just [fileA].
                4 -> {
                    val viewHolder = holder as FileListViewHolder
                    (payloads[0] as? List<*>)?.filterIsInstance<IdentifiedItem>()?.let {
                        viewHolder.submitFiles(
                            it
                        )
                    }
                }
            }
        }
    }
}
