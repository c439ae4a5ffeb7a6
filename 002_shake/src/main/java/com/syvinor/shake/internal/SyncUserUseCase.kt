/*
 * Sends the current user's data to the backend, registering the user first if the repository
 * reports them as not registered. A missing user ends the call at once, and so does an
 * already-synced user unless forceSync is set. A fresh registration also connects the chat socket
 * and fetches tickets. Exceptions are caught and logged at debug level, so callers never see a
 * failure.
 */
package com.syvinor.shake.internal

internal class SyncUserUseCase(
    private val userRepository: UserRepository,
    private val connectChatUseCase: ConnectChatSocketUseCase,
    private val fetchTicketsUseCase: FetchTicketsUseCase,
) : SuspendUseCase<SyncUserUseCase.Params?, Unit>() {
    data class Params(val forceSync: Boolean)

    override suspend fun execute(params: Params?) {
        Logger.debug("Syncing user...")
        try {
            val user = userRepository.currentUser()
            if (user == null) {
                Logger.debug("User not existing. Skipping sync.")
                return
            }

            // Clears the flag both in the repository and on the loaded object so the check below
            // passes; null params act like forceSync false.
            if (params?.forceSync == true) {
                userRepository.setSynced(false)
                user.isSynced = false
            }

            if (user.isSynced) {
                Logger.debug("User already synced. Skipping sync.")
                return
            }

            if (userRepository.isUserRegistered()) {
                userRepository.pushUserUpdate()
                Logger.debug("User updated.")
            } else {
                userRepository.registerUser()
                Logger.debug("User registered.")

                connectChatUseCase(null)
                fetchTicketsUseCase.execute(null)
            }
        } catch (exception: Exception) {
            Logger.debug("Failed to sync user. ${exception.message}")
        }
    }
}
