package com.syvinor.shake.internal;

import android.graphics.Bitmap;

/**
 * Turns a bitmap into a processed copy; BitmapBlurer blurs it.
 */
public interface BitmapTransformer {
    /**
     * Callers use the returned bitmap as the result, not the argument.
     */
    Bitmap blur(Bitmap originalBitmap);
}
