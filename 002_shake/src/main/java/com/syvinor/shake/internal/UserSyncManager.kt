package com.syvinor.shake.internal

import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking

/**
 * Entry point for the user calls of the public API. The calls run one at a time on a background
 * thread, in the order they were made, so a user registered just before its metadata is updated
 * already exists when the update runs.
 */
internal class UserSyncManager(
    private val registerUserUseCase: RegisterUserUseCase,
    private val updateUserMetadataUseCase: UpdateUserMetadataUseCase,
    private val updateUserIdUseCase: UpdateUserIdUseCase,
    private val syncUserUseCase: SyncUserUseCase,
    private val unregisterUserUseCase: UnregisterUserUseCase,
) {
    /**
     * One worker thread, so each block finishes before the next one starts, and a slow call holds
     * back every call made after it.
     */
    private val executor = Executors.newSingleThreadExecutor()

    private fun runInOrder(block: suspend () -> Unit) {
        // runBlocking keeps the worker busy until the suspend block completes, suspensions
        // included, so the next call cannot start early. The caller returns at once.
        executor.execute { runBlocking { block() } }
    }

    fun registerUser(params: RegisterUserUseCase.RegisterUserParams?) =
        runInOrder { registerUserUseCase.execute(params) }

    fun updateUserMetadata(params: UpdateUserMetadataUseCase.Params?) =
        runInOrder { updateUserMetadataUseCase.execute(params) }

    fun updateUserId(params: UpdateUserIdUseCase.Params?) =
        runInOrder { updateUserIdUseCase.execute(params) }

    fun syncUser() = runInOrder { syncUserUseCase.execute(null) }

    fun unregisterUser() = runInOrder { unregisterUserUseCase.execute(Unit) }
}
