package com.syvinor.shake.internal

import kotlinx.coroutines.launch

/**
 * Registers the app with the backend and, once it is accepted, syncs the user.
 */
internal class AppInitializer(
    private val appRegistrationApi: AppRegistrationApi,
    private val userSyncManager: UserSyncManager,
) : ScopedTask<Unit?, Unit>() {

    override fun execute(params: Unit?) {
        scope.launch {
            // A rejected registration skips the user sync. execute returns at once, and the work
            // runs in scope.
            if (appRegistrationApi.registerApp()) {
                userSyncManager.syncUser()
            }
        }
    }
}
