/*
 * Tracks whether the device is online from connectivity broadcasts, and when the network returns
 * after a loss it reruns app initialization and resends pending reports. The online flag and the
 * first-check flag live in the companion object, so every instance of the receiver shares them.
 * The first broadcast received seeds the flag from the actual network state.
 */
package com.syvinor.shake.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Watches network connection loss/recovery.
 */
class ConnectivityReceiver : BroadcastReceiver() {
    private val appInitializer = ComponentRegistry.getAppInitializer()
    private val reportManager = ComponentRegistry.getReportSender()

    private val networkMonitor = ComponentRegistry.getSystemEventReporter()

    override fun onReceive(context: Context, intent: Intent) {
        if (firstCheck) {
            firstCheck = false

            isConnected = NetworkUtils.isNetworkConnected(context)
        }

        val connected = NetworkUtils.getNetworkTypeCode(context)

        // Skip the sticky broadcast delivered when the receiver is registered
        if (!isInitialStickyBroadcast) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                // A network type code of 0 is treated as offline, and only the offline-to-online
                // change triggers the retry, so repeated broadcasts while online do nothing.
                if (connected != 0 && !isConnected) {
                    isConnected = true

                    appInitializer?.execute(null)

                    reportManager?.resendPendingReports()
                } else if (connected == 0) {
                    isConnected = false
                }
            }
            networkMonitor?.onTerminate()
        }
    }

    companion object {
        private var isConnected = true
        private var firstCheck = true
    }
}
