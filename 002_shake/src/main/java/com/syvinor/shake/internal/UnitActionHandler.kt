package com.syvinor.shake.internal

internal class UnitActionHandler(private val callback: AppInitializer? = ComponentRegistry.getAppInitializer()) :
    ScopedTask<Unit, Unit>() {

    /**
     * Initialization runs once per process state, since the flag is set after the first call.
     */
    override fun execute(parameters: Unit) {
        if (!SdkState.isSessionRegistered()) {
            callback?.execute(null)

            SdkState.setSessionRegistered(true)
        }
    }
}
