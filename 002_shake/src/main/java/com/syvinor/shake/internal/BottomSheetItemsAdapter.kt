/*
 * Feeds a list of ListDialogItem entries into a RecyclerView, inflating one list-item layout per
 * row and handing each row its item together with the current click callback.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

internal class BottomSheetItemsAdapter : RecyclerView.Adapter<ListDialogItemViewHolder>() {
    var onItemClick: ((ListDialogItem) -> Unit)? = null

    /**
     * Only assigning a new list triggers the full rebind through notifyDataSetChanged, so changes
     * made in place to the backing list are not signalled to the RecyclerView.
     */
    var items: List<ListDialogItem> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListDialogItemViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.shake_sdk_bottom_sheet_dialog_list_item, parent, false)
        return ListDialogItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListDialogItemViewHolder, position: Int) {
        holder.bind(items[position], onItemClick)
    }

    override fun getItemCount(): Int = items.count()
}
