package com.syvinor.shake.internal

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader

/**
 * Base ViewHolder that provides access to the theme loader.
 */
abstract class ThemedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Resolved once per holder at construction, so the service locator must be ready before any
     * holder is created.
     */
    protected val themeLoader: ShakeThemeLoader = ServiceLocator.getThemeLoader()

    /**
     * Bind data to the view holder.
     */
    abstract fun bind()
}
