/*
 * Registers the app through ShakeApi and reduces the outcome to a Boolean, logging every result
 * rather than letting failures reach the caller.
 */
package com.syvinor.shake.internal

/**
 * Handles app registration with the Shake API.
 */
internal class AppRegistrar(
    private val shakeApi: ShakeApi
) : AppRegistrationApi {

    override suspend fun registerApp(): Boolean {
        Logger.info("Registering app...")

        try {
            val response = shakeApi.registerApp()

            if (response.isSuccessful) {
                Logger.info("App registered successfully.")
                return true
            } else {
                // An unsuccessful status returns false instead of throwing; its code and message
                // go only to the log.
                Logger.error("Failed to register app. HTTP ${response.code()}: ${response.message()}")
                return false
            }
        } catch (e: Exception) {
            // Any thrown exception also becomes false.
            Logger.error("Failed to register app: ${e.message}")
            return false
        }
    }
}
