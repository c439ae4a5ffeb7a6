package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

internal class BottomSheetItemsAdapter : RecyclerView.Adapter<ListDialogViewHolder>() {
    var onItemClick: ((ListDialogItem) -> Unit)? = null

    /**
     * Replacing the list redraws all rows; there is no diffing.
     */
    var items: List<ListDialogItem> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListDialogViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.shake_sdk_bottom_sheet_dialog_list_item, parent, false)
        return ListDialogViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListDialogViewHolder, position: Int) {
        holder.bind(items[position], onItemClick)
    }

    override fun getItemCount(): Int = items.count()
}
