/*
 * Battery states, each mapped to a lowercase string. toString returns that string, so Battery.FULL
 * prints as "full" instead of its constant name.
 */
package com.syvinor.shake.internal.domain.models.deviceinfo;

import androidx.annotation.NonNull;

public enum Battery {

    CHARGING("charging"),
    DISCHARGING("discharging"),
    UNPLUGGED("unplugged"),
    FULL("full"),
    UNKNOWN("unknown");

    private final String value;

    Battery(String value) {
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
