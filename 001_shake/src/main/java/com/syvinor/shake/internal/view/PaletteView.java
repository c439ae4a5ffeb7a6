/*
 * Lays out one swatch per palette color plus a final slot holding a centered close button, and
 * animates the palette in and out. setPaletteColors copies the colors and rebuilds every child
 * along with the show and hide animators, so it must run before show or hide. Clicking a new
 * swatch plays a collapse/expand change followed by a hide, while clicking the selected swatch or
 * the close button just hides. A layout listener keeps the side padding at half a slot wide, and
 * the listener is told about selection and visibility changes.
 */
package com.syvinor.shake.internal.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvinor.shake.R;
import com.syvinor.shake.internal.PaletteColorView;
import com.syvinor.shake.internal.ViewInspector;
import com.syvinor.shake.internal.ui.base.view.ShakeIconView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PaletteView is a custom view showing color palette with selectable colors.
 * You can set amount of colors and current selected color.
 * <p>
 * Color change is styled with animation that's part of the view.
 */
public class PaletteView extends LinearLayout {

    public interface PaletteListener {
        void onVisibilityChanged(boolean isVisible);

        void onColorSelected(int index, int color);
    }

    private ImageView closeButton;
    private List<PaletteColorView> colorSwatches;

    /**
     * Converted to pixels once at construction; iconSize sizes the close button and
     * swatchSlideOffset is how far each swatch starts from its slot in the show animation.
     */
    private final int iconSize = (int) ViewInspector.dpToPx(getContext(), 20);
    private final int swatchSlideOffset = (int) ViewInspector.dpToPx(getContext(), 56);

    private PaletteListener paletteListener;
    /**
     * Held so a click can tell whether a selection change is still playing and ignore further
     * clicks until it ends.
     */
    private Animator selectAnimator;

    private Animator showAnimator;
    private Animator hideAnimator;

    /**
     * Index into both colors and colorSwatches, or -1 when nothing has been selected.
     */
    private int selectedIndex;
    private List<Integer> colors;


    public PaletteView(Context context) {
        super(context);
        initialize();
    }

    public PaletteView(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PaletteView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public PaletteView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Calls hideContainer on each swatch; the show animator does this at its start so every
     * swatch's container animation begins from the same state.
     */
    private void resetSwatches() {
        for (PaletteColorView swatch : colorSwatches) {
            swatch.hideContainer();
        }
    }

    // Sets default values and updates padding on every layout pass
    private void initialize() {
        colors = new ArrayList<>();
        colorSwatches = new ArrayList<>();
        selectedIndex = -1;

        // The listener stays registered, so updatePadding runs after every layout pass of this
        // view's tree.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        updatePadding();
                    }
                });
    }

    // Main rebuild method, this can be used for updating logic to refresh all
    // contents of this view and sub-views added.
    private void rebuildViews() {
        // Children are discarded before rebuilding, so earlier swatches and the close button
        // holder don't accumulate across calls.
        removeAllViews();

        colorSwatches.clear();
        // Create color palette for each color in palette
        for (int i = 0; i < colors.size(); i++) {
            PaletteColorView colorSwatch =
                    new PaletteColorView(getContext());
            // Each swatch gets weight 1, the same as the close button holder, so the colors.size()
            // + 1 slots share the width equally.
            colorSwatch.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            colorSwatch.setColor(colors.get(i));
            colorSwatch.setOnClickListener(
                    createSwatchClickListener(i));

            addView(colorSwatch);
            colorSwatches.add(colorSwatch);
        }

        // Create close button
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        closeButton = new ShakeIconView(getContext());
        closeButton.setLayoutParams(params);
        closeButton.setImageResource(R.drawable.shake_sdk_ic_x);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // Attach animators to the view
        hideAnimator = createHideAnimator();
        showAnimator = createShowAnimator();

        // Create holder for center close button
        RelativeLayout relativeLayout =
                new RelativeLayout(getContext());

        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        relativeLayout.addView(closeButton);

        addView(relativeLayout);
    }

    private List<Integer> toIntegerList(int[] array) {
        List<Integer> list = new ArrayList<>();
        for (int item : array) {
            list.add(item);
        }

        return list;
    }

    // Pads both sides by half of one segment's width
    private void updatePadding() {
        // One slot per color plus one for the close button: with width 600 and 5 colors there are
        // 6 slots of 100, so each side gets 50 px of padding. An empty palette gives one slot, so
        // there is no division by zero.
        int segmentCount = colors.size() + 1;
        setPadding(
                (getWidth() / segmentCount) / 2, 0,
                (getWidth() / segmentCount) / 2, 0);
    }

    private OnClickListener createSwatchClickListener(
            final int newIndex) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the swatch that is already selected closes the palette instead of
                // reselecting it.
                if (selectedIndex == newIndex) {
                    hide();
                } else if (
                        selectAnimator == null || !selectAnimator.isRunning()) {
                    selectAnimator = createSelectAnimator(newIndex);
                    selectAnimator.start();

                    // The index and the listener update happen right away, before the expand and
                    // hide animations finish.
                    selectedIndex = newIndex;
                    if (paletteListener != null) {
                        paletteListener.onColorSelected(
                                selectedIndex, colors.get(selectedIndex));
                    }
                }
            }
        };
    }

    // Creates the show animation: swatches slide in one after another while
    // the close button rotates and the view fades in.
    private Animator createShowAnimator() {
        ValueAnimator rotateAnimator = createRotateInAnimator(closeButton);
        rotateAnimator.setDuration(200);

        Animator showAnimator = AnimatorInflater.loadAnimator(
                getContext(), R.animator.shake_sdk_fade_in);
        showAnimator.setDuration(200);
        showAnimator.setTarget(this);

        // Smart animator for enabling each swatch and sliding into right
        // side
        List<PaletteColorView> reversedSwatches =
                new ArrayList<>(colorSwatches);
        // Reversing makes the last swatch start with no delay and the first swatch start last.
        Collections.reverse(reversedSwatches);

        List<Animator> allAnimators = new ArrayList<>();
        for (int i = 0; i < reversedSwatches.size(); i++) {
            PaletteColorView colorSwatch = reversedSwatches.get(i);
            // Integer division spreads start times over at most 66 ms: with 4 colors, 66 / 4 = 16,
            // giving delays 0, 16, 32, 48. Duration shrinks by the same delay, so every swatch
            // finishes at 200 ms together with the rotate and fade animators. An empty palette
            // skips the loop, so colors.size() is never 0 here.
            int delay = 66 / colors.size() * i;
            int duration = 200 - delay;

            Animator enableAnimator = colorSwatch.createContainerAnimator();
            enableAnimator.setStartDelay(delay);
            enableAnimator.setDuration(duration);

            Animator slideAnimator = createSwatchSlideAnimator(
                    colorSwatch, swatchSlideOffset);
            slideAnimator.setStartDelay(delay);
            slideAnimator.setDuration(duration);

            allAnimators.add(enableAnimator);
            allAnimators.add(slideAnimator);
        }

        allAnimators.add(rotateAnimator);
        allAnimators.add(showAnimator);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // Visibility is set at the start, not the end, so the fade-in and slides are seen
                // while they run.
                resetSwatches();
                setVisibility(VISIBLE);

                if (paletteListener != null) {
                    paletteListener.onVisibilityChanged(true);
                }
            }
        });

        // Final set creation
        animatorSet.playTogether(allAnimators);
        return animatorSet;
    }

    // Creates the hide animation: fades the view out and rotates the close
    // button back.
    private Animator createHideAnimator() {
        ValueAnimator rotateOutAnimator = createRotateOutAnimator(closeButton);
        rotateOutAnimator.setDuration(200);

        Animator hideAnimator = AnimatorInflater.loadAnimator(
                getContext(), R.animator.shake_sdk_fade_out);
        hideAnimator.setDuration(200);
        hideAnimator.setTarget(this);

        List<Animator> allAnimators = new ArrayList<>();
        allAnimators.add(rotateOutAnimator);
        allAnimators.add(hideAnimator);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(allAnimators);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // GONE is applied only once the fade-out ends, so the view stays laid out while it
                // fades.
                setVisibility(GONE);

                if (paletteListener != null) {
                    paletteListener.onVisibilityChanged(false);
                }
            }
        });

        return animatorSet;
    }

    // Creates animator that slides the swatch in by animating its right
    // margin from -offset to 0.
    private ValueAnimator createSwatchSlideAnimator(
            final PaletteColorView swatch, int offset) {
        ValueAnimator slideAnimator = ValueAnimator.ofInt(-offset, 0);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The margin moves from -swatchSlideOffset to 0, shifting the swatch until it sits
                // in its slot; setLayoutParams is called every frame so each new margin is laid
                // out.
                int rightMargin = (Integer) animation.getAnimatedValue();
                LayoutParams params =
                        (LinearLayout.LayoutParams) swatch.getLayoutParams();
                params.rightMargin = rightMargin;
                swatch.setLayoutParams(params);
            }
        });

        return slideAnimator;
    }

    // Creates animator for closing button rotation
    private ValueAnimator createRotateInAnimator(
            final ImageView closeButton) {
        // Turns the close button from 0 to 90 degrees; createRotateOutAnimator runs the same range
        // backwards.
        ValueAnimator rotationInAnimator = ValueAnimator.ofInt(0, 90);
        rotationInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int rotationValue = (Integer) animation.getAnimatedValue();
                closeButton.setRotation(rotationValue);
            }
        });

        return rotationInAnimator;
    }

    // Creates animator for closing button rotation
    private ValueAnimator createRotateOutAnimator(
            final ImageView closeButton) {
        ValueAnimator rotationOutAnimator = ValueAnimator.ofInt(90, 0);
        rotationOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int rotationValue = (Integer) animation.getAnimatedValue();
                closeButton.setRotation(rotationValue);
            }
        });

        return rotationOutAnimator;
    }

    /*
        Animates the change of the selected swatch, then hides the palette.
     */
    private Animator createSelectAnimator(int newIndex) {
        List<Animator> allAnimators = new ArrayList<>();

        // Only a previous selection needs collapsing; with selectedIndex -1 only the new swatch
        // expands.
        if (selectedIndex > -1) {
            allAnimators.add(colorSwatches.get(selectedIndex).createCollapseAnimator());
        }

        allAnimators.add(colorSwatches.get(newIndex).createExpandAnimator());

        AnimatorSet firstSubSet = new AnimatorSet();
        firstSubSet.playTogether(allAnimators);

        // This is a new hide set, separate from the hideAnimator field, so hide() does not see it
        // as running; it still sets GONE and reports invisibility when it ends.
        Animator finalAnimator = createHideAnimator();

        AnimatorSet wholeSet = new AnimatorSet();
        // The hide runs only after both the collapse and the expand have finished.
        wholeSet.play(finalAnimator).after(firstSubSet);

        return wholeSet;
    }

    public PaletteListener getPaletteListener() {
        return paletteListener;
    }

    public void setPaletteListener(PaletteListener listener) {
        this.paletteListener = listener;
    }

    public List<Integer> getPaletteColors() {
        // Returns the live list; editing it directly does not rebuild the swatches.
        return colors;
    }

    public void setPaletteColors(int[] colors) {
        setPaletteColors(toIntegerList(colors));
    }

    public void setPaletteColors(List<Integer> colors) {
        this.colors.clear();
        // Colors are copied into the existing list, so the caller's list can change afterwards
        // without affecting this view.
        this.colors.addAll(colors);

        rebuildViews();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Switches the selection without animation by hiding the old swatch's inner part and showing
     * the new one; index must be a valid position in the current palette, since colorSwatches.get
     * is called with it.
     */
    public void setSelectedIndex(int index) {
        if (selectedIndex > -1) {
            colorSwatches.get(selectedIndex).hideInner();
        }

        colorSwatches.get(index).showInner();
        selectedIndex = index;

        if (paletteListener != null) {
            paletteListener.onColorSelected(index, colors.get(index));
        }
    }

    public void hide() {
        // Requires setPaletteColors to have been called, since hideAnimator is only created in
        // rebuildViews; a request made while the hide is running is ignored.
        if (!hideAnimator.isRunning()) {
            hideAnimator.start();
        }
    }

    public void show() {
        // Same precondition as hide; calling show while it is already playing does nothing.
        if (!showAnimator.isRunning()) {
            showAnimator.start();
        }
    }

}
