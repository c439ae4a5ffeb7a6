/*
 * Extends ScrollView so that one registered listener learns whether the view sits at its top edge.
 * Each scroll change calls the listener with true when the vertical offset is 0 and with false
 * otherwise.
 */
package com.syvinor.shake.internal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ShakeScrollView extends ScrollView {

    public interface ScrollListener {
        void onTopStateChanged(boolean isTop);
    }

    /**
     * Stays null until setScrollListener is called. A new listener replaces the old one, and
     * passing null stops the callbacks.
     */
    private ScrollListener scrollListener = null;

    public ShakeScrollView(Context context) {
        super(context);
    }

    public ShakeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShakeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            // Reports on every scroll event, not only when the top state flips, so a listener may
            // get the same value many times in a row.
            if (getScrollY() == 0) {
                scrollListener.onTopStateChanged(true);
            } else {
                scrollListener.onTopStateChanged(false);
            }
        }
    }

}
