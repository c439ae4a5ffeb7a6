package com.syvinor.shake.internal

internal class UnregisterUserUseCase(
    private val userRepository: UserRepository,
    private val ticketRepository: TicketRepository,
    private val serviceLocator: ServiceLocator,
    private val disconnectChatUseCase: DisconnectChatUseCase,
    private val chatNotificationCanceler: ChatNotificationCanceler,
) : SuspendUseCase<Unit, Unit>() {

    /**
     * The chat is disconnected while the user still exists, since the disconnect needs its id;
     * then the user is deleted with its push token, and its tickets, fetch time and chat
     * notifications go with it.
     */
    override suspend fun execute(params: Unit) {
        try {
            Logger.debug("Unregistering user...")
            disconnectChatUseCase.execute(Unit)
            userRepository.deleteUser()
            ticketRepository.clearAll()
            serviceLocator.ticketsFetchTimeStore.clearTicketsFetchTime()
            chatNotificationCanceler.execute(Unit)
        } catch (e: Exception) {
            Logger.debug("Failed to unregister user. " + e.message)
        }
    }
}
