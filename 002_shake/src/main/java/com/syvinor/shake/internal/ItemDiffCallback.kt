/*
 * Tells DiffUtil how rows of TaggedItem change between two lists. Rows are matched by code alone.
 * For each known row type, only the one or two fields that can change are compared. Attachment and
 * chat rows also hand a payload to the adapter so it can rebind them in part.
 */
package com.syvinor.shake.internal

import androidx.recyclerview.widget.DiffUtil

internal class ItemDiffCallback : DiffUtil.ItemCallback<TaggedItem>() {

    override fun areItemsTheSame(oldItem: TaggedItem, newItem: TaggedItem): Boolean {
        // Rows of different types that share a code count as the same row, and then fall to the
        // else branch below.
        return oldItem.code == newItem.code
    }

    override fun areContentsTheSame(oldItem: TaggedItem, newItem: TaggedItem): Boolean {
        // Both items must be of the same listed type for a field check; any other pair counts as
        // unchanged, so DiffUtil dispatches no change for it.
        return when {
            oldItem is SubtitleItem && newItem is SubtitleItem -> {
                oldItem.message == newItem.message
            }

            oldItem is AttachmentsItem && newItem is AttachmentsItem -> {
                oldItem.files == newItem.files
            }

            oldItem is ItemListRow && newItem is ItemListRow -> {
                oldItem.items == newItem.items
            }

            oldItem is PickerComponent && newItem is PickerComponent -> {
                oldItem.selectedIndex == newItem.selectedIndex
            }

            oldItem is ValidationItem && newItem is ValidationItem -> {
                oldItem.isErrorShown == newItem.isErrorShown
            }

            oldItem is ChatMessageItem && newItem is ChatMessageItem -> {
                // Message text is not compared, so a chat row with new text but the same grouping
                // flags is not rebound.
                oldItem.isTimeVisible == newItem.isTimeVisible && oldItem.isFirstInGroup == newItem.isFirstInGroup
            }

            oldItem is TicketListItem && newItem is TicketListItem -> {
                oldItem.read == newItem.read
            }

            else -> true
        }
    }

    /**
     * DiffUtil asks for a payload only when areItemsTheSame is true and areContentsTheSame is
     * false. The base call returns null, which means a full rebind.
     */
    override fun getChangePayload(oldItem: TaggedItem, newItem: TaggedItem): Any? {
        return when {
            oldItem is AttachmentsItem && newItem is AttachmentsItem -> {
                // Payload is the new item list
                newItem.files
            }
            oldItem is ChatMessageItem && newItem is ChatMessageItem -> {
                // Payload is the whole new item
                newItem
            }
            else -> super.getChangePayload(oldItem, newItem)
        }
    }

}
