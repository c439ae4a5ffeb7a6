package com.syvinor.shake.internal

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Fades the toolbar title in as the list scrolls: the first row shows the screen's title as a
 * heading, so the toolbar title stays hidden at the top and is fully shown once that row is gone.
 */
internal class ScrollFadeListener(private val title: TextView?) : RecyclerView.OnScrollListener() {

    // Also called with dx = dy = 0 after each layout, which sets the alpha for the first frame.
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val firstRow = recyclerView.getChildAt(0) ?: return
        val offset = recyclerView.computeVerticalScrollOffset().toFloat()
        // Example: a first row 200 px high with 50 px scrolled gives alpha 0.25, and 200 px or
        // more gives 1. A row of zero height shows the title fully.
        title?.alpha = if (firstRow.height > 0) (offset / firstRow.height).coerceIn(0f, 1f) else 1f
    }
}
