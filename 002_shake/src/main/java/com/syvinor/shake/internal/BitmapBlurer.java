/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur into a new ARGB_8888 bitmap of the
 * same size. If any step throws, it falls back to the unchanged input.
 */
package com.syvinor.shake.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlurer implements BitmapTransformer {
    private final Context context;

    public BitmapBlurer(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap blur(Bitmap originalBitmap) {
        try {
            RenderScript rs = RenderScript.create(context);
            final Allocation input = Allocation.createFromBitmap(rs, originalBitmap);
            final ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs,
                    Element.U8_4(rs));
            // 25 is the largest radius ScriptIntrinsicBlur accepts, so this gives the strongest
            // blur it offers.
            intrinsicBlur.setRadius(25f);
            intrinsicBlur.setInput(input);
            // The result goes into a separate bitmap, so the caller's bitmap is not written to.
            Bitmap blurredBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            final Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);
            intrinsicBlur.forEach(output);
            output.copyTo(blurredBitmap);
            rs.destroy();
            input.destroy();
            output.destroy();
            intrinsicBlur.destroy();
            return blurredBitmap;
        } catch (Exception e) {
            return originalBitmap;
        }
    }
}
