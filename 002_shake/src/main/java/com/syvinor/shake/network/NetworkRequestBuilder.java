package com.syvinor.shake.network;

import androidx.annotation.Keep;

import com.syvinor.shake.privacy.NetworkRequestEditor;

/**
 * Builds a network request for Shake.insertNetworkRequest: set its fields with the setters, which
 * build() checks as NetworkRequestEditor does.
 */
@Keep
public class NetworkRequestBuilder extends NetworkRequestEditor {

    /**
     * Public no-argument constructor for hosts; it hands null to NetworkRequestEditor.
     */
    public NetworkRequestBuilder() {
        super(null);
    }
}
