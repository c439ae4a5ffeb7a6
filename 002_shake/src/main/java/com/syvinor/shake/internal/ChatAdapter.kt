/*
 * Builds and binds the rows of a chat list from the items held by the parent ComponentAdapter.
 * createComponentViewHolder turns a view type into a layout and holder. bindComponent casts the
 * item at that position to the matching item class and calls bind. bindComponentWithPayloads
 * rebinds sent bubbles from the first payload alone. The view type numbers 3, 12 and 13 must match
 * across all three methods.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvinor.shake.R

internal class ChatAdapter : ComponentAdapter() {

    override fun createComponentViewHolder(parent: ViewGroup, viewType: Int): ThemedViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Logo
            3 -> {
                val itemView = inflater.inflate(R.layout.shake_sdk_component_logo, parent, false)
                LogoViewHolder(itemView)
            }
            // Chat bubble sent by the user
            12 -> {
                val itemView = inflater.inflate(R.layout.shake_sdk_component_chat_sender, parent, false)
                ChatBubbleSenderViewHolder(itemView)
            }
            // Chat bubble received by the user
            13 -> {
                val itemView = inflater.inflate(R.layout.shake_sdk_component_chat_recipient, parent, false)
                MessageRecipientViewHolder(itemView)
            }
            else -> {
                // Any view type other than 3, 12 or 13 fails here, so the items must only report
                // these types.
                throw RuntimeException("Component not found")
            }
        }
    }

    override fun bindComponent(holder: ThemedViewHolder, position: Int) {
        // A holder of any other type falls through with no branch and is left unbound.
        when (holder.itemViewType) {
            3 -> {
                (holder as LogoViewHolder).component = getItem(position) as LogoComponent
                holder.bind()
            }
            // The item at this position must be a ChatMessageItem, or the cast throws
            // ClassCastException.
            12 -> {
                (holder as ChatBubbleSenderViewHolder).component = getItem(position) as ChatMessageItem
                holder.bind()
            }
            13 -> {
                (holder as MessageRecipientViewHolder).component = getItem(position) as AgentMessageItem
                holder.bind()
            }
        }
    }

    override fun bindComponentWithPayloads(
        holder: ThemedViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        // With no payloads there is nothing partial to apply, so the call goes back to the parent
        // implementation.
        if (payloads.isEmpty()) {
            super.bindComponentWithPayloads(holder, position, payloads)
            return
        }

        // Only sent bubbles (type 12) take partial updates. Payloads for the logo or received
        // bubbles are ignored.
        when (holder.itemViewType) {
            12 -> {
                // Update only the component data
                val component = payloads[0] as ChatMessageItem
                (holder as ChatBubbleSenderViewHolder).component = component
                // Only payloads[0] is used. If several payloads arrive, for example [newer,
                // older], the rest are dropped.
                holder.bind()
            }
        }
    }
}
