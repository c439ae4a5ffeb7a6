/*
 * Static helpers for Android bitmaps: saving a bitmap to a file as JPEG, decoding an image file
 * scaled down toward a requested size, and filling a new bitmap of a given size with a repeated
 * drawable resource. Decoding reads the file twice through BitmapFactory. The first pass reads
 * only its bounds, so the sample factor is worked out before any pixels are allocated. Both
 * saveBitmap and createTiledBitmap recycle the bitmaps they handle, so a bitmap passed to
 * saveBitmap cannot be used again afterward.
 */
package com.syvinor.shake.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;

public abstract class BitmapUtils {

    /**
     * Saves bitmap to location desired location.
     */
    public static void saveBitmap(Bitmap bitmap, File location, int compressionQuality) {
        // Declared outside the try so the finally block can close a stream even when compress
        // fails.
        FileOutputStream output = null;
        try {
            // Replace any existing file at the location
            if (location.exists()) {
                location.delete();
            }

            output = new FileOutputStream(location);
            // JPEG drops any alpha channel. Failures are logged at debug level and swallowed, so
            // the caller gets no sign that the file was not written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressionQuality, output);
        } catch (Exception e) {
            Logger.debug("Failed to save bitmap.", e);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }

                if (bitmap != null) {
                    // The caller's bitmap is recycled even when saving failed, so it can no longer
                    // be drawn or saved.
                    bitmap.recycle();
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Decode bitmap and apply sampling.
     */
    public static Bitmap decodeSampledBitmap(String imagePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Returns null if the file is missing or cannot be decoded as an image.
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Calculate in sample size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // No sampling when both sides already fit the request, so a small image keeps a factor of
        // 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // The smaller ratio keeps both sides at or above roughly the requested size. For
            // example, a 4000x3000 image requested at 1000x1000 gives a width ratio of 4 and a
            // height ratio of 3, so the factor is 3.
            inSampleSize = Math.min(heightRatio, widthRatio);
        }

        return inSampleSize;
    }

    /**
     * Create tiled bitmap from resource.
     */
    public static Bitmap createTiledBitmap(Context context, int resId, int targetWidth, int targetHeight) {
        var pattern = BitmapFactory.decodeResource(context.getResources(), resId);
        var destinationBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

        // One extra column and row cover the leftover edge. For example, a 250-pixel target with a
        // 100-pixel tile draws 3 columns at 0, 100 and 200, and the last 50 pixels fall outside
        // the canvas.
        int nCol = (targetWidth / pattern.getWidth() + 1);
        int nRow = (targetHeight / pattern.getHeight() + 1);

        var canvas = new Canvas(destinationBitmap);
        for (int y = 0; y < nRow; y++) {
            for (int x = 0; x < nCol; x++) {
                canvas.drawBitmap(
                        pattern,
                        x * pattern.getWidth(),
                        y * pattern.getHeight(),
                        new Paint()
                );
            }
        }

        // Crops to the exact target size before the working bitmaps are recycled, so only the
        // returned bitmap stays alive.
        var resultBitmap = Bitmap.createBitmap(destinationBitmap, 0, 0, targetWidth, targetHeight);

        pattern.recycle();
        destinationBitmap.recycle();

        return resultBitmap;
    }

}
