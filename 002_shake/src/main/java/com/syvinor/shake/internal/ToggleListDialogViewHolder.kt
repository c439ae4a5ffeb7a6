/*
 * Shows one FilterItem as a row with a label and a switch, and reports the switch's changes to an
 * optional callback along with that item.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

internal class ToggleListDialogViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val titleView: TextView = itemView.findViewById(R.id.shake_sdk_activity_dialog_text)
    private val toggleSwitch: SwitchCompat = itemView.findViewById(R.id.shake_sdk_activity_dialog_switch)

    fun bind(
        toggleListDialogItem: FilterItem,
        function: ((FilterItem, Boolean) -> Unit)?
    ) {
        // The listener is attached before the checked state is assigned, so a bind that changes
        // the switch's state already calls the callback with the item's own value; a null callback
        // does nothing.
        toggleSwitch.setOnCheckedChangeListener { _, isChecked ->
            function?.invoke(toggleListDialogItem, isChecked)
        }

        titleView.text = itemView.context.getText(toggleListDialogItem.titleRes)
        toggleSwitch.isChecked = toggleListDialogItem.isChecked
    }
}
