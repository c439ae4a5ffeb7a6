/*
 * Shows a list row of panel buttons in a nested vertical RecyclerView. The adapter is created once
 * with the holder, and each bind passes it the PanelItem entries of the current component.
 */
package com.syvinor.shake.internal

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

/**
 * A row of panel buttons, such as the home actions, each drawn by ButtonPanelAdapter.
 */
internal class ButtonPanelViewHolder(itemView: View) : ThemedViewHolder(itemView) {

    /**
     * Must be assigned before bind, or reading it throws.
     */
    lateinit var component: ItemListRow

    private val adapter = ButtonPanelAdapter()

    init {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.shake_sdk_recycler_panel)
        recyclerView.layoutManager = LinearLayoutManager(itemView.context)
        recyclerView.adapter = adapter
    }

    override fun bind() {
        // Items of any other type are dropped.
        adapter.setItems(component.items.filterIsInstance<PanelItem>())
    }
}
