/*
 * Connection kinds with lowercase strings returned by toString and getValue; getNetworkType
 * reports the WIFI and OFFLINE values.
 */
package com.syvinor.shake.internal.data.deviceinfo;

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
