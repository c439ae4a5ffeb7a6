/*
 * Drives the chat screen for one ticket, given by ticketId. The init block starts every data
 * stream at once: it marks the ticket read, collects the ticket into ticket, and collects messages
 * and participants into two fields that buildChatItems reads together. A new list from either
 * stream therefore rebuilds and republishes the whole chat list. Text typed by the user is held
 * through setMessage and submitted by sendMessage. Every collaborator is nullable and called with
 * ?., so a missing one just skips its step.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvinor.shake.internal.domain.models.ChatMessage
import com.syvinor.shake.internal.domain.models.ChatParticipant
import com.syvinor.shake.internal.domain.models.Ticket
import kotlinx.coroutines.launch

internal class TicketChatViewModel(
    application: Application,
    private val ticketId: String,
    private val mobileMessageMapper: ChatMessageMapper?,
    private val customerMessageMapper: AgentMessageMapper?,
    private val ticketRepository: FetchTicketUseCase?,
    private val chatMessagesUseCase: ChatMessagesUseCase?,
    private val participantRepository: ParticipantRepository?,
    private val hasUnreadMessagesUseCase: HasUnreadTicketMessagesUseCase?,
    private val markReadUseCase: TicketNotificationCanceler?,
    private val sendMessageUseCase: SubmitTicketMessage?,
    private val draftUseCase: MessageReadReceiptUseCase?,
    private val statusUseCase: AssignTicketUseCase?,
    private val fetchTicketsUseCase: FetchTicketsUseCase?
) : AndroidViewModel(application) {
    /**
     * Holds the latest text from setMessage; sendMessage submits this value, which is an empty
     * string if setMessage was never called.
     */
    private var message = ""
    /**
     * Replaced as a whole by the messages stream; participants below is replaced the same way by
     * its own stream.
     */
    private var messages: List<ChatMessage> = ArrayList()
    private var participants: List<ChatParticipant> = ArrayList()

    private val chatItemsLiveData = MutableLiveData<ChatUiState>()
    val chatItems: MutableLiveData<ChatUiState>
        get() = chatItemsLiveData

    private val ticketLiveData = MutableLiveData<Ticket>()
    val ticket: MutableLiveData<Ticket>
        get() = ticketLiveData

    /**
     * Set only by setMessage; hasUnreadMessages is set only by the unread stream.
     */
    val canSend = SingleEventLiveData<Boolean>()

    val hasUnreadMessages = SingleEventLiveData<Boolean>()

    init {
        // Fetches the tickets once as the chat opens, so the flows below start from fresh data.
        fetchTickets()
        markTicketRead()
        observeTicket()
        observeMessages()
        observeParticipants()
        observeUnreadMessages()
        // Publishes a state built from whatever messages and participants hold at this point,
        // which is empty lists if no stream has emitted yet.
        updateChatItems()
    }

    private fun updateChatItems() {
        // A new ChatUiState is built on each call, so observers receive a new object rather than a
        // changed one.
        val state = ChatUiState()
        state.items.addAll(buildChatItems())
        chatItemsLiveData.value = state
    }

    private fun buildChatItems(): List<TaggedItem> = buildList {
        messages.forEach { message ->
            val participant = participants.firstOrNull { participant -> participant.id == message.senderId }
            // Only senders with role "MOBILE_SDK" go to mobileMessageMapper, which also gets a
            // callback passing an item's draft id to syncMessage; every other message, including
            // one from an unknown sender, goes to customerMessageMapper.
            val chatItem = if (participant?.role == "MOBILE_SDK") {
                mobileMessageMapper?.toMessageItem(message) { draft -> syncMessage(draft.id) }
            } else {
                customerMessageMapper?.toChatItem(message)
            }
            // A null mapper or a null result drops that message from the list.
            chatItem?.let { add(it) }
        }

        // Flag where a run of consecutive items with the same view type starts and ends
        forEachIndexed { index, child ->
            val previous = getOrNull(index - 1)
            val next = getOrNull(index + 1)

            (child as? ChatMessageItem)?.let {
                // The first item of a run, or any item whose view type differs from the one before,
                // gets isFirstInGroup true; e.g. view types [1,1,2] give true, false, true.
                it.isFirstInGroup = previous == null || previous.viewType != it.viewType
                // The last item of a run gets isTimeVisible true; view types [1,1,2] give false, true, true.
                it.isTimeVisible = next == null || next.viewType != it.viewType
            }
            (child as? AgentMessageItem)?.let {
                // Same rules as above; previous and next can be either item type, and only
                // viewType is compared.
                it.isFirstInGroup = previous == null || previous.viewType != it.viewType
                it.isTimeVisible = next == null || next.viewType != it.viewType
            }
        }
    }

    private fun fetchTickets() {
        // Passes null as the parameter, and any result is ignored.
        fetchTicketsUseCase?.let { useCase -> useCase.execute(null) }
    }

    private fun markTicketRead() {
        viewModelScope.launch {
            markReadUseCase?.execute(TicketNotificationCanceler.Params(ticketId))
        }
    }

    private fun observeTicket() {
        viewModelScope.launch {
            ticketRepository?.execute(FetchTicketUseCase.TicketParams(ticketId))?.collect {
                ticketLiveData.value = it
            }
        }
    }

    private fun observeMessages() {
        viewModelScope.launch {
            chatMessagesUseCase?.execute(ChatMessagesUseCase.MessagesParams(ticketId))?.collect {
                messages = it
                updateChatItems()
                // Each emitted message list also launches the status use case for this ticket.
                refreshStatus()
            }
        }
    }

    private fun observeParticipants() {
        viewModelScope.launch {
            participantRepository?.execute(Unit)?.collect {
                participants = it
                updateChatItems()
            }
        }
    }

    private fun observeUnreadMessages() {
        viewModelScope.launch {
            hasUnreadMessagesUseCase?.execute(HasUnreadTicketMessagesUseCase.Params(ticketId))?.collect {
                hasUnreadMessages.value = it
            }
        }
    }

    private fun refreshStatus() {
        viewModelScope.launch {
            statusUseCase?.invoke(AssignTicketUseCase.Params(ticketId))
        }
    }

    private fun syncMessage(draft: String) {
        viewModelScope.launch {
            draftUseCase?.execute(MessageReadReceiptUseCase.Params(draft))
        }
    }

    fun sendMessage() {
        viewModelScope.launch {
            sendMessageUseCase?.execute(SubmitTicketMessage.Params(ticketId, message))
        }
    }

    fun openTicket() {
        // closeTicket below clears this back to null.
        SdkState.setCurrentChatScreen(ticketId)
    }

    fun closeTicket() {
        SdkState.setCurrentChatScreen(null)
    }

    fun setMessage(message: String) {
        this.message = message
        // Blank text, either empty or whitespace only, gives false.
        canSend.value = message.isNotBlank()
    }
}
