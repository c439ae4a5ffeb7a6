/*
 * Runs the screenshot editor. onCreate reads the branding and attachment id from the arguments,
 * starts rotation monitoring and attaches a BugMarkPresenter. onViewCreated then wires the views,
 * selects the draw tool and asks the presenter to load the screenshot. The presenter answers
 * through the InspectActions callbacks. Next renders the container to a bitmap, crops it to the
 * image bounds and hands the bitmap, drawings and blurs back to the presenter before telling the
 * host the editor is done. The tool bar and the palette take turns on screen through two short
 * fade animators.
 */
package com.syvinor.shake.presentation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;

import com.syvinor.shake.R;
import com.syvinor.shake.internal.BugMarkListener;
import com.syvinor.shake.internal.BugMarkPresenter;
import com.syvinor.shake.internal.KeyboardListener;
import com.syvinor.shake.internal.data.LocalBranding;
import com.syvinor.shake.internal.utils.KeyboardUtils;
import com.syvinor.shake.internal.utils.Logger;
import com.syvinor.shake.internal.view.BlurImageView;
import com.syvinor.shake.internal.view.CanvasElement;
import com.syvinor.shake.internal.view.ColorUtils;
import com.syvinor.shake.internal.view.InkView;
import com.syvinor.shake.internal.view.PaletteView;
import com.syvinor.shake.internal.view.ShakeTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The fragment containing the Editor screen which lets user add drawings and blur areas on the captured screenshot.
 */
public class BugMarkFragment extends BaseFragment implements KeyboardListener, InspectActions {

    /**
     * Created in onCreate, before any view exists, and destroyed in onDestroy. The calls that need
     * views, initialize and loadScreenshot, come later in onViewCreated.
     */
    private BugMarkPresenter presenter;

    /**
     * Only the draw and blur buttons take part in selection styling; the clear button keeps its
     * gray style.
     */
    private List<ShakeTextView> toolButtons;
    private ViewGroup mainLayout;
    private ImageView closeButton;
    private BlurImageView screenshotImage;
    private View screenshotContainer;
    private ShakeTextView nextButton;

    /**
     * Package-private so that RotationRunnable can redraw it after the display rotates.
     */
    InkView inkView;

    private ShakeTextView clearButton;
    private ShakeTextView drawButton;
    private ShakeTextView blurButton;

    private ShakeTextView paletteButton;

    private View buttonsBar;

    private PaletteView paletteView;

    /**
     * Both come from the fragment arguments and stay null when no arguments are set. A null
     * branding leaves the layout background unchanged.
     */
    private String attachmentId;
    private LocalBranding localBranding;

    /**
     * Listens to activity events and callbacks.
     */
    private BugMarkListener listener;

    /**
     * Set from the attachment id passed to showScreenshot and sent with the cropped bitmap to
     * saveScreenshot. It stays null until a screenshot has been shown.
     */
    private String subject;

    private Animator showAnimator;
    private Animator hideAnimator;

    private ProgressDialog progressDialog;
    private OrientationEventListener orientationListener;

    // Current orientation of the application
    int rotation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shake_sdk_bug_mark_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a BugMarkListener host, the close and next buttons still do their own work, but
        // nobody is told that the editor finished.
        if (getActivity() instanceof BugMarkListener) {
            listener = (BugMarkListener) getActivity();
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            localBranding = bundle.getParcelable("KEY_LOCAL_BRANDING");
            attachmentId = bundle.getString("KEY_ATTACHMENT_ID", null);
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.shake_sdk_progress_loading));

        // Monitor rotation angle of the device
        orientationListener = new RotationListener(this, getActivity());
        // On devices without a usable orientation sensor the listener is never enabled, so no
        // rotation-triggered redraws happen there.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        // Initialise presenter
        HostActivity bugActivity = (HostActivity) getActivity();
        // The host must be a HostActivity, or the cast above throws ClassCastException.
        presenter = new BugMarkPresenter(getActivity(), bugActivity);
        presenter.attach(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disabling unregisters the sensor, so orientation callbacks stop reaching this fragment
        // once it is destroyed.
        orientationListener.disable();
        presenter.destroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Find UI components
        mainLayout = view.findViewById(R.id.main_layout);
        closeButton = view.findViewById(R.id.close_button);
        screenshotContainer = view.findViewById(R.id.screenshot_container);
        nextButton = view.findViewById(R.id.next_button);
        screenshotImage = view.findViewById(R.id.screenshotImage);
        inkView = view.findViewById(R.id.ink_view);

        clearButton = view.findViewById(R.id.clear);
        drawButton = view.findViewById(R.id.draw);
        blurButton = view.findViewById(R.id.blur);
        paletteButton = view.findViewById(R.id.palette);

        buttonsBar = view.findViewById(R.id.buttons_bar);

        int[] paletteColors = getActivity().getResources().getIntArray(R.array.shake_sdk_palette);
        paletteView = view.findViewById(R.id.paletteView);
        paletteView.setPaletteListener(new PaletteView.PaletteListener() {
            @Override
            public void onPaletteVisibilityChanged(boolean visible) {
                // When the palette reports that it is hidden, the tool bar comes back with the
                // fade-in.
                if (!visible) {
                    showButtonsBar();
                }
            }

            @Override
            public void onColorSelected(int colorIndex, int colorValue) {
                // The color is set before the click, so selectTool, which runs in the draw
                // button's listener, tints the draw button with the new color. The chosen index is
                // then stored through the presenter.
                inkView.setColor(colorValue);
                drawButton.performClick();

                presenter.selectPaletteIndex(colorIndex);
            }
        });
        paletteView.setPaletteColors(paletteColors);

        // The pen width stays between these two values.
        inkView.setMinStrokeWidth(1.5f);
        inkView.setMaxStrokeWidth(6.0f);
        inkView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the drawing surface closes an open palette.
                if (paletteView.getVisibility() == View.VISIBLE) {
                    paletteView.hidePalette();
                }
                // Returning false leaves the event unconsumed, so the ink view still receives it
                // through its own touch handling.
                return false;
            }
        });

        toolButtons = Arrays.asList(
                drawButton,
                blurButton
        );

        // Manually setup text color and drawables
        styleToolButton(clearButton, R.color.shake_sdk_cool_gray, R.color.shake_sdk_inactive_grey);

        // Draw starts styled as the active tool, tinted with the ink view's current color.
        selectTool(drawButton);
        // Manually set click listeners
        setupClickListeners();

        presenter.initialize();

        // The animators are built after the views are found because both of them target
        // buttonsBar.
        showAnimator = createShowAnimator();
        hideAnimator = createHideAnimator();

        applyBranding(localBranding);
        inkView.redraw();

        // Load the screenshot for the attachment
        presenter.loadScreenshot(attachmentId);
    }

    /**
     * Sets up the click listeners for the main buttons
     */
    private void setupClickListeners() {
        /* Close button click listener */
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close ends the editor without handing anything to the presenter.
                if (listener != null) {
                    listener.onBugMarkFinished();
                }
            }
        });

        /* Next button click listener */
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create a bitmap from the view
                Bitmap bitmap = Bitmap.createBitmap(
                        screenshotContainer.getWidth(), screenshotContainer.getHeight(), Bitmap.Config.ARGB_8888);
                // Drawing the container renders all of its child views into the bitmap. The
                // container must already be laid out with a nonzero size, because createBitmap
                // rejects zero dimensions.
                Canvas canvas = new Canvas(bitmap);
                screenshotContainer.draw(canvas);

                // Calculate the coordinates and dimensions of the portion to crop
                int x = (int) ((screenshotContainer.getWidth() - screenshotImage.getWidth()) * 0.5f);
                // The crop assumes the image is centered in the container. For a 1080x1920
                // container and a 900x1600 image, x = (1080-900)*0.5 = 90 and y = (1920-1600)*0.5
                // = 160, which gives a 900x1600 region.
                int y = (int) ((screenshotContainer.getHeight() - screenshotImage.getHeight()) * 0.5f);
                int width = screenshotImage.getWidth();
                int height = screenshotImage.getHeight();

                // Crop the bitmap using the calculated coordinates and dimensions
                Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);

                // Pass the cropped bitmap to the presenter
                presenter.saveScreenshot(croppedBitmap, subject);

                // Pass the drawings and blurs to the presenter
                presenter.saveCanvasElements(inkView.getDrawings(), screenshotImage.getBlurs());

                // The presenter receives the bitmap, the drawings and the blurs before the host is
                // told to finish.
                if (listener != null) {
                    listener.onBugMarkFinished();
                }
            }
        });

        /* Draw button click listener */
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("'Draw' pressed");
                // Draw and blur turn the ink view's drawing flag on and off; each also restyles
                // the tool buttons.
                inkView.setDrawingEnabled(true);

                selectTool(drawButton);
            }
        });

        /* Blur button click listener */
        blurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("'Blur' pressed");
                inkView.setDrawingEnabled(false);

                selectTool(blurButton);
            }
        });

        /* Clear button click listener */
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("'Clear' pressed");
                // Clearing affects both layers at once: the ink strokes and the blur areas.
                clearDrawings();
            }
        });

        /* Palette button click listener */
        paletteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("'Palette' pressed");
                // The button stays disabled until the hide animation ends and the palette is
                // shown, so repeated taps cannot start the sequence twice.
                paletteButton.setEnabled(false);
                startHideAnimation();
            }
        });
    }

    /**
     * Shows the buttons bar (where all the tools are placed).
     */
    private void showButtonsBar() {
        // Visibility is set before the fade-in starts because the hide animation left the bar
        // GONE.
        buttonsBar.setVisibility(View.VISIBLE);
        startShowAnimation();
    }

    /**
     * Clears all the drawings and the blurs on the image.
     */
    private void clearDrawings() {
        inkView.clear();
        screenshotImage.clearBlurs();
    }

    /**
     * Executes the tool selection visual state.
     *
     * @param selectedButton - button which has to be styled as selected
     */
    private void selectTool(ShakeTextView selectedButton) {
        // The selected tool gets the ink color for both its text and its icon, and every other
        // tool returns to the gray pair. For example, after a red is picked from the palette, the
        // draw button turns red and the blur button turns gray.
        for (ShakeTextView button : toolButtons) {
            if (button == selectedButton) {
                int color = inkView.getColor();
                applyToolColors(button, color, color);
            } else {
                styleToolButton(button, R.color.shake_sdk_cool_gray, R.color.shake_sdk_inactive_grey);
            }
        }
    }

    /**
     * Styles the button which is not selected (text color, drawable color)
     *
     * @param button      - button to style
     * @param textColor   - text color which button should have
     * @param filterColor - drawable color which button should have
     */
    private void styleToolButton(ShakeTextView button, @ColorRes int textColor, @ColorRes int filterColor) {
        // Resource ids are turned into color ints here, because applyToolColors needs actual
        // colors.
        int textColorInt = ColorUtils.getColor(getActivity(), textColor);
        int filterColorInt = ColorUtils.getColor(getActivity(), filterColor);
        applyToolColors(button, textColorInt, filterColorInt);
    }

    /**
     * Applies selected text and drawable colors to a button.
     */
    private void applyToolColors(ShakeTextView button, int textColor, int filterColor) {
        //Set text color
        button.setTextColor(textColor);

        /* Set color of the drawable */
        // left, top, right, bottom
        Drawable[] drawables = button.getCompoundDrawables();
        // Empty drawable slots are null and are skipped. SRC_IN keeps each icon's shape but
        // replaces its color with filterColor.
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setColorFilter(
                        new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    // Setup button bar show animation
    private Animator createShowAnimator() {
        Animator animator = AnimatorInflater.loadAnimator(getActivity(), R.animator.shake_sdk_fade_in);
        // The 100 ms duration overrides whatever the animator resource sets.
        animator.setDuration(100);
        animator.setTarget(buttonsBar);
        return animator;
    }

    // Setup hide buttons bar animation
    private Animator createHideAnimator() {
        Animator animator = AnimatorInflater.loadAnimator(getActivity(), R.animator.shake_sdk_fade_out);
        animator.setDuration(100);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The bar is made visible at the start so that the fade-out is seen.
                buttonsBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // At the end the bar is removed from layout, the palette takes its place and the
                // palette button works again.
                buttonsBar.setVisibility(View.GONE);
                paletteView.showPalette();
                paletteButton.setEnabled(true);
            }
        });
        animator.setTarget(buttonsBar);
        return animator;
    }

    // Start buttons bar show animation
    private void startShowAnimation() {
        // A tap during a running animation is ignored rather than restarting it.
        if (!showAnimator.isRunning()) {
            showAnimator.start();
        }
    }

    // Start buttons bar hide animation
    private void startHideAnimation() {
        if (!hideAnimator.isRunning()) {
            hideAnimator.start();
        }
    }

    @Override
    public void onKeyboardShown() {
        // Keep the window size unchanged for the soft keyboard
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_NOTHING);

        KeyboardUtils.updateWindow(getActivity());

        // Redraw the ink view after a short delay
        screenshotContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 100 ms delay lets the window settle after the input mode change before the
                // ink view repaints.
                inkView.redraw();
            }
        }, 100);
    }

    @Override
    public void onKeyboardHidden() {
        // Resize the window for the soft keyboard
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_RESIZE);

        // ADJUST_RESIZE is restored once the keyboard is gone, so the window resizes for it again.
        KeyboardUtils.updateWindow(getActivity());
    }

    // InspectActions callbacks
    @Override
    public void showScreenshot(String attachmentId, final Bitmap bitmap, final ArrayList<CanvasElement> canvasElements) {
        // The attachment id becomes the subject that is later passed with the cropped bitmap on
        // Next.
        this.subject = attachmentId;
        screenshotImage.setImage(bitmap, canvasElements);
        // Clearing the loading flag after setImage marks the image as ready.
        screenshotImage.setIsLoadingImage(false);
    }

    @Override
    public void showDrawings(ArrayList<CanvasElement> drawings) {
        // A null list is ignored and leaves the current drawings in place.
        if (drawings != null) {
            // Drawings are set on the UI thread, which owns the ink view.
            inkView.post(new Runnable() {
                @Override
                public void run() {
                    inkView.setDrawings(drawings);
                }
            });
        }
    }

    @Override
    public void setSelectedPaletteIndex(int index) {
        paletteView.setSelectedIndex(index);
    }

    @Override
    public void applyBranding(@Nullable LocalBranding localBranding) {
        if (localBranding == null) {
            return;
        }

        // Color.parseColor throws IllegalArgumentException if the background string is not a
        // format it accepts, such as #RRGGBB.
        mainLayout.setBackgroundColor(Color.parseColor(localBranding.getBackgroundColor()));
    }
}
