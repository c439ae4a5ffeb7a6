/*
 * Request body that bundles the pending sessions with the network requests; the session list is
 * required while the request list may be null.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal data class SessionInitRequest(
    @SerializedName("pending_sessions")
    @Expose
    val pendingSessions: List<Session>,
    @SerializedName("network_requests")
    @Expose
    val networkRequests: List<SessionNetworkRequest>?
)
