package com.syvinor.shake.internal;

/**
 * Supplies the current timestamp as a string on demand.
 */
public interface TimestampSupplier {
    /**
     * Each call may give a different value, so read it once per use.
     */
    String getValue();
}
