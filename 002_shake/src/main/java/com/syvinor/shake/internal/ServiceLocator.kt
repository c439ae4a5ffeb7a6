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

    // Networking client
    val networkClient: NetworkClient = NetworkClient(application)

    val userTokenStorage: UserTokenStorage = UserTokenStorage(application)
}
