/*
 * Immutable, Serializable holder for a single URL string, set once in the constructor and marked
 * with @Expose for Gson.
 */
package com.syvinor.shake.internal.domain.models;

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
