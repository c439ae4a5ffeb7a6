/*
 * Shows a list of detail rows handed in through the fragment arguments, with a toolbar offering
 * back, share and close actions. The arguments carry a serialized ArrayList of DetailRow and a
 * string resource id for the title, and both feed the LogsViewModel factory. The view model then
 * emits ChatUiState lists for the adapter, a log file to share after the share action asks for
 * one, and an unread flag that drives the toolbar badge. setupToolbar must run before
 * setupRecyclerView because it creates the scroll listener that the second call attaches.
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
import java.io.File
import java.util.ArrayList

internal class HistoryDetailFragment : ThemedFragment(R.layout.shake_sdk_activity_history_detail_fragment) {

    /**
     * Fades the toolbar title as the list scrolls, and stays null until setupToolbar has run.
     */
    private var titleScrollListener: ScrollFadeListener? = null

    private var adapter = ComponentListAdapter()
    private var viewModel: LogsViewModel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupRecyclerView()

        // The unchecked cast throws if the arguments are absent or hold another type, so the
        // caller must always supply an ArrayList<DetailRow>.
        @Suppress("UNCHECKED_CAST")
        val detailItems =
            arguments?.getSerializable(DATA_KEY_DETAIL_FRAGMENT) as ArrayList<DetailRow>
        // getInt returns 0 when the key is missing, but the cast throws if the arguments bundle
        // itself is null.
        val detailFragmentTitle = arguments?.getInt(DATA_KEY_DETAIL_FRAGMENT_TITLE) as Int

        viewModel = ViewModelProvider(
            this,
            ViewModelFactories.createLogsViewModelFactory(
                detailFragmentTitle, detailItems
            )
        )[LogsViewModel::class.java]

        // Each observer force-unwraps its value, so a null emission on any of these LiveData
        // throws.
        viewModel?.itemsLiveData?.observe(viewLifecycleOwner) { shakeUi: ChatUiState? ->
            updateUI(
                shakeUi!!
            )
        }

        // Share works as a round trip: the menu item calls writeLogFile, and the resulting file
        // arrives here to be handed to FileSharer.
        viewModel?.logFile?.observe(
            viewLifecycleOwner
        ) { logFile: File? ->
            shareFile(
                logFile!!
            )
        }

        viewModel?.hasUnreadMessagesLiveData?.observe(viewLifecycleOwner) { show: Boolean? ->
            showUnreadBadge(
                show!!
            )
        }
    }

    private fun setupToolbar() {
        val toolbarRoot = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val toolbar = toolbarRoot?.findViewById<MaterialToolbar>(R.id.shake_sdk_toolbar)
        toolbar?.menu?.clear()
        toolbar?.inflateMenu(R.menu.shake_sdk_menu_activity_history_detail)
        toolbar?.navigationIcon =
            context?.let { ContextCompat.getDrawable(it, R.drawable.shake_sdk_ic_back) }
        toolbar?.setNavigationOnClickListener { v -> goBack() }
        toolbar?.menu?.findItem(R.id.shake_sdk_action_share)
            ?.setOnMenuItemClickListener { item ->
                viewModel?.writeLogFile()
                return@setOnMenuItemClickListener true
            }
        toolbar?.menu?.findItem(R.id.shake_sdk_action_close)
            ?.setOnMenuItemClickListener { item ->
                closeShake()
                return@setOnMenuItemClickListener true
            }
        val title = toolbarRoot?.findViewById<TextView>(R.id.shake_sdk_toolbar_title)
        // Falls back to 0 when the arguments are absent, and that value is passed straight to
        // getString.
        val rootTitle = arguments?.getInt(DATA_KEY_DETAIL_FRAGMENT_TITLE) ?: 0
        title?.text = context?.getString(rootTitle)
        titleScrollListener = ScrollFadeListener(title)
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        val rvUi = view?.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui)
        rvUi?.layoutManager = layoutManager
        rvUi?.adapter = adapter
        // Attaches nothing if setupToolbar has not yet created the listener.
        titleScrollListener?.let { rvUi?.addOnScrollListener(it) }
    }

    private fun showUnreadBadge(show: Boolean) {
        val toolbarRoot = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val badge = toolbarRoot?.findViewById<ImageView>(R.id.shake_sdk_toolbar_badge)
        // GONE rather than INVISIBLE, so the hidden badge also gives up its layout space.
        badge?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun updateUI(shakeUi: ChatUiState) {
        adapter.submitList(shakeUi.items)
    }

    private fun shareFile(logFile: File) {
        // Sharing is skipped when the fragment is no longer attached and has no context.
        context?.let { FileSharer.share(it, logFile) }
    }

    internal companion object {
        private const val DATA_KEY_DETAIL_FRAGMENT = "detailFragment"
        private const val DATA_KEY_DETAIL_FRAGMENT_TITLE = "detailFragmentTitle"
    }
}
