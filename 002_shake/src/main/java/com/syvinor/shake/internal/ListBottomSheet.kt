/*
 * Bottom sheet that lists ListDialogItem choices in a RecyclerView under a title; picking one
 * calls dismissAndClear and then this sheet's onItemClick, if any, with the chosen item.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

internal class ListBottomSheet(
    private val titleRes: Int?,
    private val message: String?,
    private val items: List<ListDialogItem>
) : BaseBottomSheet() {

    var onItemClick: ((ListDialogItem) -> Unit)? = null

    override fun createContentView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.shake_sdk_bottom_sheet_dialog_list, null)

        // Title
        val title = view.findViewById<TextView>(R.id.shake_sdk_dialog_title)
        // The title falls back from the resource to message to an empty string, so a non-null
        // titleRes wins even when message is also set.
        title.text = titleRes?.let { view.context.getString(it) } ?: message ?: ""

        // Items
        view.findViewById<RecyclerView>(R.id.shake_sdk_dialog_items).apply {
            layoutManager = LinearLayoutManager(view.context)
            adapter =
                BottomSheetItemsAdapter().apply {
                    // dismissAndClear runs before the outer callback, and the outer onItemClick is
                    // looked up when the click happens, not when the adapter is built.
                    onItemClick = { item ->
                        dismissAndClear()
                        this@ListBottomSheet.onItemClick?.invoke(item)
                    }
                    this.items = this@ListBottomSheet.items
                }
        }

        return view
    }
}
