/*
 * Tells a RecyclerView DiffUtil how to compare rows of the files list. Rows match by id. Image,
 * video and other attachment rows compare their attachment, and the new attachment also becomes
 * the change payload.
 */
package com.syvinor.shake.internal

import androidx.recyclerview.widget.DiffUtil

internal class FileItemDiffCallback : DiffUtil.ItemCallback<IdentifiedItem>() {
    override fun areItemsTheSame(oldItem: IdentifiedItem, newItem: IdentifiedItem): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: IdentifiedItem, newItem: IdentifiedItem): Boolean {
        if (oldItem is FilesImageItem && newItem is FilesImageItem) {
            return oldItem.attachment == newItem.attachment
        } else if (oldItem is FilesVideoItem && newItem is FilesVideoItem) {
            return oldItem.attachment == newItem.attachment
        } else if (oldItem is OtherAttachmentItem && newItem is OtherAttachmentItem) {
            return oldItem.attachment == newItem.attachment
        }

        // Any other pairing, including rows of different kinds with the same id, counts as
        // unchanged.
        return true
    }

    override fun getChangePayload(oldItem: IdentifiedItem, newItem: IdentifiedItem): Any? {
        if (oldItem is FilesImageItem && newItem is FilesImageItem) {
            return newItem.attachment
        } else if (oldItem is FilesVideoItem && newItem is FilesVideoItem) {
            return newItem.attachment
        } else if (oldItem is OtherAttachmentItem && newItem is OtherAttachmentItem) {
            return newItem.attachment
        }

        // Any other pairing falls back to the ItemCallback default payload, which is null.
        return super.getChangePayload(oldItem, newItem)
    }
}
