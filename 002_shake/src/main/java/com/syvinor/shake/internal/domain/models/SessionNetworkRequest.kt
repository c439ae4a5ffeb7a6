/*
 * Holds one network request recorded in a session, for Gson to serialize under the snake_case keys
 * set by its annotations.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Callers may omit count, which then defaults to 1, and appVersion, which defaults to null;
 * duration has no default and must be given.
 */
data class SessionNetworkRequest(
    @SerializedName("method")
    @Expose
    val method: String?,
    @SerializedName("url")
    @Expose
    val url: String?,
    @SerializedName("status_code")
    @Expose
    val statusCode: String?,
    @SerializedName("duration")
    @Expose
    val duration: Float,
    @SerializedName("count")
    @Expose
    val count: Int = 1,
    @SerializedName("app_version")
    @Expose
    val appVersion: String? = null
)
