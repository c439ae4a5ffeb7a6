package com.syvinor.shake.internal

import android.graphics.drawable.Drawable

/**
 * One choice of a list bottom sheet; the id tells the choices apart, whatever their order.
 */
internal class ListDialogItem(val id: Int, val text: String, val icon: Drawable?)
