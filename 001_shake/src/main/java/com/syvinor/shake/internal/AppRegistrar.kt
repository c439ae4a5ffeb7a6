package com.syvinor.shake.internal

/**
 * Handles app registration with the Shake API.
 */
class AppRegistrar(
    private val shakeApi: ShakeApi
) : AppRegistrationService {

    override suspend fun registerApp(): Boolean {
        Logger.info("Registering app...")

        try {
            val response = shakeApi.registerApp()

            if (response.isSuccessful) {
                Logger.success("App registered successfully.")

                // Handle session configuration
                val sessionsConfigDTO = response.body()
                // Sessions are reset to not running and not ready on every successful registration
                // before the new configuration is applied.
                AppContextHolder.setSessionsRunning(false)
                AppContextHolder.setSessionsReady(false)
                // A missing body falls back to sessions enabled with a heartbeat time of 30.
                AppContextHolder.setSessionsEnabled(sessionsConfigDTO?.isSessionsEnabled ?: true)
                AppContextHolder.setSessionsHeartbeatTime(sessionsConfigDTO?.sessionsHeartbeatTime ?: 30)

                return true
            } else {
                Logger.error("Failed to register app. HTTP ${response.code()}: ${response.message()}")
                return false
            }
        } catch (e: Exception) {
            Logger.error("Failed to register app: ${e.message}")
            return false
        }
    }
}
