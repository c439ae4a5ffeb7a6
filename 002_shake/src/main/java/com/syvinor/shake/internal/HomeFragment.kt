/*
 * Sets up the home screen: a toolbar and a list fed by a HomeViewModel that is shared across the
 * host activity. Its toolbar handles back and close actions, and its title is handed to a
 * ScrollFadeListener that the list reports scrolling to. After the views are set up, the fragment
 * observes the view model's LiveData streams. List state goes to the adapter, and each navigation
 * event is forwarded to listener or opens a link.
 */
package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.MaterialToolbar
import com.syvinor.shake.R

internal class HomeFragment : ThemedFragment(R.layout.shake_sdk_home_fragment) {

    private var viewModel: HomeViewModel? = null
    private var scrollListener: ScrollFadeListener? = null

    private val adapter = ComponentListAdapter()

    private fun setupToolbar() {
        val toolbarRoot = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val toolbar = toolbarRoot?.findViewById<MaterialToolbar>(R.id.shake_sdk_toolbar)
        toolbar?.setNavigationOnClickListener { goBack() }
        toolbar?.menu?.findItem(R.id.shake_sdk_action_close)?.setOnMenuItemClickListener {
            closeShake()
            true
        }
        val title = toolbarRoot?.findViewById<TextView>(R.id.shake_sdk_toolbar_title)
        title?.text = context?.getString(R.string.shake_sdk_home_title)
        // The listener is created here, so setupToolbar must run before setupRecyclerView, or no
        // scroll listener gets attached.
        scrollListener = ScrollFadeListener(title)
    }

    private fun setupRecyclerView() {
        val uiLayoutManager = LinearLayoutManager(context)
        val recyclerView = view?.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui)
        recyclerView?.layoutManager = uiLayoutManager
        recyclerView?.adapter = adapter
        // If the toolbar setup left scrollListener null, the let block skips and the list scrolls
        // without the fade.
        scrollListener?.let { recyclerView?.addOnScrollListener(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupRecyclerView()
        // The ViewModel is scoped to the activity, so every fragment of that activity that asks
        // through this provider gets the same instance.
        viewModel = ViewModelProvider(requireActivity(), ViewModelFactory.getInstance()).get(HomeViewModel::class.java)
        // Observers are bound to viewLifecycleOwner, so they stop once the view is destroyed and
        // re-register when a new view is created.
        viewModel?.homeItems?.observe(viewLifecycleOwner, ::updateUi)
        viewModel?.ticketSubmitted?.observe(viewLifecycleOwner, ::navigateToNewTicket)
        viewModel?.selectedTicketId?.observe(viewLifecycleOwner, ::navigateToChatScreen)
        viewModel?.chatStarted?.observe(viewLifecycleOwner, ::navigateToNewChatScreen)
        viewModel?.logoPressed?.observe(viewLifecycleOwner, ::openShakeWebsite)
    }

    private fun updateUi(shakeUi: ChatUiState) {
        adapter.submitList(shakeUi.items)
    }

    /**
     * The Boolean is ignored; any emitted value, true or false, triggers navigation.
     */
    private fun navigateToNewTicket(value: Boolean) {
        listener?.openNewTicket()
    }

    private fun navigateToChatScreen(ticketId: String) {
        listener?.openChat(ticketId)
    }

    private fun navigateToNewChatScreen(value: Boolean) {
        listener?.openNewChat()
    }

    private fun openShakeWebsite(value: Boolean) {
        // Once the fragment is detached, activity is null and no URL is opened.
        activity?.apply { ActivityUtils.openUrl(this, getString(R.string.shake_sdk_logo_link)) }
    }

}
