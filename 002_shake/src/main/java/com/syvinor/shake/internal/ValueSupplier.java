package com.syvinor.shake.internal;

/**
 * Supplies a string value on demand.
 */
public interface ValueSupplier {
    String getValue();
}
