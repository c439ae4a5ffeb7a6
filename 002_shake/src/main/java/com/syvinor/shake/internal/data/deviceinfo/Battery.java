/*
 * Battery states as constants, each carrying a lowercase string that toString and getValue both
 * return, e.g. FULL gives "full".
 */
package com.syvinor.shake.internal.data.deviceinfo;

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
