package com.syvinor.shake.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syvinor.shake.internal.domain.models.ShakeReport

/**
 * Builds factories and use cases by pulling every dependency from SdkState and ComponentRegistry
 * at call time, so each call gets whatever is registered then.
 */
internal object UseCaseFactory {
    fun createReportDetailsUseCase(shakeReport: ShakeReport): ShakeViewModelFactory {
        return ShakeViewModelFactory(
            SdkState.getApplication(),
            shakeReport,
            ComponentRegistry.getFetchUserUseCase(),
            ComponentRegistry.getReportPreviewGenerator(),
            ComponentRegistry.getHasUnreadTicketMessagesUseCase(),
        )
    }

    fun createTicketDetailUseCase(ticketId: String): TicketViewModelFactory {
        return TicketViewModelFactory(
            application = SdkState.getApplication(),
            ticketId = ticketId,
            chatMessageMapper = ComponentRegistry.getChatMessageMapper(),
            chatMessageMapper2 = ComponentRegistry.getChatMessageMapper2(),
            fetchTicketUseCase = ComponentRegistry.getFetchTicketUseCase(),
            chatMessagesUseCase = ComponentRegistry.getChatMessagesUseCase(),
            participantRepository = ComponentRegistry.getParticipantRepository(),
            hasUnreadTicketMessagesUseCase = ComponentRegistry.getHasUnreadTicketMessagesUseCase(),
            chatNotificationCanceler = ComponentRegistry.getChatNotificationCanceler2(),
            submitTicketMessage = ComponentRegistry.getSubmitTicketMessage(),
            messageReadReceiptUseCase = ComponentRegistry.getMessageReadReceiptUseCase(),
            assignTicketUseCase = ComponentRegistry.getAssignTicketUseCase(),
            fetchTicketsUseCase = ComponentRegistry.getFetchTicketsUseCase(),
        )
    }

    fun createSubmitUseCase(shakeReport: ShakeReport): ReportViewModelFactory2 {
        return ReportViewModelFactory2(
            application = SdkState.getApplication(),
            shakeReport = shakeReport,
            activityHistoryLogWriter = ComponentRegistry.getActivityHistoryLogWriter(),
            hasUnreadTicketMessagesUseCase = ComponentRegistry.getHasUnreadTicketMessagesUseCase(),
        )
    }

    fun createShakeReportUseCase(shakeReport: ShakeReport): ReportViewModelFactory {
        // The form comes from the current report configuration, so a configuration must be set
        // before this is called.
        return ReportViewModelFactory(
            SdkState.getApplication(),
            shakeReport,
            SdkState.getGlobalReportConfiguration().shakeForm,
            ComponentRegistry.getReportEnricher(),
            ComponentRegistry.getAttachmentFactory(),
            ComponentRegistry.getHasUnreadTicketMessagesUseCase(),
        )
    }

    fun createTicketRepository(): AppViewModelFactory {
        return AppViewModelFactory(SdkState.getApplication())
    }

    /**
     * The items list is passed through as the rows, not copied here, so later changes to it by the
     * caller are visible to the created factory.
     */
    fun createImageUseCase(
        lastLocatedId: Int,
        items: ArrayList<CodedText>,
    ): ViewModelFactory {
        return ViewModelFactory(
            application = SdkState.getApplication(),
            mode = lastLocatedId,
            data = items,
            repository = ComponentRegistry.getActivityHistoryLogWriter(),
            settings = ComponentRegistry.getHasUnreadTicketMessagesUseCase(),
        )
    }

    /**
     * Each call creates a new factory and does not cache it.
     */
    fun createChatViewModelFactory(shakeReport: ShakeReport): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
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
