/*
 * Data class for one picker entry; only id is non-null, and equality compares all seven fields.
 */
package com.syvinor.shake.internal

import android.graphics.drawable.Drawable

data class PickerItem(
    val id: Int,
    val icon: Int?,
    val iconValue: Drawable?,
    val key: String?,
    val text: Int?,
    val textValue: String?,
    val tag: String?,
)
