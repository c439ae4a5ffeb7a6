/*
 * Lists console log levels; with Gson, each constant is written and read as the lowercase name
 * given above it.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.SerializedName

enum class ConsoleLogType {

    @SerializedName("verbose")
    VERBOSE,

    @SerializedName("debug")
    DEBUG,

    @SerializedName("info")
    INFO,

    @SerializedName("warning")
    WARNING,

    @SerializedName("error")
    ERROR
}
