/*
 * Exposes the repository's user observation as a flow of possibly null users, ignoring its Unit
 * argument.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.User
import kotlinx.coroutines.flow.Flow

internal class UserFlowUseCase(private val userRepository: UserRepository) :
    ScopedTask<Unit, Flow<User?>>() {
    override fun execute(arg: Unit): Flow<User?> {
        return userRepository.observeUser()
    }
}
