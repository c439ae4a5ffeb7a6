package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply to a file upload: the URL the uploaded file is served at. Null when the server omits it.
 */
class RemoteUrl {
    /**
     * Expose matters only when Gson is set to exclude fields without it.
     */
    @Expose
    @SerializedName("url")
    var url: String? = null
}
