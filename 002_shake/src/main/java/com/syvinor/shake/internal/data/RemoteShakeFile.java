/*
 * Immutable holder for one file URL. With no @SerializedName, Gson's default naming writes it
 * under the key url.
 */
package com.syvinor.shake.internal.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public final class RemoteShakeFile implements Serializable {

    @Expose
    private final String url;

    public RemoteShakeFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
