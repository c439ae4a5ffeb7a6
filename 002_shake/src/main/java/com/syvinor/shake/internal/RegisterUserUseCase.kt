/*
 * Makes the given id the current user. An empty id stops with a warning. A stored user with
 * another id is unregistered before the new one is created, and the user is then synced.
 */
package com.syvinor.shake.internal

internal class RegisterUserUseCase(
    private val userRepository: UserRepository,
    private val unregisterUserUseCase: UnregisterUserUseCase,
    private val syncUserUseCase: SyncUserUseCase,
) : SuspendUseCase<RegisterUserUseCase.RegisterUserParams?, Unit>() {

    /**
     * A user stored under another id is unregistered first; the same id only syncs again. Any
     * failure is logged, not rethrown.
     */
    override suspend fun execute(params: RegisterUserParams?) {
        try {
            val id = params?.userId

            Logger.debug("Registering user...")

            if (id.isNullOrEmpty()) {
                Logger.warn("Cannot register user. Id not provided")
                return
            }

            val user = userRepository.currentUser()
            // Stored "a", given "b": unregister "a", create "b", then sync. Stored "b", given "b":
            // only sync. Nothing stored: create, then sync.
            if (user == null || user.endUserId != id) {
                if (user != null) unregisterUserUseCase.execute(Unit)
                userRepository.createUser(id)
            }
            syncUserUseCase.execute(null)
        } catch (e: Exception) {
            Logger.debug("Failed to register user. " + e.message)
        }
    }

    data class RegisterUserParams(val userId: String?)
}
