package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvinor.shake.R

internal class ComponentAdapter : BaseListAdapter<ReportComponentItem, ComponentViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ComponentViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // These view type numbers must match the type codes the items carry; an unknown code
        // throws here.
        return when (viewType) {
            11 -> HeadingVH(
                inflater.inflate(
                    R.layout.shake_sdk_component_heading,
                    parent,
                    false
                )
            )

            17 -> UserActionVH(
                inflater.inflate(
                    R.layout.shake_sdk_component_user_actions,
                    parent,
                    false
                )
            )

            // NetworkTrafficVH is the only holder that also takes the parent's context.
            18 -> NetworkTrafficVH(
                inflater.inflate(
                    R.layout.shake_sdk_component_network_traffic,
                    parent,
                    false
                ), parent.context
            )

            19 -> SystemEventVH(
                inflater.inflate(
                    R.layout.shake_sdk_component_system_events,
                    parent,
                    false
                )
            )

            20 -> NotificationVH(
                inflater.inflate(
                    R.layout.shake_sdk_component_notifications,
                    parent,
                    false
                )
            )

            21 -> CustomLogVH(
                inflater.inflate(
                    R.layout.shake_sdk_component_custom_logs,
                    parent,
                    false
                )
            )

            22 -> ConsoleLogVH(
                inflater.inflate(
                    R.layout.shake_sdk_component_console_logs,
                    parent,
                    false
                )
            )

            23 -> UserVH(
                inflater.inflate(
                    R.layout.shake_sdk_component_user_view,
                    parent,
                    false
                )
            )

            else -> throw RuntimeException("Component not found")
        }
    }

    override fun onBindViewHolder(holder: ComponentViewHolder, position: Int) {
        // Each branch casts the item to the class its view type implies; an item whose type code
        // and class disagree throws ClassCastException.
        when (holder.itemViewType) {
            11 -> {
                (holder as HeadingVH).component = this.getItem(position) as TextItem
                holder.bind()
            }

            17 -> {
                (holder as UserActionVH).component = this.getItem(position) as ActionItem2
                holder.bind()
            }

            18 -> {
                (holder as NetworkTrafficVH).component = this.getItem(position) as ActionRowItem
                holder.bind()
            }

            19 -> {
                (holder as SystemEventVH).component =
                    this.getItem(position) as SystemEventComponent
                holder.bind()
            }

            // ActionItem passes 20 as its type, so it lands in this branch.
            20 -> {
                (holder as NotificationVH).component = this.getItem(position) as ActionItem
                holder.bind()
            }

            21 -> {
                (holder as CustomLogVH).component = this.getItem(position) as CustomLogComponent
                holder.bind()
            }

            22 -> {
                (holder as ConsoleLogVH).component = this.getItem(position) as MessageActionItem
                holder.bind()
            }

            23 -> {
                (holder as UserVH).component = this.getItem(position) as PressableItem2
                holder.bind()
            }
        }
    }
}
