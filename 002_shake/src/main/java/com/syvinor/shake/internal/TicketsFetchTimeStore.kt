/*
 * Reads, writes and clears one Long under the tickets_fetch_time key through PreferenceStore,
 * passing this store's context with every call.
 */
package com.syvinor.shake.internal

import android.content.Context

internal class TicketsFetchTimeStore(private val context: Context) {

    fun getTicketsFetchTime(): Long? {
        return PreferenceStore.get(context, "tickets_fetch_time")
    }

    fun setTicketsFetchTime(value: Long) {
        PreferenceStore.set(context, "tickets_fetch_time", value)
    }

    fun clearTicketsFetchTime() {
        PreferenceStore.remove(context, "tickets_fetch_time")
    }

}
