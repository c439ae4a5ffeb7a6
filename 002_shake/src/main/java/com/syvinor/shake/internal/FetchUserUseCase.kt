package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.User

/**
 * Ignores its params and returns whatever the repository holds, which may be null.
 */
internal class FetchUserUseCase(private val userRepository: UserRepository) :
    SuspendUseCase<UpdateUserMetadataUseCase.UpdateUserMetadataParams, User?>() {

    override suspend fun execute(params: UpdateUserMetadataUseCase.UpdateUserMetadataParams?): User? {
        return userRepository.getUser()
    }
}
