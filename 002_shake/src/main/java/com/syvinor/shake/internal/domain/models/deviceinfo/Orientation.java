/*
 * Screen orientations with camel-case strings that both toString and getValue return, so
 * PORTRAIT_UPSIDE_DOWN prints as "portraitUpsideDown" rather than its constant name.
 */
package com.syvinor.shake.internal.domain.models.deviceinfo;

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
