/*
 * Shows an attachments strip whose rows are an add button, an image, a video or another file,
 * chosen by each item's index. ListAdapter uses FileItemDiffCallback to work out changes between
 * submitted lists. The setters store click callbacks, and onCreateViewHolder inflates the layout
 * for each type. The two onBindViewHolder overloads push the item's attachment into its holder,
 * and the payload overload takes an Attachment sent as the first payload.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Attachment

internal class FilesAdapter : ListAdapter<IdentifiedItem, RecyclerView.ViewHolder>(
    FileItemDiffCallback()
) {

    /**
     * These values must match the index reported by each IdentifiedItem, because getItemViewType
     * returns that index directly.
     */
    companion object {
        private const val TYPE_BUTTON = 0
        private const val TYPE_IMAGE = 1
        private const val TYPE_VIDEO = 2
        private const val TYPE_OTHER = 3
    }

    /**
     * All of these start as null, so a click does nothing until its setter is called.
     */
    private var onAddClick: (() -> Unit)? = null
    private var onRemoveClick: ((Int) -> Unit)? = null
    private var onImageClick: ((Int) -> Unit)? = null
    private var onVideoClick: ((Int) -> Unit)? = null
    private var onOtherClick: ((Int) -> Unit)? = null

    fun setOnAddClick(listener: (() -> Unit)?) {
        this.onAddClick = listener
    }

    fun setOnImageClick(listener: ((Int) -> Unit)?) {
        this.onImageClick = listener
    }

    fun setOnRemoveClick(listener: ((Int) -> Unit)?) {
        this.onRemoveClick = listener
    }

    fun setOnVideoClick(listener: ((Int) -> Unit)?) {
        this.onVideoClick = listener
    }

    fun setOnOtherClick(listener: ((Int) -> Unit)?) {
        this.onOtherClick = listener
    }

    /**
     * The image, video and other holders receive the listener values at construction. A setter
     * called after a holder exists does not reach that holder, so the listeners must be set before
     * the list is first shown.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_BUTTON -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.shake_sdk_item_file_button, parent, false)
                AddFileButtonViewHolder(itemView)
            }

            TYPE_IMAGE -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.shake_sdk_item_file_image, parent, false)
                ImageAttachmentViewHolder(itemView, onImageClick, onRemoveClick)
            }

            TYPE_VIDEO -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.shake_sdk_item_file_video, parent, false)
                VideoAttachmentViewHolder(itemView, onVideoClick, onRemoveClick)
            }

            TYPE_OTHER -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.shake_sdk_item_file_other, parent, false)
                FileOtherViewHolder(itemView, onOtherClick, onRemoveClick)
            }

            else -> throw RuntimeException("Cannot recognize item type.")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            // The add button reads onAddClick at bind time, unlike the other rows, so a later
            // setOnAddClick takes effect on the next bind.
            TYPE_BUTTON -> (holder as AddFileButtonViewHolder).setOnAttachmentClick(onAddClick)

            TYPE_IMAGE -> {
                // An item with index 1 must be a FilesImageItem, or this cast throws.
                val item = getItem(position) as FilesImageItem
                (holder as ImageAttachmentViewHolder).bindAttachment(item.attachment)
            }

            TYPE_VIDEO -> {
                val item = getItem(position) as FilesVideoItem
                (holder as VideoAttachmentViewHolder).bindAttachment(item.attachment)
            }

            TYPE_OTHER -> {
                val item = getItem(position) as OtherAttachmentItem
                (holder as FileOtherViewHolder).bind(item.attachment)
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full bind, which the parent routes to the two-argument
        // overload.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        // A first payload that is not an Attachment makes each branch skip, so the row keeps its
        // old content.
        if (holder.itemViewType == TYPE_IMAGE) {
            (payloads[0] as? Attachment)?.let {
                (holder as ImageAttachmentViewHolder).bindAttachment(it)
            }
        }
        if (holder.itemViewType == TYPE_VIDEO) {
            (payloads[0] as? Attachment)?.let {
                (holder as VideoAttachmentViewHolder).bindAttachment(it)
            }
        }
        if (holder.itemViewType == TYPE_OTHER) {
            (payloads[0] as? Attachment)?.let {
                (holder as FileOtherViewHolder).bind(it)
            }
        }
    }

    /**
     * For example, an item whose index is 2 gets the video layout and must be a FilesVideoItem.
     */
    override fun getItemViewType(position: Int): Int = (getItem(position)).index
}
