/*
 * Draws a palette swatch: an outer circle tinted with the swatch color and, above it, an inner
 * circle tinted with the theme background, both inside a container sized in dp. Visibility is
 * controlled by shrinking layout params to zero rather than by view visibility, and the three
 * animators change those same params over 100 ms. A new view starts with the inner circle and the
 * container both collapsed, so nothing shows until the caller runs createContainerAnimator. All
 * animators are returned unstarted.
 */
package com.syvinor.shake.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvinor.shake.R;
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader;

public class PaletteColorView extends RelativeLayout {

    /**
     * Field initializers run after super(context), so getContext() is already usable here; 24 dp
     * becomes the full diameter in pixels.
     */
    private final int circleSize = (int) ViewInspector.dpToPx(getContext(), 24f);
    private final int circleMargin = (int) ViewInspector.dpToPx(getContext(), 3f);
    private ImageView innerCircle;
    private ImageView outerCircle;
    private RelativeLayout.LayoutParams innerParams;
    private RelativeLayout.LayoutParams outerParams;
    private RelativeLayout circleContainer;
    private RelativeLayout.LayoutParams containerParams;
    private int color;

    public PaletteColorView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        innerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        innerParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The 3 dp margin on each side insets the inner circle so a ring of the outer circle's
        // color surrounds it.
        innerParams.setMargins(circleMargin, circleMargin, circleMargin, circleMargin);

        outerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        outerParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);

        innerCircle = new ImageView(getContext());
        innerCircle.setImageResource(R.drawable.shake_sdk_palette_color_inner_circle);
        innerCircle.setLayoutParams(innerParams);

        outerCircle = new ImageView(getContext());
        outerCircle.setLayoutParams(outerParams);
        outerCircle.setImageResource(R.drawable.shake_sdk_palette_color_outter_circle);

        containerParams = new RelativeLayout.LayoutParams(circleSize, circleSize);
        containerParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);

        circleContainer = new RelativeLayout(getContext());
        circleContainer.setLayoutParams(containerParams);
        circleContainer.addView(outerCircle);
        // Outer is added first so the inner circle draws on top of it.
        circleContainer.addView(innerCircle);
        addView(circleContainer);

        hideInner();
        hideContainer();
    }

    /**
     * SRC_IN keeps each drawable's shape but replaces its color. Without a registered theme
     * loader, the inner circle keeps its drawable's own color.
     */
    private void updateColorFilters() {
        ShakeThemeLoader loader = ComponentRegistry.getShakeThemeLoader();
        if (loader != null) {
            int backgroundColor = loader.getBackgroundColor();
            innerCircle.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
        }

        // color is 0, fully transparent, until setColor is called.
        outerCircle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        updateColorFilters();
    }

    public void showInner() {
        innerParams.width = circleSize;
        innerParams.height = circleSize;
        innerCircle.setLayoutParams(innerParams);
    }

    /**
     * Zero width and height collapse the circle while keeping it attached, so the expand animator
     * can grow it back.
     */
    public void hideInner() {
        innerParams.width = 0;
        innerParams.height = 0;
        innerCircle.setLayoutParams(innerParams);
    }

    /**
     * In this class, only createContainerAnimator gives the container a nonzero size again.
     */
    public void hideContainer() {
        containerParams.width = 0;
        containerParams.height = 0;
        circleContainer.setLayoutParams(containerParams);
    }

    /**
     * Each update writes the current animated int into both dimensions, so the inner circle grows
     * from 0 to circleSize pixels.
     */
    public Animator createExpandAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(0, circleSize);
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // ofInt yields boxed Integer values, hence the cast.
                int value = (Integer) animator.getAnimatedValue();
                innerParams.width = value;
                innerParams.height = value;
                innerCircle.setLayoutParams(innerParams);
            }
        });
        return animator;
    }

    public Animator createCollapseAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(circleSize, 0);
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (Integer) animator.getAnimatedValue();
                innerParams.width = value;
                innerParams.height = value;
                innerCircle.setLayoutParams(innerParams);
            }
        });
        return animator;
    }

    public Animator createContainerAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(0, circleSize);
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (Integer) animator.getAnimatedValue();
                containerParams.width = value;
                containerParams.height = value;
                circleContainer.setLayoutParams(containerParams);
            }
        });
        return animator;
    }
}
