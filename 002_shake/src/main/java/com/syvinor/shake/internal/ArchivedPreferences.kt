/*
 * Reads and writes one archived flag through PreferenceStore under a single key. The result of
 * isArchived is nullable, so callers must handle null.
 */
package com.syvinor.shake.internal

import android.content.Context

internal class ArchivedPreferences(private val context: Context) {

    fun isArchived(): Boolean? {
        return PreferenceStore.getBoolean(context, PREF_DEFAULT_ARCHIVED)
    }

    fun setArchived(isArchived: Boolean) {
        PreferenceStore.putBoolean(
            context,
            PREF_DEFAULT_ARCHIVED,
            isArchived
        )
    }

    private companion object {
        const val PREF_DEFAULT_ARCHIVED = "is_archived"
    }
}
