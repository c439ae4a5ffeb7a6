/*
 * Shows the new-chat screen. It builds a ChatViewModel for a report taken from the registry's
 * invocation data, and that model's LiveData drives the view. Message state feeds the list
 * adapter, and a title emission passes the ticket id to the host listener. The loading flag
 * toggles a toolbar badge, and an error emission exits the screen. The send button hands the typed
 * text to the model.
 */
package com.syvinor.shake.internal

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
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
import com.syvinor.shake.internal.domain.models.ShakeReport

internal class NewChatFragment : ThemedFragment(R.layout.shake_sdk_chat_screen_fragment) {

    /**
     * Read once when the fragment is constructed, not when its view is created, and null when the
     * registry holds no invocation data.
     */
    private val reportDraft: ShakeInvocationData? = ComponentRegistry.getShakeInvocationData()
    private var viewModel: ChatViewModel? = null
    private var adapter = ChatAdapter()

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Without a draft, an empty ShakeReport is used and both media paths become null. With a
        // draft, the draft's paths replace any already set on its report.
        val report = reportDraft?.shakeReport ?: ShakeReport()
        report.localScreenshot = reportDraft?.screenshotPath
        report.localVideo = reportDraft?.videoPath

        val factory: ViewModelProvider.Factory =
            ViewModelFactories.createChatViewModelFactory(report)
        // ViewModelProvider keeps the same ChatViewModel across configuration changes, so the
        // factory and its report only matter the first time the model is created.
        viewModel = ViewModelProvider(this, factory)
            .get(ChatViewModel::class.java)

        // Because these observers are bound to viewLifecycleOwner, they are removed when the view
        // is destroyed.
        viewModel?.messages?.observe(viewLifecycleOwner, { chatUi ->
            setupUi(chatUi)
        })
        viewModel?.titleState?.observe(viewLifecycleOwner, { ticketId ->
            showChatScreen(ticketId)
        })
        viewModel?.loadingState?.observe(viewLifecycleOwner, { isLoading ->
            showUnreadBadge(isLoading)
        })
        viewModel?.errorFlag?.observe(viewLifecycleOwner, { error ->
            exitScreen(error)
        })
        setupToolbar()
        setupRecyclerView()
        setupSendButton()
        setupInputCard()
    }

    private fun setupUi(shakeUi: ChatUiState) {
        adapter.submitList(shakeUi.items)
    }

    private fun showChatScreen(ticketId: String) {
        listener?.showChatScreen(ticketId)
    }

    private fun showUnreadBadge(value: Boolean) {
        val toolbarRoot = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val badge = toolbarRoot?.findViewById<ImageView>(R.id.shake_sdk_toolbar_badge)
        // False uses GONE, so the hidden badge also gives up its layout space.
        if (value) badge?.visibility = View.VISIBLE else badge?.visibility = View.GONE
    }

    private fun exitScreen(value: Boolean) {
        listener?.exitScreen()
    }

    private fun setupToolbar() {
        val toolbarRoot = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val toolbar = toolbarRoot?.findViewById<MaterialToolbar>(R.id.shake_sdk_toolbar)
        toolbar?.navigationIcon = context?.let { ContextCompat.getDrawable(it, R.drawable.shake_sdk_ic_back) }
        toolbar?.setNavigationOnClickListener { goBack() }
        toolbar?.menu?.findItem(R.id.shake_sdk_action_close)?.setOnMenuItemClickListener {
            closeShake()
            true
        }
        val title = toolbarRoot?.findViewById<TextView>(R.id.shake_sdk_toolbar_title)
        title?.text = context?.getText(R.string.shake_sdk_new_chat_title)
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        // reverseLayout false keeps the adapter order from top to bottom, while stackFromEnd
        // anchors the items to the bottom, so a short chat fills from the bottom up.
        layoutManager.reverseLayout = false
        layoutManager.stackFromEnd = true

        val recyclerView =
            view?.findViewById<RecyclerView>(R.id.shake_sdk_chat_screen_recyclerview)

        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter

        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Fires on every insertion, including the first list submission. With 5 items it
            // scrolls to index 4, the last one.
            override fun onItemRangeInserted(
                positionStart: Int,
                itemCount: Int
            ) {
                // scroll to the last item whenever items are inserted
                recyclerView?.scrollToPosition(adapter.itemCount - 1)
            }
        })
    }

    private fun setupSendButton() {
        val button = view?.findViewById<ImageButton>(R.id.shake_sdk_send_message_button)
        val text = view?.findViewById<EditText>(R.id.shake_sdk_send_message_input)
        // Without a theme loader, both colors fall back to 0, which is fully transparent.
        button?.setColorFilter(themeLoader?.accentTextColor ?: 0, PorterDuff.Mode.SRC_IN)
        button?.backgroundTintList = ColorStateList.valueOf(themeLoader?.accentColor ?: 0)
        button?.setSafeClickListener {
            // Dimming and disabling both controls before sending stops repeat taps from sending
            // the same text again.
            button.alpha = 0.3f
            button.isEnabled = false
            text?.isEnabled = false
            viewModel?.sendMessage(text?.text.toString())
            // toString has already copied the text, so clearing the field does not change what was
            // sent.
            text?.setText("")
        }
    }

    private fun setupInputCard() {
        val card = view?.findViewById<MaterialCardView>(R.id.shake_sdk_input_message_bg)
        card?.setCardBackgroundColor(themeLoader?.secondaryBackgroundColor ?: 0)
        // Without a theme loader, radius and elevation default to 0, which gives a flat, square
        // card.
        card?.radius = themeLoader?.borderRadius ?: 0f
        card?.elevation = themeLoader?.elevation ?: 0f
        val messageInput = view?.findViewById<EditText>(R.id.shake_sdk_send_message_input)
        messageInput?.setText("")
    }

    companion object {}
}
