package com.syvinor.shake.internal

/**
 * Registers the app with the backend; true when the backend accepted it.
 */
internal interface AppRegistrationApi {
    /**
     * This suspends, so it must be called from a coroutine, as AppInitializer does.
     */
    suspend fun registerApp(): Boolean
}
