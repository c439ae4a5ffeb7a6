/*
 * Connection kinds with lowercase strings that toString returns, so WIFI prints as "wifi" and
 * OFFLINE as "offline".
 */
package com.syvinor.shake.internal.domain.models.deviceinfo;

import androidx.annotation.NonNull;

public enum NetworkType {

    CELLULAR("cellular"),
    WIFI("wifi"),
    OFFLINE("offline");

    private final String value;

    NetworkType(String value) {
        this.value = value;
    }

    @NonNull
    @Override
    public String toString() {
        return value;
    }

    public String getValue() {
        return value;
    }
}
