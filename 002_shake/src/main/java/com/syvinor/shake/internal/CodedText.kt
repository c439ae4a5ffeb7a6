package com.syvinor.shake.internal

import androidx.annotation.StringRes
import java.io.Serializable

/**
 * One label/value row of a detail screen: the label is a string resource, the value plain text.
 * Lists of these travel in fragment arguments, so the row is Serializable.
 */
internal data class CodedText(
    @StringRes val code: Int,
    val text: String
) : Serializable
