/*
 * Wraps one private SharedPreferences file in typed getters and setters. Every call looks the file
 * up again through the given context. Writes use apply(), so they update memory at once and reach
 * disk later, and a read after a put sees the new value.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's key-value settings, kept in the one preferences file that [SharedPrefsStore] uses too.
 * Unset keys read as "", false, -1f (floats), the given default (ints), 0 (longs) and null ([get]).
 */
internal object PreferenceStore {
    /**
     * Every value lives under this file name; a different name would read none of the values
     * stored so far.
     */
    private const val SHAKE_PREFS_NAME = "SHAKE_PREFS_NAME"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(SHAKE_PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(context: Context, key: String): String = prefs(context).getString(key, "") ?: ""

    @JvmStatic
    fun putString(context: Context, key: String, value: String?) {
        // A null value removes the key, so getString reads "" again afterwards.
        prefs(context).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getBoolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    /**
     * -1f means unset, so a stored -1f reads the same as no value.
     */
    @JvmStatic
    fun getFloat(context: Context, key: String): Float = prefs(context).getFloat(key, -1f)

    @JvmStatic
    fun putFloat(context: Context, key: String, value: Float) {
        prefs(context).edit().putFloat(key, value).apply()
    }

    @JvmStatic
    fun getInt(context: Context, key: String, default: Int): Int = prefs(context).getInt(key, default)

    @JvmStatic
    fun putInt(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }

    @JvmStatic
    fun getLong(context: Context, key: String): Long = prefs(context).getLong(key, 0L)

    @JvmStatic
    fun putLong(context: Context, key: String, value: Long) {
        prefs(context).edit().putLong(key, value).apply()
    }

    /**
     * Unlike getLong, this tells an unset key (null) apart from a stored 0.
     */
    fun get(context: Context, key: String): Long? =
        prefs(context).let { if (it.contains(key)) it.getLong(key, 0L) else null }

    /**
     * Same as putLong; the write side of get.
     */
    fun set(context: Context, key: String, value: Long) = putLong(context, key, value)

    fun remove(context: Context, key: String) {
        prefs(context).edit().remove(key).apply()
    }
}
