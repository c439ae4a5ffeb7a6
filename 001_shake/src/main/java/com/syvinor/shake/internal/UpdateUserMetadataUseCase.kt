/*
 * Replaces the stored user's metadata and then syncs the user. Before that it checks that metadata
 * was given, that it fits the size limit and that a user exists. A failed check logs a warning and
 * returns, and any exception is caught and logged, so callers never receive an error.
 */
package com.syvinor.shake.internal

class UpdateUserMetadataUseCase(
    private val userRepository: UserRepository,
    private val syncUserUseCase: SyncUserUseCase
) : UseCase<UpdateUserMetadataUseCase.UpdateMetadataParams, Unit>() {

    companion object {
        /**
         * 50 * 1024 = 51,200 bytes. A payload of exactly this size still passes, because the check
         * uses strictly greater than.
         */
        private const val MAX_METADATA_SIZE_BYTES = 50 * 1024
    }

    data class UpdateMetadataParams(val metadata: Map<String, Any>)

    override suspend fun execute(params: UpdateMetadataParams?) {
        try {
            Logger.info("Updating user metadata...")

            if (params?.metadata == null) {
                Logger.warn("Cannot update user. Metadata not provided.")
                return
            }

            // Validate metadata size
            val metadataSize = MetadataSizeCalculator.calculate(params.metadata)
            if (metadataSize > MAX_METADATA_SIZE_BYTES) {
                Logger.warn("Cannot update user. Max metadata size is $MAX_METADATA_SIZE_BYTES")
                return
            }

            // Check that the user is registered
            val existingUser = userRepository.getUser()
            if (existingUser == null) {
                Logger.warn("Cannot update user. User not registered.")
                return
            }

            // Update user metadata
            userRepository.updateUserMetadata(params.metadata)

            // Sync user
            syncUserUseCase.execute()

        } catch (e: Exception) {
            Logger.info("Failed to update user metadata. ${e.message}")
        }
    }
}
