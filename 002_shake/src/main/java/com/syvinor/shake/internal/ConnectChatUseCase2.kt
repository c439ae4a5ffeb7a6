package com.syvinor.shake.internal

internal class ConnectChatUseCase2(
    private val chatWebSocket: ChatWebSocket,
    private val userRepository: UserRepository,
    private val shakePrefs: ShakeSharedPrefs
) : UseCase<Unit, Unit>() {

    override operator fun invoke(ignore: Unit?) {
        // Connect only when neither preference flag is set
        val skipConnect =
            shakePrefs.hasSessionStarted().get() || shakePrefs.isSessionStarting().get()
        if (skipConnect) return

        userRepository.getUser()?.let {
            val userId = it.userId
            // Without a user or with a null or empty userId no socket connection is attempted.
            if (!userId.isNullOrEmpty()) chatWebSocket.connect(userId)
        }
    }
}
