/*
 * Validates a new end-user id and, when a registered user exists, stores it through the repository
 * and then runs the user sync. Every rejection, and any Exception thrown along the way, is only
 * logged and never passed to the caller.
 */
package com.syvinor.shake.internal

internal class UpdateUserIdUseCase(
        private val userRepository: UserRepository,
        private val syncUserUseCase: SyncUserUseCase
) : SuspendUseCase<UpdateUserIdUseCase.Params?, Unit>() {

    override suspend fun execute(param: Params?) {
        try {
            val id = param?.id

            Logger.debug("Updating user id...")

            if (id.isNullOrEmpty()) {
                Logger.warn("Cannot update user. Id not provided")
                return
            }

            // Ids of up to 256 characters pass, while a 257-character id is rejected before the
            // repository is read.
            if (id.length > 256) {
                Logger.warn("Cannot update user. Max id length is 256")
                return
            }

            val user = userRepository.currentUser()

            if (user == null) {
                Logger.warn("Cannot update user. User not registered.")
                return
            }

            // The id is stored before the sync runs, so a failing sync leaves the new id in place.
            userRepository.updateEndUserId(id)
            syncUserUseCase.execute(null)
        } catch (e: Exception) {
            Logger.debug("Failed to update user id. " + e.message)
        }
    }

    data class Params(val id: String?)

}
