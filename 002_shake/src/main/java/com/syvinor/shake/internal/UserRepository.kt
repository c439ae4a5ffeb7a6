package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.User
import kotlinx.coroutines.flow.Flow

/**
 * The app user the SDK keeps locally and syncs with the backend; there is at most one.
 */
internal interface UserRepository {
    /**
     * Emits the stored user on every change, and null while there is none.
     */
    fun observeUser(): Flow<User?>

    /**
     * Stores a new local user; registerUser later sends it to the backend.
     */
    suspend fun createUser(endUserId: String)

    suspend fun updateEndUserId(endUserId: String)

    suspend fun updateMetadata(metadata: Map<String, String>)

    suspend fun setSynced(synced: Boolean)

    /**
     * The non-suspending read; fetchUser gives the same mapping from a coroutine.
     */
    fun currentUser(): User?

    suspend fun fetchUser(): User?

    suspend fun isUserRegistered(): Boolean

    /**
     * Updates a user the backend already knows, addressed by the id registerUser stored.
     */
    suspend fun pushUserUpdate()

    suspend fun registerUser()

    /**
     * Deletes the stored user and detaches the push token from it on the backend.
     */
    suspend fun deleteUser()
}
