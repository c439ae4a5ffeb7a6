package com.syvinor.shake.internal;

import android.app.Activity;

/**
 * Runs the one-time screenshot or recording the user chose on the new ticket screen: while it is
 * on, a floating button on the app's activity takes the screenshot, or stops the recording, and
 * takes the user back to the ticket.
 */
public class SessionController implements ReportBubbleView.BubbleListener {

    private final FeatureFlagProvider featureFlagProvider;

    private final ActivityHolder activityHolder;

    private final ScreenProvider screenProvider;

    private final ShakeController shakeController;

    private final ScreenRecordingManager screenRecordingManager;

    private ReportBubbleView bubble;

    private Activity bubbleActivity;

    /**
     * Set once consent is asked during a recording session; cleared as soon as one-time recording
     * is off.
     */
    private boolean recordingRequested;

    public SessionController(FeatureFlagProvider featureFlagProvider, ActivityHolder activityHolder,
                             ScreenProvider screenProvider, ShakeController shakeController,
                             ScreenRecordingManager screenRecordingManager) {
        this.featureFlagProvider = featureFlagProvider;
        this.activityHolder = activityHolder;
        this.screenProvider = screenProvider;
        this.shakeController = shakeController;
        this.screenRecordingManager = screenRecordingManager;
    }

    /**
     * Nothing runs until the user starts a one-time screenshot or recording.
     */
    public void start() {
    }

    /**
     * No configuration option changes a running session.
     */
    public void pause() {
    }

    public void resume() {
        boolean screenshot = featureFlagProvider.isOneTimeScreenshotActive();
        boolean recording = featureFlagProvider.isOneTimeRecordingActive();
        if (!recording) {
            // Reset here so a later recording session asks for consent again.
            recordingRequested = false;
        }

        Activity activity = activityHolder.getActivity();
        // A bubble already shown is kept, so resuming in the same session does not stack another.
        if (activity == null || (!screenshot && !recording) || bubble != null) {
            return;
        }

        // Consent is asked once per recording session, so a refused request is not repeated each
        // time the app's activity comes back.
        if (recording && !recordingRequested) {
            recordingRequested = true;
            screenRecordingManager.requestInAppRecording();
        }

        bubble = new ReportBubbleView(activity, false, recording, screenshot);
        bubble.setListener(this);
        bubble.show(activity);
        bubbleActivity = activity;
    }

    public void stop() {
        if (bubble != null) {
            // Hidden on the activity it was added to.
            bubble.hide(bubbleActivity);
            bubble = null;
            bubbleActivity = null;
        }
    }

    /**
     * The screenshot button: the screen is captured without the button and added to the ticket.
     */
    @Override
    public void onReportClick() {
        shakeController.openNew(true, false, true);
    }

    /**
     * The stop button: the recording ends and its video is added to the ticket.
     */
    @Override
    public void onRecordingClick() {
        shakeController.openNew(false, true, true);
    }

    @Override
    public void onPositionChanged(float xPercent, float yPercent) {
        if (bubbleActivity != null) {
            PreferenceStore.putFloat(bubbleActivity, "bubble_x_percent", xPercent);
            PreferenceStore.putFloat(bubbleActivity, "bubble_y_percent", yPercent);
        }
    }
}
