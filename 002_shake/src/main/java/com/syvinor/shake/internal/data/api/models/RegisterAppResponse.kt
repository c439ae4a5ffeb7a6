/*
 * Holds the session settings read from an app-registration reply; the field defaults stay in place
 * when the JSON leaves a key out.
 */
package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class RegisterAppResponse {
    @SerializedName("is_sessions_enabled")
    @Expose
    var isSessionsEnabled: Boolean = true

    @SerializedName("sessions_heartbeat_time")
    @Expose
    var sessionsHeartbeatTime: Long = 30
}
