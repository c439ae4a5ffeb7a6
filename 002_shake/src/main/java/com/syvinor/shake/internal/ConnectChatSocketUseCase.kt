/*
 * Opens the chat web socket for the current user, and does nothing when there is no user or its
 * userId is null or empty.
 */
package com.syvinor.shake.internal

internal class ConnectChatSocketUseCase(
    private val chatWebSocket: ChatWebSocket,
    private val userRepository: UserRepository,
    private val shakePrefs: ServiceLocator
) : UseCase<Unit?, Unit>() {

    override operator fun invoke(ignore: Unit?) {
        userRepository.currentUser()?.let {
            val userId = it.userId
            if (!userId.isNullOrEmpty()) chatWebSocket.connect(userId)
        }
    }
}
