/*
 * Builds the home screen's list of items and publishes it through homeItems, with separate
 * observable states for loading, errors and submit results. At construction three coroutines start
 * collecting the session, user and chat flows. Each stores its newest value in a private field and
 * then rebuilds the whole list from all three fields, so the list shows the latest value of each
 * source. The list runs title, subtitle, configured actions, session items, request items, then
 * the logo item last. Pressing a submit or chat action launches the submit use case, then sets a
 * state on the main dispatcher.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvinor.shake.R
import com.syvinor.shake.actions.ShakeHomeChatAction
import com.syvinor.shake.actions.ShakeHomeSubmitAction
import com.syvinor.shake.internal.domain.models.Session
import com.syvinor.shake.internal.domain.models.SessionNetworkRequest
import com.syvinor.shake.internal.domain.models.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each collaborator is nullable and is reached through safe calls, so a null builder adds no items
 * and a null source starts no collection.
 */
internal class HomeViewModel(
    application: Application,
    private val sessionItemsBuilder: SessionItemsBuilder?,
    private val requestItemsBuilder: RequestItemsBuilder?,
    private val deviceSource: GetUseCase?,
    private val userSource: ObserveUserUseCase?,
    private val chatSource: ObserveChatUseCase?,
    private val sessionSource: ObserveSessionsUseCase?,
    private val submitSource: SuspendUseCase<Unit, Unit>?,
) : AndroidViewModel(application) {

    /**
     * These hold the latest emissions that loadHomeItems reads; until a flow emits, the lists stay
     * empty and user stays null.
     */
    private var requests: List<SessionNetworkRequest> = mutableListOf()
    private var sessions: List<Session> = mutableListOf()
    private var user: User? = null

    val homeItems = MutableLiveData<HomeItemsBuilder>()
    val homeLoading = ObservableState<Boolean>()
    val errorMessage = ObservableState<String>()
    val submitted = ObservableState<Boolean>()
    val submitSuccess = ObservableState<Boolean>()

    /**
     * loadHomeItems runs before any observer starts, so a first list built from the empty fields
     * is posted at once.
     */
    init {
        loadHomeItems()
        observeSessionSource()
        observeUserSource()
        observeChatSource()
    }

    /**
     * Each call builds a new HomeItemsBuilder and replaces homeItems.value instead of changing the
     * list already posted; setting value needs the main thread, which is where viewModelScope runs
     * the collectors by default.
     */
    private fun loadHomeItems() {
        val newItems = HomeItemsBuilder()
        val homeSubtitle = AppContextHolder.getConfig().homeSubtitle
        val homeSubtitleValue = AppContextHolder.getConfig().homeSubtitleValue
        val sessionItems = sessionItemsBuilder?.build(sessions)
        // postError is passed to the request builder, so any message it reports shows up in
        // errorMessage.
        val requestItems = requestItemsBuilder?.build(requests, ::postError)

        with(newItems.items) {
            add(HomeTitleItem(R.string.shake_sdk_home_title))
            add(TextComponent(homeSubtitle, homeSubtitleValue))
            add(ActionsItem(buildHomeActions()))
            sessionItems?.let(::addAll)
            requestItems?.let(::addAll)
            add(
                LogoItem(
                    R.string.shake_sdk_logo_text,
                    R.drawable.shake_sdk_ic_logo_small,
                    ::markSubmitted
                )
            )
        }
        homeItems.value = newItems
    }

    // -- Home actions --

    private fun buildHomeActions(): List<ListItem> {
        val actions = mutableListOf<ListItem>()
        val homeActions = AppContextHolder.getConfig().homeActions
        if (homeActions != null) {
            for (action in homeActions) {
                if (action is ShakeHomeSubmitAction) {
                    actions.add(
                        ActionItem(
                            action.iconValue,
                            action.icon,
                            action.titleValue,
                            action.title,
                            action.subtitleValue,
                            action.subtitle,
                            onPressed = ::observeSubmitRefresh
                        )
                    )
                } else if (action is ShakeHomeChatAction) {
                    // The chat action is only listed when the user has a non-empty userId; with
                    // user still null the check fails and the action is left out, and it appears
                    // on the rebuild that follows a user with an id.
                    if (!user?.userId.isNullOrEmpty()) {
                        actions.add(
                            ActionItem(
                                action.iconValue,
                                action.icon,
                                action.titleValue,
                                action.title,
                                action.subtitleValue,
                                action.subtitle,
                                onPressed = ::observeSubmitState
                            )
                        )
                    }
                } else {
                    // Any other action type keeps the handler it was configured with.
                    actions.add(
                        ActionItem(
                            action.iconValue,
                            action.icon,
                            action.titleValue,
                            action.title,
                            action.subtitleValue,
                            action.subtitle,
                            onPressed = action.handler
                        )
                    )
                }
            }
        }
        return actions
    }

    // -- Observation --

    private fun observeSessionSource() {
        // collect suspends for as long as the flow runs, so each source needs its own launch; a
        // null source or flow ends the coroutine at once.
        viewModelScope.launch {
            sessionSource?.toFlow()?.collect {
                sessions = it
                loadHomeItems()
            }
        }
    }

    private fun observeUserSource() {
        viewModelScope.launch {
            userSource?.toFlow()?.collect {
                user = it
                loadHomeItems()
            }
        }
    }

    private fun observeChatSource() {
        viewModelScope.launch {
            chatSource?.toFlow()?.collect {
                requests = it
                loadHomeItems()
            }
        }
    }

    // -- Submit --

    private fun observeSubmitState() {
        // The flag is set only after execute returns, and an exception thrown by execute skips it.
        viewModelScope.launch {
            submitSource?.execute(Unit)
            withContext(Dispatchers.Main) {
                homeLoading.value = true
            }
        }
    }

    /**
     * This follows the same order as observeSubmitState but sets submitted instead of homeLoading.
     */
    private fun observeSubmitRefresh() {
        viewModelScope.launch {
            submitSource?.execute(Unit)
            withContext(Dispatchers.Main) {
                submitted.value = true
            }
        }
    }

    /**
     * Runs from the logo item's press handler, which is passed in loadHomeItems.
     */
    private fun markSubmitted() {
        submitSuccess.value = true
    }

    private fun postError(message: String) {
        errorMessage.value = message
    }
}
