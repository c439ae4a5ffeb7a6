/*
 * Hosts the SDK's report and chat screens as fragments stacked in one root container, and picks
 * the first screen from the integer "shakeScreen" intent extra. Each ChatCallbacks navigation
 * method pushes a new fragment whose tag and back stack name are its simple class name, first
 * popping the top entry if it is the same screen, so repeated requests do not stack duplicates.
 * Back presses from the system or from goBack go through one callback that pops, falls back to
 * home or closes. Closing clears the shared invocation data and view model store, marks the UI
 * closed in SdkState and notifies any configured dismiss listener.
 */
package com.syvinor.shake.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelStore
import com.syvinor.shake.R
import com.syvinor.shake.ShakeGlobalReportConfiguration
import com.syvinor.shake.internal.ActivityHelper
import com.syvinor.shake.internal.ChatCallbacks
import com.syvinor.shake.internal.ChatFragment
import com.syvinor.shake.internal.ComponentRegistry
import com.syvinor.shake.internal.HistoryDetailFragment
import com.syvinor.shake.internal.HomeFragment
import com.syvinor.shake.internal.Logger
import com.syvinor.shake.internal.NewChatFragment
import com.syvinor.shake.internal.NewTicketFragment
import com.syvinor.shake.internal.ScreenRecordingManager
import com.syvinor.shake.internal.ShakeHistoryFragment
import com.syvinor.shake.internal.ShakeInspectFragment
import com.syvinor.shake.internal.ShakeInvocationData
import com.syvinor.shake.internal.SdkState
import com.syvinor.shake.internal.TicketMarkFragment
import com.syvinor.shake.internal.backgroundColor
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader
import com.syvinor.shake.report.ShakeDismissListener
import com.syvinor.shake.ui.base.LoggerActivity

/**
 * Main SDK Activity, houses the report and chat UI Fragments.
 */
internal class ShakeActivity :
    LoggerActivity(R.layout.shake_sdk_activity),
    ChatCallbacks {
    /**
     * Looked up once when the activity object is built; any of these may be null, and the safe
     * calls below then skip that step.
     */
    private val invocationData: ShakeInvocationData? = ComponentRegistry.getShakeInvocationData()
    private val viewModelStore: ViewModelStore? = ComponentRegistry.getViewModelStore()
    private val screenRecordingManager: ScreenRecordingManager? = ComponentRegistry.getScreenRecordingManager()

    /**
     * Always enabled and registered against this activity's lifecycle, so every back press runs
     * handleBackPress instead of the default finish.
     */
    private val backPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        }

    /**
     * The initial screen is added only on a fresh start: on recreation the fragment manager
     * restores its own back stack, and handling the intent again would add a second copy on top.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        configureInsets()
        Logger.info("Shake opened.")

        if (savedInstanceState == null) {
            handleIntent(intent)
        }
        applyTheme()
    }

    /**
     * Above API 34 the insets are applied by hand: for example, a 48 px navigation bar with a 300
     * px keyboard open gives 300 px bottom padding, and 48 px once the keyboard hides; older
     * versions use fitsSystemWindows.
     */
    private fun configureInsets() {
        val rootView: View = findViewById(R.id.shake_sdk_root_view)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            rootView.setOnApplyWindowInsetsListener { v, insets ->
                val systemBars = insets.getInsets(WindowInsets.Type.systemBars())
                val ime = insets.getInsets(WindowInsets.Type.ime())
                val bottom = maxOf(systemBars.bottom, ime.bottom)
                v.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    bottom,
                )
                // The insets are returned unconsumed, so child views still receive them.
                insets
            }
        } else {
            rootView.fitsSystemWindows = true
        }
    }

    /**
     * A request reaching an already running instance is pushed on top of its current back stack
     * rather than replacing it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * A missing extra reads as 0 and shows home; 1 opens a new ticket, 3 a chat and 99 a new chat;
     * any other value, such as 2, finishes without closeShake, so the UI flag and dismiss listener
     * are left untouched.
     */
    private fun handleIntent(intent: Intent) {
        when (intent.getIntExtra("shakeScreen", 0)) {
            0 -> showHome()
            1 -> showNewTicket()
            3 -> {
                // A missing ticket id is passed on as an empty string.
                val ticketId: String = intent.getStringExtra("ticketId") ?: ""
                showChatTicket(ticketId)
            }
            99 -> showNewChat()
            else -> finish()
        }
    }

    /**
     * Shows home fragment.
     */
    fun showHome() {
        Logger.debug("Home screen displayed")

        // pop the current entry if it is already this screen
        if (currentFragmentName() == HomeFragment::class.java.simpleName) {
            // The pop runs synchronously, so the old entry is gone before the new one is added and
            // only one home entry remains.
            supportFragmentManager.popBackStackImmediate()
        }

        val fragment = HomeFragment()

        val transaction = supportFragmentManager.beginTransaction()
        // The fragment is added, not replaced, so screens below stay in the container; the back
        // stack name is what currentFragmentName and handleBackPress compare against.
        transaction
            .add(R.id.shake_sdk_root_view, fragment, HomeFragment::class.java.simpleName)
            .addToBackStack(HomeFragment::class.java.simpleName)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit()
    }

    /**
     * Shows new ticket fragment.
     */
    override fun showNewTicket() {
        Logger.debug("NewTicket screen displayed")

        if (currentFragmentName() == NewTicketFragment::class.java.simpleName) {
            supportFragmentManager.popBackStackImmediate()
        }

        val newTicketFragment = NewTicketFragment()

        val transaction = supportFragmentManager.beginTransaction()
        transaction
            .add(
                R.id.shake_sdk_root_view,
                newTicketFragment,
                NewTicketFragment::class.java.simpleName,
            )
            .addToBackStack(NewTicketFragment::class.java.simpleName)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit()
    }

    /**
     * Shows chat fragment
     */
    override fun showChatTicket(ticketId: String) {
        Logger.debug("Chat screen displayed")

        // pop the current entry if it is a chat screen
        if (currentFragmentName() == ChatFragment::class.java.simpleName || currentFragmentName() == NewChatFragment::class.java.simpleName) {
            supportFragmentManager.popBackStackImmediate()
        }

        // create new chat fragment
        val bundle = Bundle()
        // Stored under the "ticketId" key, which may hold an empty string when the intent carried
        // no id.
        bundle.putSerializable("ticketId", ticketId)

        val chatFragment = ChatFragment()
        chatFragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction
            .add(R.id.shake_sdk_root_view, chatFragment, ChatFragment::class.java.simpleName)
            .addToBackStack(ChatFragment::class.java.simpleName)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit()
    }

    /**
     * Shows new chat fragment
     */
    override fun showNewChat() {
        Logger.debug("New chat screen displayed")

        // pop the current entry if it is already this screen
        if (currentFragmentName() == NewChatFragment::class.java.simpleName) {
            supportFragmentManager.popBackStackImmediate()
        }

        // create new chat fragment
        val chatFragment = NewChatFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction
            .add(R.id.shake_sdk_root_view, chatFragment, NewChatFragment::class.java.simpleName)
            .addToBackStack(NewChatFragment::class.java.simpleName)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit()
    }

    /**
     * Shows inspect screen.
     */
    override fun showInspect() {
        Logger.debug("Inspect screen displayed")

        // pop the current entry if it is already this screen
        if (currentFragmentName() == ShakeInspectFragment::class.java.simpleName) {
            supportFragmentManager.popBackStackImmediate()
        }

        //create inspect fragment
        val inspectFragment = ShakeInspectFragment()

        val transaction = supportFragmentManager.beginTransaction()
        transaction
            .add(
                R.id.shake_sdk_root_view,
                inspectFragment,
                ShakeInspectFragment::class.java.simpleName,
            )
            .addToBackStack(ShakeInspectFragment::class.java.simpleName)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit()
    }

    /**
     * Shows activity records history.
     */
    override fun showActivityHistory() {
        Logger.debug("Activity history screen displayed")
        if (currentFragmentName() == ShakeHistoryFragment::class.java.simpleName) {
            supportFragmentManager.popBackStackImmediate()
        }

        // create event history fragment
        val shakeHistoryFragment = ShakeHistoryFragment()

        val transaction = supportFragmentManager.beginTransaction()
        transaction
            .add(
                R.id.shake_sdk_root_view,
                shakeHistoryFragment,
                ShakeHistoryFragment::class.java.simpleName,
            )
            .addToBackStack(ShakeHistoryFragment::class.java.simpleName)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit()
    }

    /**
     * Shows event history detail view.
     * @param titleRes title resource of the history event
     * @param items list of internal records
     */
    override fun showActivityHistoryDetail(titleRes: Int, items: ArrayList<*>) {
        Logger.debug("Activity history detail screen displayed")
        if (currentFragmentName() == HistoryDetailFragment::class.java.simpleName) {
            supportFragmentManager.popBackStackImmediate()
        }

        // create detail fragment
        val bundle = Bundle()
        // The whole list goes in under "detailFragment" and the title resource under
        // "detailFragmentTitle"; both keys must match what the detail fragment reads.
        bundle.putSerializable("detailFragment", items)
        bundle.putInt("detailFragmentTitle", titleRes)
        val historyDetailFragment = HistoryDetailFragment()
        historyDetailFragment.arguments = bundle

        val transaction = supportFragmentManager.beginTransaction()
        transaction
            .add(
                R.id.shake_sdk_root_view,
                historyDetailFragment,
                HistoryDetailFragment::class.java.simpleName,
            )
            .addToBackStack(HistoryDetailFragment::class.java.simpleName)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit()
    }

    /**
     * Shows ticket mark tool screen
     */
    override fun showTicketMark(attachment: Attachment) {
        Logger.debug("TicketMark screen displayed")

        // pop the current entry if it is already this screen
        if (currentFragmentName() == TicketMarkFragment::class.java.simpleName) {
            supportFragmentManager.popBackStackImmediate()
        }

        // create ticket mark fragment
        val bundle = Bundle()
        // Only the attachment's id is passed, not the attachment itself.
        bundle.putSerializable("attachmentId", attachment.id)

        val ticketMarkFragment = TicketMarkFragment()
        ticketMarkFragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction
            .add(
                R.id.shake_sdk_root_view,
                ticketMarkFragment,
                TicketMarkFragment::class.java.simpleName,
            )
            .addToBackStack(TicketMarkFragment::class.java.simpleName)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit()
    }

    /**
     * Marks the UI closed and requests a one-time screenshot before finishing; resetState is not
     * called, so invocation data and view models are kept.
     */
    override fun grabScreenshot() {
        Logger.debug("Grab screenshot pressed")

        SdkState.setUserInterfaceOpened(false)
        SdkState.setOneTimeScreenshot(true)

        finish()
    }

    /**
     * Like grabScreenshot, but flags a one-time recording and clears any in-app recording before
     * finishing.
     */
    override fun recordVideo() {
        Logger.debug("Record video pressed")

        SdkState.setUserInterfaceOpened(false)
        SdkState.setOneTimeRecording(true)
        screenRecordingManager?.clearInAppRecording()

        finish()
    }

    /**
     * Ends the session: clears the opened flag, drops invocation data and view models, turns off
     * the message flag and calls the dismiss listener when one is configured.
     */
    override fun closeShake() {
        Logger.info("Shake closed")
        SdkState.setUserInterfaceOpened(false) // reset flag
        resetState()
        invocationData?.isShowMessage = false
        val globalConfig: ShakeGlobalReportConfiguration? = SdkState.getGlobalReportConfiguration()
        val shakeDismissListener: ShakeDismissListener? = globalConfig?.shakeDismissListener
        if (globalConfig != null && shakeDismissListener != null) {
            shakeDismissListener.onShakeDismiss()
        }
        // Auto recording is resumed only when this activity was opened over another one in the
        // same task.
        if (!isTaskRoot) {
            screenRecordingManager?.requestAutoRecording()
        }
        finish()
    }

    /**
     * Differs from closeShake in setting isShowMessage to true and in never requesting auto
     * recording.
     */
    override fun dismissShakeSent() {
        Logger.info("Shake closed")
        SdkState.setUserInterfaceOpened(false) // reset flag
        resetState()
        invocationData?.isShowMessage = true
        val globalConfig: ShakeGlobalReportConfiguration? = SdkState.getGlobalReportConfiguration()
        val shakeDismissListener: ShakeDismissListener? = globalConfig?.shakeDismissListener
        if (globalConfig != null && shakeDismissListener != null) {
            shakeDismissListener.onShakeDismiss()
        }
        finish()
    }

    override fun goBack() {
        // Going through the dispatcher runs the same back callback as the system back button.
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Stack [Home, NewTicket] has count 2, so state is reset and NewTicket is popped back to Home;
     * a lone NewTicket, Chat or NewChat entry is popped and replaced by Home; a lone Home or other
     * screen closes the SDK, as does an empty stack.
     */
    private fun handleBackPress() {
        Logger.debug("Navigated back")
        ActivityHelper.onNavigatedBack(this)

        val count = supportFragmentManager.backStackEntryCount

        if (count == 0) {
            closeShake()
        } else {
            val entry: FragmentManager.BackStackEntry =
                supportFragmentManager.getBackStackEntryAt(count - 1)

            // Leaving the new ticket screen discards its collected invocation data and view
            // models.
            if (entry.name == NewTicketFragment::class.java.simpleName) {
                resetState()
            }

            if (count == 1) {
                if (entry.name == NewTicketFragment::class.java.simpleName ||
                    entry.name == ChatFragment::class.java.simpleName || entry.name == NewChatFragment::class.java.simpleName
                ) {
                    // The synchronous pop empties the stack first, so showHome sees no top entry
                    // and adds home as the only one.
                    supportFragmentManager.popBackStackImmediate()
                    showHome()
                } else {
                    closeShake()
                }
            } else {
                // This pop is queued and runs later, not before this method returns.
                supportFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Gives the top back stack entry's name, or an empty string when the stack is empty or the
     * entry has no name, which matches no screen.
     */
    private fun currentFragmentName(): String {
        val count = supportFragmentManager.backStackEntryCount

        val name: String? =
            if (count > 0) {
                val entry: FragmentManager.BackStackEntry =
                    supportFragmentManager.getBackStackEntryAt(count - 1)
                entry.name
            } else {
                null
            }

        return name ?: ""
    }

    /**
     * Both stores come from the component registry and are cleared only when present.
     */
    private fun resetState() {
        invocationData?.clear()
        viewModelStore?.clear()
    }

    /**
     * Without a theme loader nothing changes. When both device and target SDK are above API 34
     * only the window background is set; otherwise status and navigation bars are coloured and the
     * system bar background flag is added. The root view gets the theme background in either case.
     */
    private fun applyTheme() {
        val themeLoader: ShakeThemeLoader? = ComponentRegistry.getShakeThemeLoader()
        themeLoader?.let { theme ->
            val window = this.window
            val targetSdkVersion =
                applicationContext.applicationInfo.targetSdkVersion
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE && targetSdkVersion > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                window.setBackgroundDrawable(ColorDrawable(theme.backgroundColor))
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = theme.backgroundColor
                window.navigationBarColor = theme.backgroundColor
            }
            findViewById<View?>(R.id.shake_sdk_root_view)
                ?.setBackgroundColor(theme.backgroundColor)
        }
    }
}
