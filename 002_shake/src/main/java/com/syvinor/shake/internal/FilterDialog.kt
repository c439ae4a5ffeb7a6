/*
 * Inflates the list layout, sets the title from the string resource, then fills a RecyclerView
 * through an inline adapter that binds each FilterItem to a toggle row. The listener given to
 * setOnItemClick reaches the rows only when they are bound.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

/**
 * Bottom sheet with one switch per activity history filter; every switch change is passed on with
 * its item.
 */
internal class FilterDialog(
    private val titleRes: Int,
    private val items: List<FilterItem>
) : BaseBottomSheet() {

    /**
     * Null until setOnItemClick is called; rows bound while it is null get no listener.
     */
    private var onItemClick: ((FilterItem, Boolean) -> Unit)? = null

    /**
     * Call this before the list is shown, as each row takes the listener when it is bound, not
     * when its switch changes.
     */
    fun setOnItemClick(listener: (FilterItem, Boolean) -> Unit) {
        onItemClick = listener
    }

    override fun createContentView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.shake_sdk_bottom_sheet_dialog_list, null)

        view.findViewById<TextView>(R.id.shake_sdk_dialog_title).text = view.context.getString(titleRes)

        view.findViewById<RecyclerView>(R.id.shake_sdk_dialog_items).apply {
            layoutManager = LinearLayoutManager(view.context)
            adapter = object : RecyclerView.Adapter<ToggleListDialogViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    ToggleListDialogViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.shake_sdk_bottom_sheet_dialog_toggle_item, parent, false)
                    )

                // Rows follow the order of items, and each gets the listener as it stands at bind
                // time.
                override fun onBindViewHolder(holder: ToggleListDialogViewHolder, position: Int) =
                    holder.bind(items[position], onItemClick)

                // The count comes from the list passed to the constructor; nothing here adds or
                // removes items.
                override fun getItemCount(): Int = items.size
            }
        }

        return view
    }
}
