package com.syvinor.shake.internal

import android.content.Context

/**
 * Provides access to the stored API key validity state.
 */
internal class ApiKeyStorage(private val context: Context) {

    /**
     * Nullable: PreferenceStore returns null when the flag has never been stored, which callers
     * must tell apart from false.
     */
    val isApiKeyInvalid: Boolean?
        get() = PreferenceStore.getBoolean(context, "is_api_key_invalid")

    fun setApiKeyInvalid(invalid: Boolean) {
        PreferenceStore.putBoolean(context, "is_api_key_invalid", invalid)
    }
}
