/*
 * Builds and publishes the home screen as one list of UI items: a heading, a subtitle, a row of
 * action panels, pending-report items, ticket items and a logo. The init block builds the list
 * once, then starts three coroutine collectors for the user, tickets and reports flows. Each
 * emission stores the latest value in a field and rebuilds the whole list from every cached field.
 * Presses reach the UI through one-shot LiveData signals. The submit and chat presses first await
 * updateInvocationData before they signal. Each dependency is nullable; if one is null, its
 * section or step is skipped.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvinor.shake.R
import com.syvinor.shake.actions.ShakeHomeChatAction
import com.syvinor.shake.actions.ShakeHomeSubmitAction
import com.syvinor.shake.internal.domain.models.Ticket
import com.syvinor.shake.internal.domain.models.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class HomeViewModel(
    application: Application,
    private val chatItemMapper: PendingReportItemMapper?,
    private val ticketItemBuilder: TicketListItemMapper?,
    private val fetchTicketsUseCase: FetchTicketsUseCase?,
    private val getTicketsUseCase: GetTicketsUseCase?,
    private val reportsUseCase: ReportsUseCase?,
    private val userFlowUseCase: UserFlowUseCase?,
    private val chatSessionStarter: ReportDataUpdater?,
) : AndroidViewModel(application) {

    /**
     * Holds the whole screen state. Each rebuild replaces it with a new ChatUiState instead of
     * changing the old one.
     */
    val homeItems = MutableLiveData<ChatUiState>()
    val ticketSubmitted = SingleEventLiveData<Boolean>()
    val selectedTicketId = SingleEventLiveData<String>()
    val chatStarted = SingleEventLiveData<Boolean>()
    val logoPressed = SingleEventLiveData<Boolean>()

    /**
     * These cached values come from the collectors and are read by buildHomeItems. Before the
     * first emission they are empty or null, so the first build has no tickets and no chat button.
     */
    private var currentTickets: List<Ticket> = ArrayList()
    private var chatItems: List<Ticket> = ArrayList()
    private var currentUser: User? = null

    init {
        // Builds the list first, so homeItems has a value before any flow emits.
        buildHomeItems()
        collectUser()
        collectTickets()
        collectConversations()
    }

    private fun buildHomeItems() {
        val homeTitle = R.string.shake_sdk_home_title
        val homeSubtitle = SdkState.getGlobalReportConfiguration().homeSubtitle
        val homeSubtitleValue = SdkState.getGlobalReportConfiguration().homeSubtitleValue

        // A null mapper gives null here, and that section is left out of the list below.
        val chatTicketItems = chatItemMapper?.toTicketItems(chatItems)
        val ticketItems = ticketItemBuilder?.toTicketItems(currentTickets, ::onTicketPressed)

        // The order of adds sets the order on screen: heading, subtitle, action row, pending
        // reports, tickets, then the logo at the end.
        val items =
            ChatUiState().apply {
                this.items.apply {
                    add(HeadingItem(homeTitle))
                    add(
                        SubtitleItem(
                            textRes = homeSubtitle,
                            message = homeSubtitleValue,
                        ),
                    )
                    add(ItemListRow(createHomeActions()))
                    chatTicketItems?.let { addAll(it) }
                    ticketItems?.let { addAll(it) }
                    add(
                        LogoComponent(
                            titleRes = R.string.shake_sdk_logo_text,
                            iconRes = R.drawable.shake_sdk_ic_logo_small,
                            onPressed = ::onLogoPressed,
                        ),
                    )
                }
            }

        // setValue must run on the main thread. viewModelScope runs on the main dispatcher, so
        // rebuilds from init and from the collectors meet this.
        homeItems.setValue(items)
    }

    private fun createHomeActions(): List<PanelItem> {
        val buttons: MutableList<PanelItem> = ArrayList()
        // If no actions are configured, the list is empty but the action row is still added.
        val homeActions = SdkState.getGlobalReportConfiguration().homeActions
        if (homeActions != null) {
            for (action in homeActions) {
                if (action is ShakeHomeSubmitAction) {
                    buttons.add(
                        PanelItem(
                            icon = action.iconValue,
                            iconRes = action.icon,
                            title = action.titleValue,
                            titleRes = action.title,
                            subtitle = action.subtitleValue,
                            subtitleRes = action.subtitle,
                            onPressed = ::onSubmitTicketPressed,
                        ),
                    )
                } else if (action is ShakeHomeChatAction) {
                    // The chat action is shown only when the user has a non-empty userId. With a
                    // null currentUser or an empty ID, the button is left out. When a user with an
                    // ID arrives, the rebuild adds it.
                    if (!currentUser?.userId.isNullOrEmpty()) {
                        buttons.add(
                            PanelItem(
                                icon = action.iconValue,
                                iconRes = action.icon,
                                title = action.titleValue,
                                titleRes = action.title,
                                subtitle = action.subtitleValue,
                                subtitleRes = action.subtitle,
                                onPressed = ::onStartChatPressed,
                            ),
                        )
                    }
                } else {
                    // Any other action type keeps its own handler instead of a view-model
                    // callback.
                    buttons.add(
                        PanelItem(
                            icon = action.iconValue,
                            iconRes = action.icon,
                            title = action.titleValue,
                            titleRes = action.title,
                            subtitle = action.subtitleValue,
                            subtitleRes = action.subtitle,
                            onPressed = action.handler,
                        ),
                    )
                }
            }
        }
        return buttons
    }

    private fun collectUser() {
        viewModelScope.launch {
            // Each user emission rebuilds the list, because the chat button depends on the user.
            userFlowUseCase?.execute(Unit)?.collect { user ->
                currentUser = user
                buildHomeItems()
            }
        }
    }

    private fun collectTickets() {
        viewModelScope.launch {
            getTicketsUseCase?.execute(Unit)?.collect { tickets ->
                currentTickets = tickets
                buildHomeItems()
            }
        }
    }

    private fun collectConversations() {
        viewModelScope.launch {
            reportsUseCase?.execute(Unit)?.collect {
                chatItems = it
                buildHomeItems()

                // This runs after every reports emission, after the list is rebuilt; any result is
                // not used here.
                fetchTicketsUseCase?.execute(Unit)
            }
        }
    }

    private fun onSubmitTicketPressed() {
        viewModelScope.launch {
            chatSessionStarter?.updateInvocationData()

            // The signal is set only after updateInvocationData returns, so the UI reacts to data
            // that is already updated.
            withContext(Dispatchers.Main) { ticketSubmitted.setValue(true) }
        }
    }

    private fun onStartChatPressed() {
        viewModelScope.launch {
            // Follows the same order as submit: update the invocation data first, then signal
            // chatStarted.
            chatSessionStarter?.updateInvocationData()

            withContext(Dispatchers.Main) { chatStarted.setValue(true) }
        }
    }

    private fun onTicketPressed(ticketId: String) {
        // The ticket mapper supplies the ID when a ticket item is pressed.
        selectedTicketId.setValue(ticketId)
    }

    private fun onLogoPressed() {
        logoPressed.setValue(true)
    }
}
