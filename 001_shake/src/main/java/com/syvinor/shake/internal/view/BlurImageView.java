/*
 * Layers an erasable copy of a bitmap over a blurred version of it inside a rounded, clipped
 * frame. loadBlurs or resetBlurs store the source and the saved strokes, then applyBlur posts work
 * that rebuilds the top bitmap, sets the blurred image underneath and redraws the saved strokes
 * into the top bitmap. A touch listener on the top view turns finger movement into clearing
 * strokes in bitmap coordinates and records them in blurs, which getBlurs exposes so they can be
 * passed back to loadBlurs later.
 */
package com.syvinor.shake.internal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syvinor.shake.internal.Logger;
import com.syvinor.shake.internal.BitmapBlurer;
import com.syvinor.shake.internal.ViewInspector;
import com.syvinor.shake.internal.BitmapTransformer;

import java.util.ArrayList;

/**
 * Shows a bitmap on top of a blurred copy of it. Touch strokes erase the top
 * layer so the blurred image shows through; each stroke is kept as a
 * {@link CanvasElement} so it can be replayed when the bitmap is reloaded.
 */
public class BlurImageView extends FrameLayout {

    /**
     * Null until loadBlurs is called; while it is null applyBlur does nothing, so no bitmaps are
     * built and no touch listener is attached.
     */
    private Bitmap sourceBitmap;
    private BitmapTransformer blurProcessor;

    private ImageView blurredView;
    /**
     * Added after blurredView, so it sits on top; pixels cleared in its bitmap let blurredView
     * show through.
     */
    private ImageView overlayView;

    private Paint strokePaint;
    private Path strokePath;
    /**
     * Both are replaced each time the posted work in applyBlur runs, and the touch listener draws
     * into whichever pair is current.
     */
    private Bitmap overlayBitmap;
    private Canvas overlayCanvas;
    private float borderRadius;

    /**
     * Every ACTION_MOVE appends a snapshot of the whole stroke path so far, and all snapshots
     * share the single strokePaint instance.
     */
    final ArrayList<CanvasElement> blurs = new ArrayList<>();

    public ArrayList<CanvasElement> getBlurs() {
        return blurs;
    }

    public BlurImageView(Context context) {
        super(context);
        initViews();
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BlurImageView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        blurProcessor = new BitmapBlurer(getContext());

        strokePath = new Path();
        strokePaint = new Paint();
        strokePaint.setAlpha(0);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR sets the pixels under the stroke to fully transparent instead of painting a color,
        // which is what erases the top layer.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint.setAntiAlias(true);
        // Converted from dp once, then applied in bitmap pixels, because paths are drawn in the
        // bitmap's own coordinates rather than the view's.
        strokePaint.setStrokeWidth(ViewInspector.dpToPx(getContext(), 34));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0);

        overlayView = new ImageView(getContext());
        overlayView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        overlayView.setAdjustViewBounds(true);

        blurredView = new ImageView(getContext());
        blurredView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        blurredView.setAdjustViewBounds(true);

        addView(blurredView);
        addView(overlayView);

        updateBackground();
    }

    private void applyBlur() {
        if (sourceBitmap != null) {
            // The bitmap work is posted to the looper of the calling thread, so it runs after this
            // call returns; until then overlayBitmap may be null, or still the one from an earlier
            // load.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The top layer is a mutable copy of the source, because strokes are erased
                    // directly into it through overlayCanvas.
                    overlayBitmap = Bitmap.createBitmap(
                            sourceBitmap.getWidth(),
                            sourceBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    overlayCanvas = new Canvas(overlayBitmap);
                    overlayCanvas.drawBitmap(sourceBitmap, 0, 0, new Paint());

                    overlayView.setImageBitmap(overlayBitmap);

                    Bitmap blurred = blurProcessor.blur(sourceBitmap);
                    if (blurred != null) {
                        blurredView.setImageBitmap(blurred);

                        for (CanvasElement element : blurs) {
                            if (element.type == CanvasElement.Type.PATH) {
                                overlayCanvas.drawPath(element.path, element.paint);
                            }
                        }
                    }
                }
            });

            overlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (overlayBitmap != null) {
                        // Maps view coordinates to bitmap pixels: a 1080 px wide bitmap in a 540
                        // px wide view gives scaleX 2, so a touch at x 100 draws at x 200.
                        float scaleX = (float) overlayBitmap.getWidth() /
                                (float) getWidth();
                        float scaleY = (float) overlayBitmap.getHeight() /
                                (float) getHeight();

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Logger.debug("Blurring...");
                                strokePath.moveTo(
                                        event.getX() * scaleX,
                                        event.getY() * scaleY);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                strokePath.lineTo(
                                        event.getX() * scaleX,
                                        event.getY() * scaleY);
                                // A copy is stored because strokePath keeps growing and is reset
                                // on ACTION_UP; each copy replays the full stroke up to this
                                // point.
                                blurs.add(new CanvasElement(
                                        new Path(strokePath),
                                        strokePaint));

                                overlayCanvas.drawPath(strokePath, strokePaint);
                                break;
                            case MotionEvent.ACTION_UP:
                                strokePath.reset();
                                break;
                        }
                    }

                    invalidate();
                    return true;
                }
            });
        }
    }

    private void updateBackground() {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(borderRadius);
        setBackground(shape);
        // Clipping to the outline of the rounded background makes both child image views take its
        // corners; borderRadius starts at 0, giving square corners.
        setClipToOutline(true);
    }

    public void loadBlurs(Bitmap bitmap, ArrayList<CanvasElement> blurs) {
        sourceBitmap = bitmap;
        this.blurs.clear();

        // Only the element references are copied into this view's own list, which the touch
        // listener then keeps appending to.
        this.blurs.addAll(blurs);

        applyBlur();
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
        updateBackground();
    }

    public void resetBlurs() {
        blurs.clear();

        // The top layer is rebuilt from the source with nothing to replay, restoring the unerased
        // image.
        applyBlur();
    }



}
