/*
 * Immutable record of a view, its window layout params and its window, plus the view's position on
 * screen taken once at construction. Later moves of the view do not change getX or getY, and any
 * of the three references may be null.
 */
package com.syvinor.shake.internal;

import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.annotation.Nullable;

public final class WindowViewInfo {
    private final View view;
    private final LayoutParams layoutParams;
    private final Window window;
    private final int x;
    private final int y;

    public WindowViewInfo(@Nullable View view, @Nullable LayoutParams layoutParams, @Nullable Window window) {
        // Left at zero when the view is null, so a missing view reports position 0,0.
        int[] location = new int[2];
        this.view = view;
        this.layoutParams = layoutParams;
        this.window = window;
        if (view != null) {
            // Fills location with the screen coordinates of the view's top-left corner.
            view.getLocationOnScreen(location);
        }
        this.x = location[0];
        this.y = location[1];
    }

    @Nullable
    public final View getView() {
        return this.view;
    }

    @Nullable
    public final LayoutParams getLayoutParams() {
        return this.layoutParams;
    }

    @Nullable
    public final Window getWindow() {
        return this.window;
    }

    public final int getY() {
        return this.y;
    }

    public final int getX() {
        return this.x;
    }
}
