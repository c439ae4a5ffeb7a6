/*
 * Names the four report kinds and maps each one to a lowercase string, which the static checks
 * compare against.
 */
package com.syvinor.shake.report;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public enum ReportType {

    MANUAL("manual"),
    AUTOMATIC("automatic"),
    FATAL("fatal"),
    NON_FATAL("non_fatal");

    private final String value;

    ReportType(String value) {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive against the stored strings, so "MANUAL" returns false
     * while "manual" returns true.
     */
    public static boolean isFeedbackReport(String type) {
        if (type == null) {
            return false;
        }

        return type.equals(MANUAL.value) || type.equals(AUTOMATIC.value);
    }

    public static boolean isCrashReport(String type) {
        if (type == null) {
            return false;
        }

        return type.equals(FATAL.value) || type.equals(NON_FATAL.value);
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the stored string, not the constant name: NON_FATAL gives non_fatal.
        return value;
    }

    public String getValue() {
        return value;
    }

}
