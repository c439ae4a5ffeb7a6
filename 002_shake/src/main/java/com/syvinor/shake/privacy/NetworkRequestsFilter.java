/*
 * Specializes Filter to NetworkRequestEditor: it receives one editor and returns an editor in its
 * place.
 */
package com.syvinor.shake.privacy;

import androidx.annotation.Keep;

@Keep
public interface NetworkRequestsFilter extends Filter<NetworkRequestEditor> {
    @Override
    NetworkRequestEditor filter(NetworkRequestEditor network);
}
