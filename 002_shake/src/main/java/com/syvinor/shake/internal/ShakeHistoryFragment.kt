/*
 * Shows a filterable activity history list with toolbar actions for filtering, exporting and
 * closing. onViewCreated builds the toolbar first, then the list, then takes a report from a
 * NewTicketViewModel in the shared store (or an empty one) and uses it to create
 * ActivityHistoryViewModel. That view model's LiveData drives everything else: item lists go to
 * the adapter, seven detail streams open a detail screen through listener, an exported file is
 * shared, and a boolean toggles the toolbar badge. setupToolbar must run before setupRecyclerView,
 * because the scroll listener it creates is attached to the list there.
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
import java.io.File

internal class ShakeHistoryFragment : ThemedFragment(R.layout.shake_sdk_activity_history_fragment) {

    private val adapter = ComponentAdapter()

    private var viewModel: ActivityHistoryViewModel? = null
    private var scrollListener: ScrollFadeListener? = null
    /**
     * May be null, in which case no report view model is looked up and reportViewModel stays null.
     */
    private val viewModelStore = ComponentRegistry.getViewModelStore()

    private var reportViewModel: NewTicketViewModel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupRecyclerView()

        // The report view model lives in the shared store; without it an empty report is used.
        val provider = viewModelStore?.let { store ->
            val factory = ViewModelFactories.createNewTicketViewModelFactory(ShakeReport())
            ViewModelProvider(store, factory)
        }
        reportViewModel = provider?.get(NewTicketViewModel::class.java)
        val report = reportViewModel?.report ?: ShakeReport()

        // Scoped to this fragment, so it survives configuration changes and keeps its filter
        // state.
        viewModel = ViewModelProvider(this, ViewModelFactories.createActivityHistoryViewModelFactory(report))
            .get(ActivityHistoryViewModel::class.java)

        viewModel?.apply {
            // Bound to the view lifecycle so updates stop once the view is destroyed and resume
            // for a recreated view.
            historyLiveData?.observe(viewLifecycleOwner) {
                updateUI(it)
            }

            // Each event type carries the same pair shape, so all share one navigation path.
            systemEventDetail?.observe(viewLifecycleOwner) { navigateDetailScreen(it) }
            screenEventDetail?.observe(viewLifecycleOwner) { navigateDetailScreen(it) }
            userActionDetail?.observe(viewLifecycleOwner) { navigateDetailScreen(it) }
            networkRequestDetail?.observe(viewLifecycleOwner) { navigateDetailScreen(it) }
            customLogDetail?.observe(viewLifecycleOwner) { navigateDetailScreen(it) }
            notificationDetail?.observe(viewLifecycleOwner) { navigateDetailScreen(it) }
            consoleLogDetail?.observe(viewLifecycleOwner) { navigateDetailScreen(it) }

            exportedFileLiveData?.observe(viewLifecycleOwner) {
                shareFile(it)
            }

            errorEvent?.observe(viewLifecycleOwner) {
                showUnreadBadge(it)
            }
        }
    }

    private fun setupToolbar() {
        val root = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val toolbar = root?.findViewById<MaterialToolbar>(R.id.shake_sdk_toolbar)

        // Clearing first keeps re-inflation from adding a second copy of each item.
        toolbar?.menu?.clear()
        toolbar?.inflateMenu(R.menu.shake_sdk_menu_activity_history)
        toolbar?.navigationIcon = context?.let { ContextCompat.getDrawable(it, R.drawable.shake_sdk_ic_back) }
        toolbar?.setNavigationOnClickListener { goBack() }

        // Returning true from each handler marks the click as consumed.
        toolbar?.menu?.findItem(R.id.shake_sdk_action_filter)
            ?.setOnMenuItemClickListener {
                showFilterDialog()
                true
            }
        toolbar?.menu?.findItem(R.id.shake_sdk_action_share)
            ?.setOnMenuItemClickListener {
                viewModel?.exportActivityLog()
                true
            }
        toolbar?.menu?.findItem(R.id.shake_sdk_action_close)
            ?.setOnMenuItemClickListener {
                closeShake()
                true
            }

        val titleTextView = root?.findViewById<TextView>(R.id.shake_sdk_toolbar_title)
        titleTextView?.text =
            context?.getString(R.string.shake_sdk_activity_history_screen_title)

        // Only created here; setupRecyclerView attaches it, so running that first would leave the
        // list without the fading title.
        scrollListener = ScrollFadeListener(titleTextView)
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        val rv = view?.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui)
        rv?.layoutManager = layoutManager
        rv?.adapter = adapter
        rv?.isNestedScrollingEnabled = false
        // Tells RecyclerView that content changes do not resize it, which avoids extra layout
        // passes.
        rv?.setHasFixedSize(true)
        scrollListener?.let { rv?.addOnScrollListener(it) }
    }

    private fun updateUI(uiState: ChatUiState) {
        adapter.submitList(uiState.items)
    }

    private fun showFilterDialog() {
        val activityFilters = viewModel?.getFilterOptions()
        // With no view model or no filter options, no dialog is shown.
        if (activityFilters != null) {
            val filterDialog =
                FilterDialog(R.string.shake_sdk_activity_history_dialog_filter_title, activityFilters)
            // Each toggle is sent to the view model as it happens, keyed by the filter's code.
            filterDialog.setOnItemClick { filter, checked ->
                viewModel?.setFilterEnabled(filter.code, checked)
            }
            filterDialog.build(context).apply { show() }
        }
    }

    private fun navigateDetailScreen(params: Pair<Number, ArrayList<*>>) {
        // The id may arrive as any Number, such as a Long 3, which becomes Int 3; nothing happens
        // if listener is null.
        listener?.onNavigateDetail(params.first.toInt(), params.second)
    }

    private fun shareFile(logFile: File) {
        // Skipped when the fragment has no context, such as after it is detached.
        context?.let { FileSharer.share(it, logFile) }
    }

    private fun showUnreadBadge(value: Boolean) {
        val badge = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
            ?.findViewById<ImageView>(R.id.shake_sdk_toolbar_badge)
        // GONE rather than INVISIBLE, so the hidden badge takes no layout space.
        badge?.visibility = if (value) View.VISIBLE else View.GONE
    }
}
