/*
 * Runs the registered initializer only while SdkState reports no registered session, then marks
 * the session registered.
 */
package com.syvinor.shake.internal

internal class InitializeAppUseCase(private val appInitializer: AppInitializer? = ComponentRegistry.getAppInitializer()) :
    ScopedTask<Unit, Unit>() {

    override fun execute(parameters: Unit) {
        if (!SdkState.isSessionRegistered()) {
            // With no initializer registered, nothing runs but the session is still marked.
            appInitializer?.execute(null)

            SdkState.setSessionRegistered(true)
        }
    }
}
