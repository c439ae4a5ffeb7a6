package com.syvinor.shake.internal

import androidx.annotation.StringRes
import java.io.Serializable

/**
 * One label/value row of a detail screen: the label is a string resource, the value plain text.
 * Lists of these travel in fragment arguments, so the row is Serializable.
 */
internal data class DetailRow(
    @StringRes val label: Int,
    val value: String
) : Serializable
