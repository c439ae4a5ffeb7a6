/*
 * Reads and writes a nullable registration flag through PreferenceStore under one fixed key, using
 * the given context.
 */
package com.syvinor.shake.internal

import android.content.Context

class AppRegistrationStorage(private val context: Context) {

    fun getRegistered(): Boolean? = PreferenceStore.getBoolean(context, "app_is_registered")

    fun setRegistered(value: Boolean) {
        PreferenceStore.putBoolean(context, "app_is_registered", value)
    }
}
