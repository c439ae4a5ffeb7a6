/*
 * Keeps one locally stored user in step with the server. Local edits rewrite the row with isSynced
 * false, and pushUserUpdate or registerUser later send it and store the server's reply with
 * isSynced true. Reads map rows through UserMapper, and observeUser maps each emitted row as it
 * arrives, on the IO dispatcher. The device push token from the service locator goes into register
 * and update requests and is removed from the server on deleteUser. The update, sync and register
 * methods first load the stored row and do nothing when there is none.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.api.models.RegisterUserRequest
import com.syvinor.shake.internal.data.api.models.UpdateUserRequest
import com.syvinor.shake.internal.data.db.models.DbUser
import com.syvinor.shake.internal.domain.models.User

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn

internal class UserRepositoryImpl(
    private val db: ShakeDao,
    private val api: ShakeApi,
    private val mapper: UserMapper,
    private val shakePrefs: ServiceLocator
) : UserRepository {

    /**
     * Forwards each emitted DbUser to the downstream collector after mapping it, and passes null
     * through unchanged.
     */
    private inner class UserMappingCollector(
        private val collector: FlowCollector<User?>
    ) : FlowCollector<DbUser?> {
        override suspend fun emit(value: DbUser?) {
            collector.emit(value?.let { mapper.toUser(it) })
        }
    }

    /**
     * Maps each DbUser to a User as it is emitted, without buffering; no stored user stays null.
     */
    private inner class UserFlow(private val flow: Flow<DbUser?>) : Flow<User?> {
        override suspend fun collect(collector: FlowCollector<User?>) {
            flow.collect(UserMappingCollector(collector))
        }
    }

    /**
     * flowOn runs the DAO collection and the mapping on Dispatchers.IO, while the caller collects
     * in its own context.
     */
    override fun observeUser(): Flow<User?> =
        UserFlow(db.observeUser()).flowOn(Dispatchers.IO)

    override suspend fun createUser(endUserId: String) {
        // A new user starts unsynced with only endUserId set, so it counts as pending until
        // registered or pushed.
        db.insertUser(DbUser().apply {
            this.endUserId = endUserId
            isSynced = false
        })
    }

    override suspend fun updateEndUserId(endUserId: String) {
        val user = db.getUser() ?: return
        user.endUserId = endUserId
        user.isSynced = false
        db.insertUser(user)
    }

    override suspend fun updateMetadata(metadata: Map<String, String>) {
        val user = db.getUser() ?: return
        user.metadata = metadata
        user.isSynced = false
        db.insertUser(user)
    }

    override suspend fun setSynced(synced: Boolean) {
        val user = db.getUser() ?: return
        user.isSynced = synced
        db.insertUser(user)
    }

    /**
     * Non-suspending twin of fetchUser, so the DAO read runs on the caller's thread.
     */
    override fun currentUser(): User? = db.getUser()?.let { mapper.toUser(it) }

    override suspend fun fetchUser(): User? {
        val dbUser = db.getUser() ?: return null
        return mapper.toUser(dbUser)
    }

    /**
     * Registration is judged by a non-empty server userId. No stored row, or a null or empty id,
     * counts as unregistered.
     */
    override suspend fun isUserRegistered(): Boolean =
        !db.getUser()?.userId.isNullOrEmpty()

    override suspend fun pushUserUpdate() {
        val dbUser = db.getUser() ?: return
        val pushToken = shakePrefs.pushTokenStorage.getDeviceToken()
        val request = UpdateUserRequest(dbUser.endUserId, dbUser.metadata, pushToken)
        val response = api.updateUser(dbUser.userId, request)
        val body = response.body()
        // On success with a body, the server's values are copied back, with null endUserId
        // becoming an empty string and null metadata an empty map. A 403 marks the row synced
        // without changing its values, so the local change stops counting as pending. Any other
        // response leaves the row untouched.
        when {
            response.isSuccessful && body != null -> {
                dbUser.apply {
                    userId = body.id
                    endUserId = body.endUserId ?: ""
                    metadata = body.metadata ?: hashMapOf()
                    isSynced = true
                }
                db.insertUser(dbUser)
            }

            response.code() == 403 -> {
                Logger.info("Cannot update user, username already exists. Marking user as synced...")
                dbUser.isSynced = true
                db.insertUser(dbUser)
            }

            else -> {}
        }
    }

    override suspend fun registerUser() {
        val dbUser = db.getUser() ?: return
        val pushToken = shakePrefs.pushTokenStorage.getDeviceToken()
        val request = RegisterUserRequest(dbUser.endUserId, dbUser.metadata, pushToken)
        // Unlike pushUserUpdate, there is no status check: the reply is used directly, and an
        // exception from the call propagates before the row changes.
        val userReply = api.registerUser(request)
        dbUser.apply {
            userId = userReply.id
            endUserId = userReply.endUserId ?: ""
            metadata = userReply.metadata ?: hashMapOf()
            isSynced = true
        }
        db.insertUser(dbUser)
    }

    override suspend fun deleteUser() {
        // The local row is deleted first and stays deleted even if the token lookup or API call
        // fails, since those errors are swallowed. A null or blank token skips the server call.
        db.deleteUser()
        try {
            val token = shakePrefs.pushTokenStorage.getDeviceToken()
            if (token.isNullOrBlank()) return
            api.deleteDeviceToken(token)
        } catch (_: Exception) {
        }
    }
}
