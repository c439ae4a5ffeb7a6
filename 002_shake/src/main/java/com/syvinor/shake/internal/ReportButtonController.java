package com.syvinor.shake.internal;

import android.app.Activity;

import com.syvinor.shake.ShakeScreen;

/**
 * Shows the floating report button on the app's activity while it is on and no SDK screen is
 * open, and opens the default Shake screen when it is tapped.
 */
public class ReportButtonController implements ReportBubbleView.BubbleListener {

    private final FeatureFlagProvider featureFlagProvider;

    private final BubbleFactory bubbleFactory;

    private final ScreenProvider screenProvider;

    private final ShakeController shakeController;

    private ReportBubbleView bubble;

    private Activity bubbleActivity;

    /**
     * True between resume and stop; pause refreshes the button only while it is set.
     */
    private boolean running;

    public ReportButtonController(FeatureFlagProvider featureFlagProvider, BubbleFactory bubbleFactory,
                                  ScreenProvider screenProvider, ShakeController shakeController) {
        this.featureFlagProvider = featureFlagProvider;
        this.bubbleFactory = bubbleFactory;
        this.screenProvider = screenProvider;
        this.shakeController = shakeController;
    }

    /**
     * Nothing shows before an activity is resumed.
     */
    public void start() {
    }

    public void resume() {
        running = true;
        update();
    }

    /**
     * Applies a configuration change to a running button: it appears or goes as the flag now says.
     */
    public void pause() {
        if (running) {
            update();
        }
    }

    public void stop() {
        running = false;
        hideBubble();
    }

    /**
     * The button is hidden unless there is an activity, the flag is on and no SDK screen is open.
     * It is rebuilt only when the activity has changed.
     */
    private void update() {
        Activity activity = bubbleFactory.getActivity();
        if (activity == null || !featureFlagProvider.isShowFloatingButton() || screenProvider.isSessionActive()) {
            hideBubble();
            return;
        }
        // A live bubble on the same activity is kept, so a second copy is never shown.
        if (bubble != null && bubbleActivity == activity) {
            return;
        }
        // A bubble still on an earlier activity is removed before a new one is added here.
        hideBubble();
        bubble = bubbleFactory.create();
        bubble.setListener(this);
        bubble.show(activity);
        bubbleActivity = activity;
    }

    private void hideBubble() {
        if (bubble != null) {
            // Hidden on the activity it was shown on, which can differ from the current one.
            bubble.hide(bubbleActivity);
            bubble = null;
            bubbleActivity = null;
        }
    }

    @Override
    public void onReportClick() {
        // Anything other than HOME or CHAT, including null, opens the new-report screen.
        if (featureFlagProvider.getDefaultScreen() == ShakeScreen.HOME) {
            shakeController.openHome();
        } else if (featureFlagProvider.getDefaultScreen() == ShakeScreen.CHAT) {
            shakeController.openChat();
        } else {
            shakeController.openNew(featureFlagProvider.isScreenshotOptionEnabled(), true, true);
        }
    }

    /**
     * The report button has no recording action.
     */
    @Override
    public void onRecordingClick() {
    }

    @Override
    public void onPositionChanged(float xPercent, float yPercent) {
        if (bubbleActivity != null) {
            // Saved against the bubble's activity; a move reported after the bubble is hidden is
            // ignored.
            PreferenceStore.putFloat(bubbleActivity, "bubble_x_percent", xPercent);
            PreferenceStore.putFloat(bubbleActivity, "bubble_y_percent", yPercent);
        }
    }
}
