/*
 * Works out the pixel size for screen recording from the display's real metrics, capped by the
 * device's high-quality camcorder profile. Each getter runs calculateVideoSize again, querying the
 * display and the profile anew, while computeVideoSize does the scaling purely from its arguments.
 */
package com.syvinor.shake.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.media.CamcorderProfile;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class VideoSizeCalculator {

    private final Context context;

    public VideoSizeCalculator(Context context) {
        this.context = context;
    }

    private VideoSize calculateVideoSize() {
        DisplayMetrics realMetrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(realMetrics);

        int width = realMetrics.widthPixels;
        int height = realMetrics.heightPixels;
        int densityDpi = realMetrics.densityDpi;
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

        // A missing profile is marked by -1 for both sides, which makes computeVideoSize skip the
        // cap, and the frame rate then falls back to 30.
        int profileWidth = profile != null ? profile.videoFrameWidth : -1;
        int profileHeight = profile != null ? profile.videoFrameHeight : -1;
        int frameRate = profile != null ? profile.videoFrameRate : 30;

        // Get video size on the best quality.
        return computeVideoSize(width, height, densityDpi, isLandscape, profileWidth, profileHeight, frameRate, 100);
    }

    private static VideoSize computeVideoSize(int width, int height, int densityDpi, boolean isLandscape, int profileWidth, int profileHeight, int frameRate, int percent) {
        // percent scales both sides with integer division; at 100 they stay unchanged.
        int w = width * percent / 100;
        int h = height * percent / 100;

        if (profileWidth == -1 && profileHeight == -1) {
            return new VideoSize(w, h, frameRate, densityDpi);
        }

        // Profile sides are swapped in portrait so the cap matches the screen's orientation.
        // Example: a 1080x2400 portrait screen against a 1920x1080 profile gets maxW 1080 and maxH
        // 1920; 1080*1920 is less than 2400*1080, so it is fitted by height to 864x1920.
        int maxW = isLandscape ? profileWidth : profileHeight;
        int maxH = isLandscape ? profileHeight : profileWidth;

        // Screen is larger than the camcorder profile, scale down keeping the aspect ratio
        if (maxW < w || maxH < h) {
            // The axis that exceeds the profile by the larger ratio is fitted, so both end up
            // within it. Example: a 2400x1080 landscape screen against a 1920x1080 profile is
            // fitted by width to 1920x864.
            if (w * maxH < h * maxW) {
                w = w * maxH / h;
                h = maxH;
            } else {
                h = h * maxW / w;
                w = maxW;
            }
        }

        return new VideoSize(w, h, frameRate, densityDpi);
    }

    private static final class VideoSize {
        private final int width;
        private final int height;
        private final int frameRate;
        private final int densityDpi;

        VideoSize(int w, int h, int r, int d) {
            this.width = w;
            this.height = h;
            this.frameRate = r;
            this.densityDpi = d;
        }
    }

    public int getVideoWidth() {
        return calculateVideoSize().width;
    }

    public int getVideoHeight() {
        return calculateVideoSize().height;
    }
}
