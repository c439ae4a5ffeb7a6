package com.syvinor.shake.internal

/**
 * The metadata set through Shake.setMetadata, as reports read it.
 */
internal class MetadataStore {

    fun getMetadata(): HashMap<String, String> {
        // A fresh copy on every call; changes to it never reach the manager.
        return MetadataManager.metadataSnapshot()
    }
}
