/*
 * A suspend use case that returns the user from userRepository.fetchUser, ignoring its params
 * argument, which may be null.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.User

internal class FetchUserUseCase(private val userRepository: UserRepository) :
    SuspendUseCase<UpdateUserMetadataUseCase.Params?, User?>() {

    override suspend fun execute(params: UpdateUserMetadataUseCase.Params?): User? {
        return userRepository.fetchUser()
    }
}
