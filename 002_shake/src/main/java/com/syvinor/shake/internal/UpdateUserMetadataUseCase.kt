/*
 * Stores new user metadata and then syncs the user, but only when metadata is given, within the
 * size limit, and a user is registered.
 */
package com.syvinor.shake.internal

internal class UpdateUserMetadataUseCase(
    private val userRepository: UserRepository,
    private val syncUserUseCase: SyncUserUseCase,
) : SuspendUseCase<UpdateUserMetadataUseCase.Params?, Unit>() {

    data class Params(val metadata: Map<String, String>)

    override suspend fun execute(params: Params?) {
        try {
            Logger.debug("Updating user metadata...")

            val metadata = params?.metadata
            if (metadata == null) {
                Logger.warn("Cannot update user. Metadata not provided.")
                return
            }

            // Metadata whose measured size is above 51200 is rejected, while a size of exactly
            // 51200 still passes.
            if (BinaryDataDetector.metadataSize(metadata) > 51200L) {
                Logger.warn("Cannot update user. Max metadata size is 51200")
                return
            }

            if (userRepository.currentUser() == null) {
                Logger.warn("Cannot update user. User not registered.")
                return
            }

            // The repository is updated before syncUserUseCase runs; an exception from either is
            // caught below, logged at debug level and not rethrown, so callers see no failure.
            userRepository.updateMetadata(metadata)
            syncUserUseCase.execute(null)
        } catch (e: Exception) {
            Logger.debug("Failed to update user metadata. ${e.message}")
        }
    }
}
