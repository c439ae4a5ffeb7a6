/*
 * Opens the chat web socket only when the repository holds a user with a non-empty user id;
 * otherwise it does nothing.
 */
package com.syvinor.shake.internal

class ConnectChatUseCase(
    private val chatWebSocket: ChatWebSocket,
    private val userRepository: UserRepository
) : UseCase<Unit, Unit>() {
    override suspend fun execute(params: Unit?) {
        val userId = userRepository.getUser()?.userId

        if (userId.isNullOrEmpty()) return

        chatWebSocket.connect()
    }
}
