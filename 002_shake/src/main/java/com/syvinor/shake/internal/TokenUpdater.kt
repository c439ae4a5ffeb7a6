package com.syvinor.shake.internal

import kotlinx.coroutines.launch

class TokenUpdater(
    private val shakePrefs: ServiceLocator,
    private val syncUserUseCase: SyncUserUseCase,
) : ScopedTask<TokenUpdater.Params?, Unit>() {

    override fun execute(params: Params?) {
        logDebug("Setting Firebase token.")
        scope.launch {
            // A null params and a null stored token also count as equal, so nothing syncs.
            if (params?.token == shakePrefs.storageHelper.userToken) {
                logDebug("Firebase token already exists. Skip update.")
                return@launch
            }
            // The token is stored before syncing so the sync reads the new value.
            shakePrefs.storageHelper.userToken = params?.token
            // pushUpdate marks this sync as caused by a push token change.
            syncUserUseCase.syncUser(SyncUserUseCase.SyncParams(pushUpdate = true))
        }
    }

    data class Params(val token: String?)
}
