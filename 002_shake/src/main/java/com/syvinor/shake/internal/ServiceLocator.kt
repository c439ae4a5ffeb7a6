/*
 * Creates each internal storage object once, when the locator is built, all from the same
 * Application, and exposes them as read-only properties.
 */
package com.syvinor.shake.internal

import android.app.Application

/**
 * Service Locator containing internal services instances
 */
internal class ServiceLocator(application: Application) {
    val ticketsFetchTimeStore: TicketsFetchTimeStore =
        TicketsFetchTimeStore(application)

    val preferenceStore: ArchivedPreferences = ArchivedPreferences(application)

    val fileStore: ApiKeyStorage = ApiKeyStorage(application)

    // App registration flag
    val appRegistrationStorage: AppRegistrationStorage = AppRegistrationStorage(application)

    val pushTokenStorage: PushTokenStorage = PushTokenStorage(application)
}
