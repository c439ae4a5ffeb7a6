/*
 * Throws ClassCastException for any non-null argument; null returns normally.
 */
package com.syvinor.shake.internal;

public abstract class NullCheck {
    public static void assertNull(Object object) {
        if (object != null) {
            throw new ClassCastException();
        }
    }
}
