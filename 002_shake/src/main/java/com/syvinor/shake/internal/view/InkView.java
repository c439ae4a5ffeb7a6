/*
 * Each stroke enters the drawings list at touch down and then grows in place through currentPath,
 * so onDraw replays all strokes in order. The list is the view's whole record; getDrawings reads
 * it and setDrawings refills it, which lets a caller keep and restore strokes. The rounded
 * background clips strokes at the corners.
 */
package com.syvinor.shake.internal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvinor.shake.internal.ViewInspector;

import java.util.ArrayList;

/**
 * Transparent drawing layer of the screenshot editor. While drawing is enabled each touch stroke
 * becomes a {@link CanvasElement} in the current colour; while it is disabled touches pass through
 * to the views below it.
 */
public class InkView extends View {

    private final ArrayList<CanvasElement> drawings = new ArrayList<>();

    /**
     * Null between a lift or cancel and the next touch down, so moves that arrive in that gap add
     * nothing.
     */
    private Path currentPath;
    /**
     * The colour and widths apply only to strokes started afterwards, since each stroke keeps the
     * Paint made at its touch down.
     */
    private int color = Color.RED;
    private float minStrokeWidth = 1.5f;
    private float maxStrokeWidth = 6f;
    private float borderRadius;
    private boolean drawingEnabled = true;

    public InkView(Context context) {
        super(context);
        updateBackground();
    }

    public InkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateBackground();
    }

    public InkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateBackground();
    }

    /**
     * Returns the live list, not a copy; changes made through it appear when the view next
     * redraws.
     */
    public ArrayList<CanvasElement> getDrawings() {
        return drawings;
    }

    public void setDrawings(ArrayList<CanvasElement> drawings) {
        // The given list is copied, so strokes drawn or cleared here do not change it.
        this.drawings.clear();
        // Only the list is copied; the CanvasElements, with their paths and paints, stay shared
        // with the caller. A null list leaves the view empty.
        if (drawings != null) {
            this.drawings.addAll(drawings);
        }
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMinStrokeWidth(float minStrokeWidth) {
        this.minStrokeWidth = minStrokeWidth;
    }

    public void setMaxStrokeWidth(float maxStrokeWidth) {
        this.maxStrokeWidth = maxStrokeWidth;
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
        updateBackground();
    }

    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
    }

    public void clear() {
        drawings.clear();
        // With currentPath dropped, the moves of a stroke still under way are ignored until the
        // next touch down.
        currentPath = null;
        invalidate();
    }

    private void updateBackground() {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(borderRadius);
        setBackground(shape);
        setClipToOutline(true);
    }

    /**
     * With the default 1.5 to 6 dp range, pressure 0.5 gives 1.5 + 4.5 × 0.5 = 3.75 dp, and any
     * pressure above 1 gives 6 dp. The width is then converted to pixels.
     */
    private Paint createPaint(float pressure) {
        // Harder presses draw wider strokes, from the minimum to the maximum width in dp.
        float width = minStrokeWidth + (maxStrokeWidth - minStrokeWidth) * Math.min(pressure, 1f);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(ViewInspector.dpToPx(getContext(), width));
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled) {
            // Returning false on the down event means this view receives none of that gesture's
            // later events.
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(event.getX(), event.getY());
                // The stroke is stored at once, not on lift, so it shows while being drawn; its
                // width is fixed by the first contact's pressure.
                drawings.add(new CanvasElement(currentPath, createPaint(event.getPressure())));
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentPath = null;
                break;
        }

        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (CanvasElement element : drawings) {
            if (element.type == CanvasElement.Type.PATH) {
                canvas.drawPath(element.path, element.paint);
            }
        }
    }
}
