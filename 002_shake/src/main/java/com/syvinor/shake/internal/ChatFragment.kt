/*
 * Shows the chat screen for one ticket, whose id comes from the "ticketId" argument. Once the view
 * exists, it gets a TicketChatViewModel from a factory, observes its chat items, ticket, send
 * permission and unread flag, and then wires up the toolbar, list, send button and input field.
 * Typed text goes to the view model on each change, and the send button asks it to send. The
 * ticket is opened in onResume and closed in onPause. Views are looked up again on each call, so
 * calls made while there is no view do nothing.
 */
package com.syvinor.shake.internal

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Ticket

internal class ChatFragment : ThemedFragment(R.layout.shake_sdk_chat_screen_fragment) {
    /**
     * Created with the fragment rather than the view, so the same adapter is attached to the list
     * each time the view is built.
     */
    private val adapter = ChatAdapter()

    /**
     * Stays null until onViewCreated, so every use goes through a safe call.
     */
    private var viewModel: TicketChatViewModel? = null

    private fun setupUi(shakeUi: ChatUiState) {
        adapter.submitList(shakeUi.items)
    }

    private fun setupToolbar() {
        val toolbarRoot = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val toolbar = toolbarRoot?.findViewById<MaterialToolbar>(R.id.shake_sdk_toolbar)
        toolbar?.setNavigationIcon(
            context?.let {
                ContextCompat.getDrawable(it, R.drawable.shake_sdk_ic_back)
            }
        )
        toolbar?.setNavigationOnClickListener(View.OnClickListener { view ->
            onBackClicked(view)
        })
        toolbar?.menu?.findItem(R.id.shake_sdk_action_close)?.setOnMenuItemClickListener { item ->
            onCloseClicked(item)
        }
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context).apply {
            // With stackFromEnd true, a short conversation sits at the bottom of the screen, next
            // to the input, like a chat.
            reverseLayout = false
            stackFromEnd = true
        }
        val recyclerView =
            view?.findViewById<RecyclerView>(R.id.shake_sdk_chat_screen_recyclerview)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter

        // Scroll to bottom whenever a new item is inserted into the adapter
        adapter.registerAdapterDataObserver(object :
            RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Always jumps to the last item, not to positionStart. For example, inserting 2
                // items into a list of 10 scrolls to position 11.
                recyclerView?.scrollToPosition(adapter.itemCount - 1)
            }
        })
    }

    private fun setupSendButton() {
        val sendButton = view?.findViewById<ImageButton>(R.id.shake_sdk_send_message_button)
        val sendMessageInput = view?.findViewById<EditText>(R.id.shake_sdk_send_message_input)

        // If there is no themeLoader, the fallback 0 is a fully transparent color int.
        sendButton?.setColorFilter(
            themeLoader?.getAccentTextColor() ?: 0,
            PorterDuff.Mode.SRC_IN
        )
        sendButton?.backgroundTintList = ColorStateList.valueOf(
            themeLoader?.getAccentColor() ?: 0
        )

        sendButton?.let {
            it.setSafeClickListener({
                viewModel?.sendMessage()
                // Clearing the field fires the text watcher with empty text, so the view model's
                // message is reset as well.
                sendMessageInput?.setText("")
            })
        }
    }

    private fun enableSendButton(enabled: Boolean) {
        val sendButton = view?.findViewById<ImageButton>(R.id.shake_sdk_send_message_button)
        // Disabling and enabling Send button
        sendButton?.alpha = if (enabled) 1f else 0.3f
        sendButton?.isEnabled = enabled
    }

    private fun setupInputField() {
        val inputBackground = view?.findViewById<MaterialCardView>(R.id.shake_sdk_input_message_bg)
        inputBackground?.setCardBackgroundColor(
            themeLoader?.getSecondaryBackgroundColor() ?: 0
        )
        inputBackground?.radius = themeLoader?.getBorderRadius() ?: 0f
        inputBackground?.elevation = themeLoader?.getElevation() ?: 0f

        val sendMessageInput = view?.findViewById<EditText>(R.id.shake_sdk_send_message_input)
        sendMessageInput?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

                // Sends the whole current text on every change, not just the edited range.
                viewModel?.setMessage(s.toString())

            }
        })

        // Reset text
        sendMessageInput?.setText("")
    }

    private fun showUnreadBadge(value: Boolean) {
        val toolbarRoot = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val badge = toolbarRoot?.findViewById<ImageView>(R.id.shake_sdk_toolbar_badge)
        badge?.visibility = if (value) View.VISIBLE else View.GONE
    }

    private fun setupTitle(ticket: Ticket) {
        val toolbarRoot = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val title = toolbarRoot?.findViewById<TextView>(R.id.shake_sdk_toolbar_title)
        title?.text = ticket.title
    }

    private fun onBackClicked(view: View) {
        goBack()
    }

    private fun onCloseClicked(item: MenuItem): Boolean {
        closeShake()
        // Returning true marks the menu click as handled.
        return true
    }

    override fun onResume() {
        super.onResume()
        // Paired with closeTicket in onPause, so the ticket is open only while the screen is in
        // the foreground.
        viewModel?.openTicket()
    }

    override fun onPause() {
        super.onPause()
        viewModel?.closeTicket()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the argument is missing, an empty id is passed to the factory.
        val ticketId = arguments?.getString("ticketId") ?: ""

        viewModel = ViewModelProvider(
            this,
            ViewModelFactories.createTicketChatViewModelFactory(ticketId)
        )[TicketChatViewModel::class.java]

        // These observers are tied to the view's lifecycle, so they stop when the view is
        // destroyed. They are not notified before the view is started, so the views they touch
        // already exist.
        viewModel?.chatItems?.observe(viewLifecycleOwner) { setupUi(it) }
        viewModel?.ticket?.observe(viewLifecycleOwner) { setupTitle(it) }
        viewModel?.canSend?.observe(viewLifecycleOwner) { enableSendButton(it) }
        // Unread messages in other tickets drive the toolbar badge: shown while there are any.
        viewModel?.hasUnreadMessages?.observe(viewLifecycleOwner) { showUnreadBadge(it) }

        // These setups read themeLoader and find views through the fragment's view, so they must
        // run after super.onViewCreated.
        setupToolbar()
        setupRecyclerView()
        setupSendButton()
        setupInputField()
    }

    companion object
}
