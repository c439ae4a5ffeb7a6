/*
 * Wraps an Android Context in a private field, next to an empty companion object.
 */
package com.syvinor.shake.internal

import android.content.Context

internal class ContextHolder(private val context: Context) {
    companion object
}
