package com.syvinor.shake.internal

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader

/**
 * Base ViewHolder that provides access to the theme loader.
 */
internal abstract class ThemedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Resolved once per holder at construction; null while no theme loader is registered.
     */
    protected val themeLoader: ShakeThemeLoader? = ComponentRegistry.getShakeThemeLoader()

    /**
     * Bind data to the view holder.
     */
    abstract fun bind()
}
