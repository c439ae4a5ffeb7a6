/*
 * Shows a draggable floating bubble as its own window over an activity, with report,
 * screen-recording and screenshot buttons. show must run before any touch or move, since it fills
 * in the screen size, window manager and layout params those paths use; hide detaches the bubble.
 * Clicks and the released position go to one BubbleListener, with the position given as fractions
 * of the screen. While the recording button is shown, a looping progress ring follows a static
 * tick count.
 */
package com.syvinor.shake.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syvinor.shake.R;

public class ReportBubbleView {
    private final View bubbleView;
    private final View reportButtonContainer;
    private final View recordingButtonContainer;
    private final View screenshotButtonContainer;
    private final View container;
    /**
     * Measured in pixels. It holds 25 until show replaces it with 25 dp converted to pixels.
     */
    private int bubbleMargin = 25;
    /**
     * Null until the first show. After that, createLayoutParams copies its x and y, so the bubble
     * keeps its place across hide and show.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private BubbleListener listener;
    /**
     * The screen size is read on each show. The bubble size two fields below stays zero until the
     * first layout pass after show.
     */
    private int screenWidth;
    private int screenHeight;
    private int bubbleHeight;
    private int bubbleWidth;
    /**
     * Distance between the window origin and the finger at ACTION_DOWN. It is reused on every move
     * so the bubble does not jump under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private boolean expanded;
    private ValueAnimator progressAnimator;
    /**
     * Static and public, so all instances share one value. It runs from 0 to 1500, and each tick
     * stands for 10 ms of the 15 s ring.
     */
    public static int progressTicks = 0;
    private ProgressBar recordingProgress;
    private ImageView recordingIcon;
    private boolean attached;

    public ReportBubbleView(Context context, boolean showReportButton, boolean showScreenRecordingButton, boolean showScreenshotButton) {
        // Inflates against the SDK theme, so the layout's style attributes resolve from it rather
        // than from the host activity's theme.
        final ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.shake_sdk_AppTheme);
        bubbleView = LayoutInflater.from(wrapper).inflate(R.layout.shake_sdk_view_report_button, null);
        container = bubbleView.findViewById(R.id.container);
        reportButtonContainer = bubbleView.findViewById(R.id.report_button_container);
        recordingButtonContainer = bubbleView.findViewById(R.id.recording_button_container);
        recordingIcon = bubbleView.findViewById(R.id.image_recording_button);
        screenshotButtonContainer = bubbleView.findViewById(R.id.screenshot_button_container);
        recordingProgress = bubbleView.findViewById(R.id.screen_recording_progressbar);
        setButtonsVisibility(showReportButton, showScreenRecordingButton, showScreenshotButton);
        this.attached = false;
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // An application window that never takes focus, so key input keeps going to the activity
        // beneath. TRANSLUCENT gives the window an alpha channel.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With START and BOTTOM gravity, x counts from the leading edge and y counts up from the
        // bottom edge.
        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;


        // The first time, the bubble starts one margin in from the corner; after that it keeps its
        // last position.
        if (this.layoutParams == null) {
            layoutParams.x = bubbleMargin;
            layoutParams.y = bubbleMargin;
        } else {
            layoutParams.x = this.layoutParams.x;
            layoutParams.y = this.layoutParams.y;
        }

        return layoutParams;
    }

    /**
     * A requested coordinate past the right or bottom screen edge is clamped to that edge.
     */
    private void moveTo(int x, int y) {
        // Example: on a screen 1080 wide with a bubble 150 wide, x 1200 becomes 930, while x 1000
        // or a negative x is used as given.
        if (x > screenWidth) {
            layoutParams.x = screenWidth - bubbleWidth;
        } else {
            layoutParams.x = x;
        }
        if (y > screenHeight) {
            layoutParams.y = screenHeight - bubbleHeight;
        } else {
            layoutParams.y = y;
        }
        windowManager.updateViewLayout(bubbleView, layoutParams);
    }

    /**
     * Shared by the bubble and all three button containers, so a drag can start on any of them.
     * The length of the press decides between a tap and a drag.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        private long touchDownTime = -1;

        private boolean isLongPress() {
            return touchDownTime != -1 && ((System.currentTimeMillis() - touchDownTime) > 200);
        }

        private boolean isTap() {
            return touchDownTime != -1 && ((System.currentTimeMillis() - touchDownTime) < 200);
        }

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setPressed(true);
                    touchDownTime = System.currentTimeMillis();
                    touchOffsetX = layoutParams.x - event.getRawX();
                    // Raw y is negated because screen y grows downward while the bottom-anchored
                    // window y grows upward. Example: bubble y 100 and finger at raw y 900 give an
                    // offset of 1000.
                    touchOffsetY = layoutParams.y - (event.getRawY() * -1);
                    return true;
                case MotionEvent.ACTION_UP:
                    // A press under 200 ms returns false, which leaves the release to the view's
                    // own handling so its click listener can run; no position is reported.
                    if (isTap()) {
                        return false;
                    }

                    if (listener != null) {
                        // The position becomes a 0 to 1 fraction of the screen, clamped at both
                        // ends; for example, x 540 on a 1080 px screen gives 0.5.
                        float x = (float) layoutParams.x / screenWidth;
                        float y = (float) layoutParams.y / screenHeight;
                        x = x > 1 ? 1 : x;
                        x = x < 0 ? 0 : x;
                        y = y > 1 ? 1 : y;
                        y = y < 0 ? 0 : y;
                        listener.onPositionChanged(x, y);
                    }
                    setExpanded(false);
                    view.setPressed(false);
                    touchDownTime = -1;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Moves start only after the finger has been held for over 200 ms, so a quick
                    // tap leaves the bubble where it is.
                    if (isLongPress()) {
                        // Continuing the example: when the finger reaches raw y 800, y = 1000 -
                        // 800 = 200, so the bubble rises 100 px.
                        int x = (int) (event.getRawX() + touchOffsetX);
                        int y = (int) (touchOffsetY + (event.getRawY() * -1));

                        moveTo(x, y);
                        setExpanded(true);
                    }
                    return true;
            }
            return false;
        }
    };

    private void setExpanded(boolean expand) {
        // The expanded field makes repeated calls with the same state do nothing.
        if (expanded == expand) {
            return;
        }
        // Expanding grows the bubble to 1.03 times its current size, so 150 px becomes 154 px.
        // Collapsing returns it to WRAP_CONTENT.
        layoutParams.width = expand ? (int) (bubbleView.getWidth() * 1.03) : WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = expand ? (int) (bubbleView.getHeight() * 1.03) : WindowManager.LayoutParams.WRAP_CONTENT;
        // The shadow rises from 4 dp to 7 dp while the bubble is expanded.
        bubbleView.setElevation(ViewInspector.dpToPx(bubbleView.getContext(), expand ? 7 : 4));
        windowManager.updateViewLayout(bubbleView, layoutParams);
        expanded = expand;
    }

    private void startProgressAnimation(){
        // With 1500 steps over a 15000 ms cycle, one step is 10 ms, which is why the start
        // listener seeks to progressTicks * 10.
        recordingProgress.setMax(1500);

        progressAnimator = ValueAnimator.ofInt(0, recordingProgress.getMax());
        progressAnimator.setDuration(15000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resumes from the shared tick count: 300 ticks seeks 3000 ms into the cycle, so a
                // new ring continues where the previous one stopped.
                progressAnimator.setCurrentPlayTime(progressTicks*10);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The bar shows the tick stored on the previous update. The new animated value is
                // then stored for the next update and for later seeks.
                recordingProgress.setProgress(progressTicks);
                progressTicks = (Integer) animation.getAnimatedValue();
            }
        });

        progressAnimator.start();

    }

    private int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    private int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    private DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window service the metrics stay at zero, so the screen width and height come
        // back as 0.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }

    public void setButtonsVisibility(boolean showReportButton, boolean showRecordingButton, boolean showScreenshotButton) {
        // The plain report button shows only when neither the recording button nor the screenshot
        // button is shown.
        reportButtonContainer.setVisibility(showReportButton && !showRecordingButton & !showScreenshotButton ? View.VISIBLE : View.GONE);
        reportButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReportClick();
                }
            }
        });
        bubbleView.setOnTouchListener(touchListener);
        reportButtonContainer.setOnTouchListener(touchListener);

        recordingButtonContainer.setVisibility(showRecordingButton ? View.VISIBLE : View.GONE);
        if (showRecordingButton) {
            recordingIcon.setImageResource(R.drawable.shake_sdk_ic_recording_stop_icon);
            container.setBackgroundResource(R.drawable.shake_sdk_button_report_red_background);
            recordingProgress.setVisibility(View.VISIBLE);
            recordingProgress.setRotation(-90);
            // Showing the recording button switches the bubble to its stop icon and red background
            // and starts the progress ring.
            startProgressAnimation();
        } else {
            recordingProgress.setVisibility(View.GONE);
        }
        recordingButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Resets the shared tick count so the next ring starts from zero. Nothing
                    // happens if no listener is set.
                    progressTicks = 0;
                    recordingProgress.setProgress(progressTicks);
                    listener.onRecordingClick();
                }
            }
        });
        recordingButtonContainer.setOnTouchListener(touchListener);

        screenshotButtonContainer.setVisibility(showScreenshotButton ? View.VISIBLE : View.GONE);
        screenshotButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The screenshot button also reports through onReportClick; BubbleListener has
                    // no separate screenshot callback.
                    listener.onReportClick();
                }
            }
        });
        screenshotButtonContainer.setOnTouchListener(touchListener);
    }

    public void show(Activity activity) {
        screenWidth = getScreenWidth(activity);
        screenHeight = getScreenHeight(activity);
        // The margin must be set before createLayoutParams, which uses it for a first placement.
        bubbleMargin = (int)ViewInspector.dpToPx(activity, 25f);
        layoutParams = createLayoutParams();
        windowManager = activity.getWindowManager();
        bubbleView.setVisibility(View.VISIBLE);
        windowManager.addView(bubbleView, layoutParams);

        View reportButtonImage = bubbleView.findViewById(R.id.image_report_button);
        if (reportButtonImage != null) reportButtonImage.setBackground(null);
        View recordingButtonImage = bubbleView.findViewById(R.id.image_recording_button);
        if (recordingButtonImage != null) recordingButtonImage.setBackground(null);

        // A value of -1 means no saved position. The bubble moves only when both values are
        // stored, for example to 0.5 × 1080 = 540.
        float xPercent = PreferenceStore.getFloat(activity, "bubble_x_percent");
        float yPercent = PreferenceStore.getFloat(activity, "bubble_y_percent");
        if (xPercent != -1 && yPercent != -1) {
            moveTo(
                    (int) (xPercent * screenWidth),
                    (int) (yPercent * screenHeight)
            );
        }

        bubbleView.setElevation(ViewInspector.dpToPx(bubbleView.getContext(), 4));
        // Runs after the first layout pass to record the measured bubble size that moveTo uses for
        // clamping.
        bubbleView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        bubbleHeight = bubbleView.getHeight();
                        bubbleWidth = bubbleView.getWidth();
                        if (xPercent == -1 && yPercent == -1) {
                            // Clearing the field first makes createLayoutParams fall back to the
                            // margin corner instead of copying the current position.
                            layoutParams = null;
                            layoutParams = createLayoutParams();
                            windowManager.updateViewLayout(bubbleView, layoutParams);
                        }
                        // Removed right away, so later layout passes leave the stored size and
                        // position alone.
                        bubbleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
        attached = true;
    }

    public void hide(Activity activity) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            // The update listeners are removed first, so ending the animation cannot write a final
            // value into progressTicks or the bar.
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.end();
        }

        windowManager = activity.getWindowManager();
        try {
            // Removes the view synchronously. If the view is not attached to this window manager,
            // the IllegalArgumentException is logged and attached keeps its value.
            windowManager.removeViewImmediate(bubbleView);
            attached = false;
        } catch (IllegalArgumentException e) {
            Logger.debug("Cannot detach report bubble", e);
        }
    }

    public void setListener(BubbleListener listener) {
        this.listener = listener;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Callbacks to the owner. Position values arrive as fractions of the screen width and height
     * between 0 and 1.
     */
    public interface BubbleListener {
        void onReportClick();

        void onRecordingClick();

        void onPositionChanged(float xPercent, float yPercent);
    }
}
