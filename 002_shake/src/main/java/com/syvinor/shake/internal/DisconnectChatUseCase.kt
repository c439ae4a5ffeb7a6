/*
 * Disconnects the chat web socket, but only when the current user has a non-empty id.
 */
package com.syvinor.shake.internal

internal class DisconnectChatUseCase(
    private val chatWebSocket: ChatWebSocket,
    private val userRepository: UserRepository
) : SuspendUseCase<Unit, Unit>() {

    override suspend fun execute(params: Unit) {
        val userId = userRepository.currentUser()?.userId

        if (userId.isNullOrEmpty()) {
            return
        }

        chatWebSocket.disconnect()
    }
}
