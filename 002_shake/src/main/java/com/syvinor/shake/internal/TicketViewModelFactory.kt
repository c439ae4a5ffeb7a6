/*
 * Creates TicketChatViewModel for the AndroidX ViewModelProvider, bound to one ticket id and given
 * the mappers, use cases, repository and notification canceler held here, any of which except the
 * application and ticket id may be null. A request for a class that TicketChatViewModel cannot be
 * assigned to fails with IllegalArgumentException.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class TicketViewModelFactory(
    private val application: Application,
    private val ticketId: String,
    private val chatMessageMapper: ChatMessageMapper?,
    private val agentMessageMapper: AgentMessageMapper?,
    private val fetchTicketUseCase: FetchTicketUseCase?,
    private val chatMessagesUseCase: ChatMessagesUseCase?,
    private val participantRepository: ParticipantRepository?,
    private val hasUnreadTicketMessagesUseCase: HasUnreadTicketMessagesUseCase?,
    private val ticketNotificationCanceler: TicketNotificationCanceler?,
    private val submitTicketMessage: SubmitTicketMessage?,
    private val messageReadReceiptUseCase: MessageReadReceiptUseCase?,
    private val assignTicketUseCase: AssignTicketUseCase?,
    private val fetchTicketsUseCase: FetchTicketsUseCase?,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // The check passes for TicketChatViewModel or any supertype of it, which lets the cast
            // to T succeed; the argument order must match the view model's constructor.
            modelClass.isAssignableFrom(TicketChatViewModel::class.java) -> {
                TicketChatViewModel(
                    application,
                    ticketId,
                    chatMessageMapper,
                    agentMessageMapper,
                    fetchTicketUseCase,
                    chatMessagesUseCase,
                    participantRepository,
                    hasUnreadTicketMessagesUseCase,
                    ticketNotificationCanceler,
                    submitTicketMessage,
                    messageReadReceiptUseCase,
                    assignTicketUseCase,
                    fetchTicketsUseCase,
                ) as T
            }
            else -> {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
