/*
 * Creates the ViewModelProvider factories for the SDK's screens. Each method takes the input for
 * one screen, such as a report, a ticket id or log rows, and hands it to a factory together with
 * the application from SdkState and collaborators taken from ComponentRegistry. The chat factory
 * is the exception: it is built inline and resolves its collaborators only when a view model is
 * requested.
 */
package com.syvinor.shake.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syvinor.shake.internal.domain.models.ShakeReport

/**
 * Builds view model factories by pulling every dependency from SdkState and ComponentRegistry
 * at call time, so each call gets whatever is registered then.
 */
internal object ViewModelFactories {
    fun createInspectTicketViewModelFactory(shakeReport: ShakeReport): InspectTicketViewModelFactory {
        return InspectTicketViewModelFactory(
            SdkState.getApplication(),
            shakeReport,
            ComponentRegistry.getFetchUserUseCase(),
            ComponentRegistry.getReportPreviewGenerator(),
            ComponentRegistry.getHasUnreadTicketMessagesUseCase(),
        )
    }

    fun createTicketChatViewModelFactory(ticketId: String): TicketViewModelFactory {
        return TicketViewModelFactory(
            application = SdkState.getApplication(),
            ticketId = ticketId,
            chatMessageMapper = ComponentRegistry.getChatMessageMapper(),
            agentMessageMapper = ComponentRegistry.getAgentMessageMapper(),
            fetchTicketUseCase = ComponentRegistry.getFetchTicketUseCase(),
            chatMessagesUseCase = ComponentRegistry.getChatMessagesUseCase(),
            participantRepository = ComponentRegistry.getParticipantRepository(),
            hasUnreadTicketMessagesUseCase = ComponentRegistry.getHasUnreadTicketMessagesUseCase(),
            ticketNotificationCanceler = ComponentRegistry.getTicketNotificationCanceler(),
            submitTicketMessage = ComponentRegistry.getSubmitTicketMessage(),
            messageReadReceiptUseCase = ComponentRegistry.getMessageReadReceiptUseCase(),
            assignTicketUseCase = ComponentRegistry.getAssignTicketUseCase(),
            fetchTicketsUseCase = ComponentRegistry.getFetchTicketsUseCase(),
        )
    }

    fun createActivityHistoryViewModelFactory(shakeReport: ShakeReport): ActivityHistoryViewModelFactory {
        return ActivityHistoryViewModelFactory(
            application = SdkState.getApplication(),
            shakeReport = shakeReport,
            activityHistoryLogWriter = ComponentRegistry.getActivityHistoryLogWriter(),
            hasUnreadTicketMessagesUseCase = ComponentRegistry.getHasUnreadTicketMessagesUseCase(),
        )
    }

    fun createNewTicketViewModelFactory(shakeReport: ShakeReport): NewTicketViewModelFactory {
        // Only the shakeForm reference is taken at this call, so later replacing the form on the
        // global configuration does not reach a factory that has already been built.
        return NewTicketViewModelFactory(
            SdkState.getApplication(),
            shakeReport,
            SdkState.getGlobalReportConfiguration().shakeForm,
            ComponentRegistry.getReportEnricher(),
            ComponentRegistry.getAttachmentFactory(),
            ComponentRegistry.getHasUnreadTicketMessagesUseCase(),
        )
    }

    fun createEditorViewModelFactory(): AppViewModelFactory {
        return AppViewModelFactory(SdkState.getApplication())
    }

    /**
     * The items list is passed through as the rows, not copied here, so later changes to it by the
     * caller are visible to the created factory.
     */
    fun createLogsViewModelFactory(
        lastLocatedId: Int,
        items: ArrayList<DetailRow>,
    ): ViewModelFactory {
        // lastLocatedId is forwarded as the mode argument, and the caller's list is forwarded as
        // data.
        return ViewModelFactory(
            application = SdkState.getApplication(),
            mode = lastLocatedId,
            data = items,
            repository = ComponentRegistry.getActivityHistoryLogWriter(),
            settings = ComponentRegistry.getHasUnreadTicketMessagesUseCase(),
        )
    }

    fun createChatViewModelFactory(shakeReport: ShakeReport): ViewModelProvider.Factory {
        // Unlike the other methods, the collaborators here are looked up inside create. They are
        // therefore resolved when the provider asks for the view model, not when this factory is
        // built; only the report is captured now.
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // isAssignableFrom accepts ChatViewModel itself or any supertype of it, which is
                // what makes the unchecked cast to T hold. Any other requested class falls through
                // to the exception below.
                if (modelClass.isAssignableFrom(ChatViewModel::class.java)) {
                    return ChatViewModel(
                        SdkState.getApplication(),
                        shakeReport,
                        ComponentRegistry.getChatReportSubmitter(),
                        ComponentRegistry.getHasUnreadTicketMessagesUseCase(),
                        ComponentRegistry.getUserFlowUseCase(),
                    ) as T
                }
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
