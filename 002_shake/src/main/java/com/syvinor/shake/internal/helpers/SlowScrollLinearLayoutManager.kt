/*
 * Delays and slows RecyclerView smooth scrolling. smoothScrollToPosition builds a custom scroller
 * aimed at the target position and posts its start to run on the RecyclerView 500 ms later. The
 * scroller then travels more slowly per pixel than the default.
 */
package com.syvinor.shake.internal.helpers

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

internal class SlowScrollLinearLayoutManager(
    context: Context, orientation: Int, reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView, state: RecyclerView.State, position: Int
    ) {
        val linearSmoothScroller: LinearSmoothScroller =
            SlowSmoothScroller(recyclerView.context)
        linearSmoothScroller.targetPosition = position

        recyclerView.postDelayed({
            startScroll(this, linearSmoothScroller)
        }, 500)
    }

    private fun startScroll(
        layoutManager: SlowScrollLinearLayoutManager, linearSmoothScroller: LinearSmoothScroller
    ) {
        layoutManager.startSmoothScroll(linearSmoothScroller)
    }

    private class SlowSmoothScroller(context: Context):
        LinearSmoothScroller(context) {
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Returns milliseconds per pixel. On a 420 dpi screen this is about 0.36 ms, so 1000
            // px takes roughly 360 ms. LinearSmoothScroller's default uses 25 where this uses 150,
            // which makes scrolling six times slower.
            return 150f / displayMetrics.densityDpi
        }
    }

}
