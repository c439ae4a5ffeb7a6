/*
 * Screen orientations, each carrying a camelCase string that toString and getValue return, e.g.
 * LANDSCAPE_LEFT gives "landscapeLeft".
 */
package com.syvinor.shake.internal.data.deviceinfo;

import androidx.annotation.NonNull;

public enum Orientation {

    PORTRAIT("portrait"),
    PORTRAIT_UPSIDE_DOWN("portraitUpsideDown"),
    LANDSCAPE_LEFT("landscapeLeft"),
    LANDSCAPE_RIGHT("landscapeRight");

    private final String value;

    Orientation(String value) {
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
