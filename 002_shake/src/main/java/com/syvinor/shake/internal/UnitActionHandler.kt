package com.syvinor.shake.internal

internal class UnitActionHandler(private val callback: AppInitializer? = ComponentRegistry.C()) :
    ScopedTask<Unit, Unit>() {

    /**
     * Initialization runs once per process state, since the flag is set after the first call.
     */
    override fun execute(parameters: Unit) {
        if (!ShakeState.isSessionRegistered()) {
            callback?.runInitialization(null)

            ShakeState.sessionRegistered = true
        }
    }
}
