package com.syvinor.shake.internal

import android.content.Context

/**
 * Stores the app's push token under "user_token"; setting a blank token also reads back as null,
 * because the getter treats blank as absent.
 */
class PushTokenStorage(private val context: Context) {

    companion object {
        private const val KEY_USER_TOKEN = "user_token"
    }

    var pushToken: String?
        get() {
            val token = PreferenceStore.getString(context, KEY_USER_TOKEN)
            // Blank and empty stored tokens are both reported as null, so callers only ever see a
            // usable token or null.
            return if (token.isNullOrBlank()) null else token
        }
        set(token) {
            PreferenceStore.putString(context, KEY_USER_TOKEN, token)
        }

    // The push token the app set is the device's token on the backend.
    fun getDeviceToken(): String? = pushToken
}
