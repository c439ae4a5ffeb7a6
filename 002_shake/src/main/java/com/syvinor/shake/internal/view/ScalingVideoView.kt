package com.syvinor.shake.internal.view

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * VideoView that takes the whole size its layout gives it and scales the video to fill it, where a
 * plain VideoView shrinks to the video's aspect ratio.
 */
internal class ScalingVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : VideoView(context, attrs) {

    /**
     * Skips VideoView's own measuring: the spec's size is taken under AT_MOST or EXACTLY, and 0
     * under UNSPECIFIED.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(0, widthMeasureSpec),
            getDefaultSize(0, heightMeasureSpec),
        )
    }
}
