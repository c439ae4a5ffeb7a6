/*
 * Describes one session as sent to the server: its timing and end reason, device, screen, locale,
 * network and auth details, optional string metadata and an ANR flag. Each property's JSON key
 * comes from its @SerializedName.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and Gson can
 * build instances whose absent keys keep these defaults. networkType defaults to an empty string,
 * and orientation and authState default to 0, not null.
 */
internal data class Session(
    @SerializedName("duration")
    @Expose
    val sessionDuration: Long = 0,
    @SerializedName("app_user_id")
    @Expose
    val appUserId: String? = null,
    @SerializedName("session_id")
    @Expose
    val sessionId: String? = null,
    @SerializedName("started_at")
    @Expose
    val startedAt: String? = null,
    @SerializedName("ended_at")
    @Expose
    val endedAt: String? = null,
    @SerializedName("end_reason")
    @Expose
    val endReason: String? = null,
    @SerializedName("device")
    @Expose
    val device: String? = null,
    @SerializedName("os_version")
    @Expose
    val osVersion: String? = null,
    @SerializedName("timezone")
    @Expose
    val timezone: String? = null,
    @SerializedName("locale")
    @Expose
    val locale: String? = null,
    @SerializedName("app_version")
    @Expose
    val appVersion: String? = null,
    @SerializedName("device_orientation")
    @Expose
    val orientation: Int = 0,
    @SerializedName("screen_width")
    @Expose
    val screenWidth: String? = null,
    @SerializedName("screen_height")
    @Expose
    val screenHeight: String? = null,
    @SerializedName("network_type")
    @Expose
    val networkType: String = "",
    @SerializedName("auth_state")
    @Expose
    val authState: Int = 0,
    @SerializedName("metadata")
    @Expose
    val metadata: Map<String, String>? = null,
    @SerializedName("experienced_anr")
    @Expose
    val experiencedAnr: Boolean = false
)
