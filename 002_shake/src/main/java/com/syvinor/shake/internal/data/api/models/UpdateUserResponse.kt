/*
 * Update reply read by Gson: keys "id", "end_user_id" and "metadata_" fill the matching
 * properties, and each stays null when its key is absent.
 */
package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class UpdateUserResponse {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("end_user_id")
    @Expose
    var endUserId: String? = null

    @SerializedName("metadata_")
    @Expose
    var metadata: Map<String, String>? = null
}
