/*
 * Request body for updating an end user, with the same keys as registration: "end_user_id",
 * "metadata_" for string metadata, and "device_token" for the token.
 */
package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvinor.shake.internal.MetadataField

internal data class UpdateUserRequest(
    @SerializedName("end_user_id")
    @Expose
    var endUserId: String? = null,

    @SerializedName("metadata_")
    @Expose
    @MetadataField
    var metadata: Map<String, String>? = null,

    @SerializedName("device_token")
    @Expose
    var token: String? = null
)
