/*
 * Shows panel items as a list of inflated button rows, one PanelButtonViewHolder per row, each
 * bound to the item at its position.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

internal class ButtonPanelAdapter : RecyclerView.Adapter<PanelButtonViewHolder>() {

    private var items: List<PanelItem> = emptyList()

    fun setItems(value: List<PanelItem>) {
        // Replaces the whole list, and notifyDataSetChanged makes every visible row rebind because
        // no per-item diff is computed.
        items = value
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PanelButtonViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.shake_sdk_item_panel_button, parent, false)
        return PanelButtonViewHolder(view)
    }

    override fun onBindViewHolder(holder: PanelButtonViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
