package com.syvinor.shake.internal

import kotlinx.coroutines.launch

internal class TokenUpdater(
    private val shakePrefs: ServiceLocator,
    private val syncUserUseCase: SyncUserUseCase,
) : ScopedTask<TokenUpdater.Params?, Unit>() {

    override fun execute(params: Params?) {
        Logger.debug("Setting Firebase token.")
        scope.launch {
            // A null params and a null stored token also count as equal, so nothing syncs.
            if (params?.token == shakePrefs.pushTokenStorage.pushToken) {
                Logger.debug("Firebase token already exists. Skip update.")
                return@launch
            }
            // The token is stored before syncing so the sync reads the new value.
            shakePrefs.pushTokenStorage.pushToken = params?.token
            // The sync is forced, so a user that is already synced still sends the new token.
            syncUserUseCase.execute(SyncUserUseCase.Params(forceSync = true))
        }
    }

    data class Params(val token: String?)
}
