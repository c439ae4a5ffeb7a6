/*
 * Describes one panel entry. Its icon, title and subtitle may each be given as a direct value or
 * as a resource id, and it may carry an optional press callback.
 */
package com.syvinor.shake.internal

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

internal data class PanelItem(
    val icon: Drawable? = null,
    @DrawableRes val iconRes: Int? = null,
    val title: String? = null,
    @StringRes val titleRes: Int? = null,
    val subtitle: String? = null,
    @StringRes val subtitleRes: Int? = null,
    val prefix: String = "",
    val onPressed: (() -> Unit)? = null
)
