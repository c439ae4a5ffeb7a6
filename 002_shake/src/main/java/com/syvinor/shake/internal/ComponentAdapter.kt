/*
 * Maps each row's integer view type to a layout and view holder, then binds the row's item into
 * that holder. RecyclerView asks getItemViewType for the number, and onCreateViewHolder routes it
 * to createComponentViewHolder. Both onBindViewHolder overloads end in bindComponent, so one
 * number must line up in three places: the item's viewType, the when branch that inflates, and the
 * when branch that casts. Deciding whether an item changed is left to ItemDiffCallback through
 * ListAdapter.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.syvinor.shake.R

/**
 * The list adapter of every screen built from TaggedItem rows: an item's viewType picks its view holder.
 * Subclasses add or replace view types through the create and bind hooks.
 */
internal open class ComponentAdapter : ListAdapter<TaggedItem, ThemedViewHolder>(ItemDiffCallback()) {

    /**
     * Returns the number carried by the item, not anything derived from the position, so rows with
     * equal viewType share recycled holders.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).viewType

    /**
     * Only the view type reaches this point, not the item, so building a holder cannot depend on
     * the row's content.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemedViewHolder =
        createComponentViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: ThemedViewHolder, position: Int) =
        bindComponent(holder, position)

    /**
     * RecyclerView calls this overload for every bind, with an empty payload list for a full
     * rebind; it is routed to an overridable hook.
     */
    override fun onBindViewHolder(
        holder: ThemedViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) = bindComponentWithPayloads(holder, position, payloads)

    /**
     * Without an override, payloads are ignored and the row is bound in full.
     */
    open fun bindComponentWithPayloads(holder: ThemedViewHolder, position: Int, payloads: List<Any>) {
        // Goes through the two-argument onBindViewHolder and so lands in bindComponent, which
        // means a subclass's bindComponent override still runs.
        onBindViewHolder(holder, position)
    }

    /**
     * Each layout is inflated with attachToRoot false because RecyclerView attaches the view
     * itself; a subclass adding a type must handle it before calling super, or the else branch
     * throws.
     */
    open fun createComponentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ThemedViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Known types are 8, 9, 11 and 17 to 23; any other number reaches the RuntimeException
        // below.
        return when (viewType) {
            8 -> TicketViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_ticket,
                    parent,
                    false
                )
            )

            9 -> ButtonPanelViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_panel,
                    parent,
                    false
                )
            )

            11 -> HeadingViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_heading,
                    parent,
                    false
                )
            )

            17 -> UserActionViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_user_actions,
                    parent,
                    false
                )
            )

            // NetworkTrafficViewHolder is the only holder that also takes the parent's context.
            18 -> NetworkTrafficViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_network_traffic,
                    parent,
                    false
                ), parent.context
            )

            19 -> SystemEventViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_system_events,
                    parent,
                    false
                )
            )

            20 -> NotificationViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_notifications,
                    parent,
                    false
                )
            )

            21 -> CustomLogViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_custom_logs,
                    parent,
                    false
                )
            )

            22 -> ConsoleLogViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_console_logs,
                    parent,
                    false
                )
            )

            23 -> UserItemViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_user_view,
                    parent,
                    false
                )
            )

            else -> throw RuntimeException("Component not found")
        }
    }

    /**
     * Sets the holder's component from the item at the position, then calls bind; each cast
     * assumes the item class matches its type, so a type-20 row that is not an ActionItem throws
     * ClassCastException.
     */
    open fun bindComponent(holder: ThemedViewHolder, position: Int) {
        // Switches on the holder's type, not the item's; an unlisted type matches no branch and
        // the holder is left unbound without error.
        when (holder.itemViewType) {
            8 -> {
                (holder as TicketViewHolder).component = this.getItem(position) as TicketListItem
                holder.bind()
            }

            9 -> {
                (holder as ButtonPanelViewHolder).component = this.getItem(position) as ItemListRow
                holder.bind()
            }

            11 -> {
                (holder as HeadingViewHolder).component = this.getItem(position) as HeadingItem
                holder.bind()
            }

            17 -> {
                (holder as UserActionViewHolder).component = this.getItem(position) as UserActionItem
                holder.bind()
            }

            18 -> {
                (holder as NetworkTrafficViewHolder).component = this.getItem(position) as ActionRowItem
                holder.bind()
            }

            19 -> {
                (holder as SystemEventViewHolder).component =
                    this.getItem(position) as SystemEventComponent
                holder.bind()
            }

            20 -> {
                (holder as NotificationViewHolder).component = this.getItem(position) as ActionItem
                holder.bind()
            }

            21 -> {
                (holder as CustomLogViewHolder).component = this.getItem(position) as ConsoleMessageItem
                holder.bind()
            }

            22 -> {
                (holder as ConsoleLogViewHolder).component = this.getItem(position) as MessageActionItem
                holder.bind()
            }

            23 -> {
                (holder as UserItemViewHolder).component = this.getItem(position) as UserViewItem
                holder.bind()
            }
        }
    }
}
