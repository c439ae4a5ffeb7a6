/*
 * Null-tolerant string helpers, plus a cut to a byte length measured in the platform default
 * charset.
 */
package com.syvinor.shake.internal;

import java.util.Arrays;

public abstract class StringUtils {
    public static String orEmpty(String value) {
        return (value == null) ? "" : value;
    }

    public static boolean isNullOrEmpty(String value) {
        return (value == null || value.isEmpty());
    }

    /**
     * A null value throws, and a negative limit always reaches copyOfRange, which then throws.
     */
    public static String truncateToBytes(String value, int limit) {
        byte[] bytes = value.getBytes();
        if (bytes.length <= limit) {
            return value;
        }

        bytes = Arrays.copyOfRange(bytes, 0, limit);
        return new String(bytes);
    }
}
