/*
 * Shows an attachments row as a horizontal list of files. The constructor wires a slow-scrolling
 * horizontal layout manager and a FilesAdapter into the row's RecyclerView. bind copies the
 * component's five click callbacks into the adapter and then submits its files. component must be
 * assigned before bind or submitFiles runs, because both read it.
 */
package com.syvinor.shake.internal

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R
import com.syvinor.shake.internal.helpers.SlowScrollLinearLayoutManager

internal class FileListViewHolder(itemView: View) : ThemedViewHolder(itemView) {

    lateinit var component: AttachmentsItem

    private val recyclerView: RecyclerView = itemView.findViewById(R.id.shake_sdk_recycler_files)

    private val layoutManager = SlowScrollLinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)

    private val adapter = FilesAdapter()

    init {
        recyclerView.layoutManager = layoutManager
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter
    }

    override fun bind() {
        adapter.setOnAddClick(component.onAddClick)
        adapter.setOnRemoveClick(component.onRemoveClick)
        adapter.setOnImageClick(component.onImageClick)
        adapter.setOnVideoClick(component.onVideoClick)
        adapter.setOnOtherClick(component.onOtherClick)

        val fileItems = component.files
        submitFiles(fileItems)
    }

    fun submitFiles(fileItems: List<IdentifiedItem>) {
        // The list is written back to the component, so a later bind submits this same list again.
        component.files = fileItems

        // The item counts are compared before submitting: with 3 files shown and 4 submitted a
        // file was added, so the list scrolls toward its end, while equal or smaller counts leave
        // the scroll position alone.
        val scrollToEnd = adapter.itemCount < fileItems.size
        adapter.submitList(fileItems)

        if (scrollToEnd) {
            recyclerView.smoothScrollToPosition(adapter.itemCount)
        }
    }
}
