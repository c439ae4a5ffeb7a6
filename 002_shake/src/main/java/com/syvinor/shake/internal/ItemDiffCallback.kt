package com.syvinor.shake.internal

import androidx.recyclerview.widget.DiffUtil

/**
 * DiffUtil callback for TaggedItem lists; identity is the item code, and content equality compares
 * only the fields each row type can change.
 */
internal class ItemDiffCallback : DiffUtil.ItemCallback<TaggedItem>() {

    override fun areItemsTheSame(oldItem: TaggedItem, newItem: TaggedItem): Boolean {
        return oldItem.code == newItem.code
    }

    override fun areContentsTheSame(oldItem: TaggedItem, newItem: TaggedItem): Boolean {
        // Mixed types or types not listed count as unchanged, so such rows are rebound only when
        // their code changes.
        return when {
            oldItem is InfoRow && newItem is InfoRow -> {
                oldItem.message == newItem.message
            }

            oldItem is GalleryRow && newItem is GalleryRow -> {
                oldItem.items == newItem.items
            }

            oldItem is MenuRow && newItem is MenuRow -> {
                oldItem.items == newItem.items
            }

            oldItem is DropdownRow && newItem is DropdownRow -> {
                oldItem.selected == newItem.selected
            }

            oldItem is ToggleRow && newItem is ToggleRow -> {
                oldItem.checked == newItem.checked
            }

            oldItem is BubblesItem && newItem is BubblesItem -> {
                oldItem.bubblesComponent == newItem.bubblesComponent
            }

            oldItem is ChatItem && newItem is ChatItem -> {
                // Message text is not compared, so a chat row with new text but the same read and
                // sender flags is not rebound.
                oldItem.isRead == newItem.isRead && oldItem.isFromUser == newItem.isFromUser
            }

            oldItem is TicketItem && newItem is TicketItem -> {
                oldItem.isRead == newItem.isRead
            }

            else -> true
        }
    }

    /**
     * Gallery and chat rows send a partial-bind payload; every other type falls back to the
     * default, which yields null and a full rebind.
     */
    override fun getChangePayload(oldItem: TaggedItem, newItem: TaggedItem): Any? {
        return when {
            oldItem is GalleryRow && newItem is GalleryRow -> {
                // Payload is the new item list
                newItem.items
            }
            oldItem is ChatItem && newItem is ChatItem -> {
                // Payload is the whole new item
                newItem
            }
            else -> super.getChangePayload(oldItem, newItem)
        }
    }

}
