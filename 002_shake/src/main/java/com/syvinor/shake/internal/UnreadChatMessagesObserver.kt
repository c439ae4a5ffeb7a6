package com.syvinor.shake.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Counts the unread chat messages of all tickets and tells the app's listener, on the main
 * thread, each time the count changes.
 */
internal class UnreadChatMessagesObserver(private val ticketRepository: TicketRepository) {

    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * The last count seen; SdkState gives it to a listener as soon as one is set.
     */
    var unreadCount = 0
        /**
         * Written on the IO collector before the listener is called on the main thread.
         */
        private set

    /**
     * Each call launches its own collection on IO; counting stays off the main thread and only the
     * listener call moves to Main.
     */
    fun observeUnreadCount(params: Unit?) {
        scope.launch {
            ticketRepository.observeChatMessages()
                .map { messages -> messages.count { it.read == false } }
                .distinctUntilChanged()
                .collect { count ->
                    unreadCount = count
                    withContext(Dispatchers.Main) {
                        SdkState.getUnreadChatMessagesListener()?.onUnreadMessagesCountChanged(count)
                    }
                }
        }
    }
}
