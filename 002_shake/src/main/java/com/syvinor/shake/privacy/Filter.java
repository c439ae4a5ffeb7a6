/*
 * Generic single-method transform that takes a value and returns a value of the same type.
 */
package com.syvinor.shake.privacy;

import androidx.annotation.Keep;

@Keep
public interface Filter<T> {
    T filter(T value);
}
