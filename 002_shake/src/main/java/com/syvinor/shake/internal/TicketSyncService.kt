package com.syvinor.shake.internal

import com.syvinor.shake.internal.helpers.BackgroundObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TicketSyncService(
    private val backgroundObserver: BackgroundObserver,
    private val ticketRepository: TicketRepository,
    private val userRepository: UserRepository
) : AppStateListener {

    /**
     * Work runs on the IO dispatcher in a scope that is never cancelled, so a sync can outlive
     * onBackground.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    fun startObserving() {
        // The listener is set before register so the first app-state callback already has a
        // target.
        backgroundObserver.setListener(this)
        backgroundObserver.register()
    }

    override fun onForeground() {
        // Sync needs a known user; with no user or no userId the launch does nothing.
        scope.launch {
            val user = userRepository.currentUser()
            val userId = user?.userId
            if (userId != null) {
                ticketRepository.syncUnsyncedTickets(userId)
            }
        }
    }

    override fun onBackground() {
    }

}
