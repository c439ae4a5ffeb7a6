package com.syvinor.shake.internal

import android.app.Application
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
            ComponentRegistry.getTicketRepository(),
            ComponentRegistry.getSettingsStore(),
            ComponentRegistry.getLogger(),
        )
    }

    fun createAttachmentUseCase(shakeReport: ShakeReport): AttachmentViewModelFactory {
        return AttachmentViewModelFactory(
            SdkState.getApplication(),
            shakeReport,
            ComponentRegistry.getAttachmentRepository(),
            ComponentRegistry.getLogger(),
            ComponentRegistry.getChatStore(),
        )
    }

    fun createTicketDetailUseCase(ticketId: String): TicketDetailUseCase {
        return TicketDetailUseCase(
            application = SdkState.getApplication(),
            ticketId = ticketId,
            chatRepository = ComponentRegistry.getChatRepository(),
            chatSettings = ComponentRegistry.getChatSettings(),
            sessionStore = ComponentRegistry.getSessionStore(),
            eventsStore = ComponentRegistry.getEventsStore(),
            userStore = ComponentRegistry.getUserStore(),
            logger = ComponentRegistry.getLogger(),
            storageIO = ComponentRegistry.getFileStore(),
            imageManager = ComponentRegistry.getImageStore(),
            mediaManager = ComponentRegistry.getMediaStore(),
            networkManager = ComponentRegistry.getNetworkStore(),
            userManager = ComponentRegistry.getUserRepository(),
        )
    }

    fun createSubmitUseCase(shakeReport: ShakeReport): SubmitUseCase {
        return SubmitUseCase(
            application = SdkState.getApplication(),
            shakeReport = shakeReport,
            ticketStore = ComponentRegistry.getTicketStore(),
            logger = ComponentRegistry.getLogger(),
        )
    }

    fun createShakeReportUseCase(shakeReport: ShakeReport): ReportViewModelFactory {
        // The form comes from the current report configuration, so a configuration must be set
        // before this is called.
        return ReportViewModelFactory(
            application = SdkState.getApplication(),
            shakeReport = shakeReport,
            form = SdkState.getGlobalReportConfiguration().shakeForm,
            ticketStore = ComponentRegistry.getReportRepository(),
            configStore = ComponentRegistry.getConfigStore(),
            logger = ComponentRegistry.getLogger(),
        )
    }

    fun createTicketRepository(): AppViewModelFactory {
        return AppViewModelFactory(SdkState.getApplication())
    }

    /**
     * The items list is passed through as the ids, not copied here, so later changes to it by the
     * caller are visible to the created factory.
     */
    fun createImageUseCase(
        lastLocatedId: Int,
        items: ArrayList<Any>,
    ): ViewModelFactory {
        return ViewModelFactory(
            application = SdkState.getApplication(),
            lastLocatedId = lastLocatedId,
            ids = items,
            imageCache = ComponentRegistry.getImageCache(),
            logger = ComponentRegistry.getLogger(),
        )
    }

    /**
     * Each call creates a new factory and does not cache it.
     */
    fun createSessionUseCase(): MainViewModelFactory {
        return MainViewModelFactory(
            application = SdkState.getApplication(),
            sessionRepository = ComponentRegistry.getSessionRepository(),
            sessionClock = ComponentRegistry.getSessionClock(),
            userRepository = ComponentRegistry.getUserRepository(),
            deviceInfo = ComponentRegistry.getDeviceInfo(),
            eventTracker = ComponentRegistry.getEventTracker(),
            chatStore = ComponentRegistry.getChatStore(),
            featureFlags = ComponentRegistry.getFeatureFlags(),
        )
    }
}
