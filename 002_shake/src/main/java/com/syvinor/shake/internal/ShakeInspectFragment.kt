/*
 * Shows the inspect screen for a report: it reads the report from a NewTicketViewModel held in the
 * shared store from ComponentRegistry, builds an InspectTicketViewModel for it, and renders that
 * view model's items in a RecyclerView. LiveData from the view model drives the list, the unread
 * badge and navigation to activity history, metadata and crash details through the fragment's
 * listener. The toolbar offers back and close and hands its title to a ScrollFadeListener attached
 * to the list.
 */
package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.MaterialToolbar
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ShakeReport

internal class ShakeInspectFragment :
    ThemedFragment(R.layout.shake_sdk_inspect_fragment) {

    // ViewModel
    private var viewModel: InspectTicketViewModel? = null
    private var reportViewModel: NewTicketViewModel? = null

    // Shared ViewModel store
    private var viewModelStore = ComponentRegistry.getViewModelStore()

    // View
    private val adapter = ComponentListAdapter()
    private var scrollListener: ScrollFadeListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.attach(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupToolbar has to run first because it creates scrollListener; in the other order the
        // listener would still be null when the RecyclerView is set up and would never be added.
        setupToolbar()
        setupRecyclerView()

        // Reuse the report ViewModel kept in the shared store
        val viewModelProvider = viewModelStore?.let {
            // ViewModelProvider returns the NewTicketViewModel already in the shared store when
            // there is one; the factory with an empty ShakeReport() is used only when none exists
            // yet.
            ViewModelProvider(it, ViewModelFactories.createNewTicketViewModelFactory(ShakeReport()))
        }
        reportViewModel = viewModelProvider?.get(NewTicketViewModel::class.java)

        val report = reportViewModel?.report ?: ShakeReport()

        val inspectTicketViewModelProvider =
            ViewModelFactories.createInspectTicketViewModelFactory(report).let {
                // Scoped to this fragment, so the factory runs only when the view model is first
                // created; a view rebuilt later reuses it with the report it was created with.
                ViewModelProvider(this, it)
            }
        viewModel = inspectTicketViewModelProvider.get(InspectTicketViewModel::class.java)

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // updates stop reaching a view that is gone.
        viewModel?.ticketLiveData?.observe(viewLifecycleOwner) { updateUI(it) }
        viewModel?.activityHistoryPressed?.observe(viewLifecycleOwner) { navigateToActivityHistory(it) }
        viewModel?.metadataState?.observe(viewLifecycleOwner) {
            navigateToMetadata(it)
        }
        viewModel?.crashDetailsState?.observe(viewLifecycleOwner) { navigateToCrash(it) }
        viewModel?.hasUnreadMessagesState?.observe(viewLifecycleOwner) {
            showUnreadBadge(it)
        }
    }

    private fun setupToolbar() {
        val toolbarRoot =
            view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val toolbar =
            toolbarRoot?.findViewById<MaterialToolbar>(R.id.shake_sdk_toolbar)
        toolbar?.navigationIcon = context?.let {
            ContextCompat.getDrawable(it, R.drawable.shake_sdk_ic_back)
        }
        toolbar?.setNavigationOnClickListener { goBack() }

        // Returning true marks the click as handled.
        toolbar?.menu?.findItem(R.id.shake_sdk_action_close)?.setOnMenuItemClickListener {
            closeShake()
            true
        }

        val toolbarTitle =
            toolbarRoot?.findViewById<TextView>(R.id.shake_sdk_toolbar_title).also {
                it?.text = context?.getString(R.string.shake_sdk_inspect_ticket_title)
            }
        scrollListener = ScrollFadeListener(toolbarTitle)
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        view?.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui)
            ?.also { recycler ->
                recycler.layoutManager = layoutManager
                recycler.adapter = adapter
                scrollListener?.let {
                    recycler.addOnScrollListener(it)
                }
            }
    }

    private fun showUnreadBadge(visible: Boolean) {
        // The badge is looked up inside the toolbar root on each call, so the call does nothing
        // when there is no view.
        val badge = view?.findViewById<FrameLayout?>(R.id.shake_sdk_toolbar_root)
            ?.findViewById<ImageView>(R.id.shake_sdk_toolbar_badge)
        badge?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun updateUI(shakeUi: ChatUiState) {
        adapter.submitList(shakeUi.items)
    }

    /**
     * The emitted value is ignored; each emission opens activity history if a listener is set.
     */
    private fun navigateToActivityHistory(state: Boolean) {
        listener?.openActivityHistory()
    }

    private fun navigateToMetadata(state: ArrayList<DetailRow>) {
        listener?.openDetails(
            R.string.shake_sdk_inspect_ticket_metadata_button, state
        )
    }

    private fun navigateToCrash(state: ArrayList<DetailRow>) {
        listener?.openDetails(
            R.string.shake_sdk_activity_history_detail_crash, state
        )
    }

}
