/*
 * Answers each feature query by reading the static SdkState and its global report configuration,
 * and holds no state of its own, so results follow changes there at once. The four invocation
 * triggers (shake, screenshot, floating button and right-edge pan) report true only while user
 * feedback is enabled. Black box, activity history, redaction, auto video recording, screenshot
 * inclusion and the default screen come straight from the configuration, whatever the feedback
 * switch says.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.ShakeScreen;

public class FeatureFlagsImpl implements FeatureFlagProvider {

    @Override
    public boolean isSdkInitialized() {
        return SdkState.isInitialized();
    }

    @Override
    public boolean isUserFeedbackEnabled() {
        return SdkState.isUserFeedbackEnabled();
    }

    @Override
    public boolean isCrashReportingEnabled() {
        return SdkState.isCrashReportingEnabled();
    }

    @Override
    public boolean isCrashDescriptionRequested() {
        // True only when the crash description request and user feedback are both on.
        return SdkState.isCrashDescriptionRequested() && isUserFeedbackEnabled();
    }

    @Override
    public boolean isChatArchived() {
        return SdkState.isChatArchived();
    }

    @Override
    public boolean isShakeToReportAllowed() {
        // Refused while the report UI is already open, even with feedback enabled.
        return SdkState.isUserFeedbackEnabled() && !SdkState.isUserInterfaceOpened();
    }

    @Override
    public boolean isAnyReportFlowActive() {
        // True if the report UI is open or a one-time screenshot or recording is in progress.
        return SdkState.isUserInterfaceOpened() || SdkState.isOneTimeScreenshot() || SdkState.isOneTimeRecording();
    }

    @Override
    public boolean isInvokeOnShake() {
        // The configuration setting alone is not enough: turning off user feedback turns off this
        // trigger as well.
        return SdkState.isUserFeedbackEnabled() && SdkState.getGlobalReportConfiguration().isInvokeShakeOnShakeDeviceEvent();
    }

    @Override
    public boolean isInvokeOnScreenshot() {
        return SdkState.isUserFeedbackEnabled() && SdkState.getGlobalReportConfiguration().isInvokeShakeOnScreenshot();
    }

    @Override
    public boolean isShowFloatingButton() {
        return SdkState.isUserFeedbackEnabled() && SdkState.getGlobalReportConfiguration().isShowFloatingReportButton();
    }

    @Override
    public boolean isInvokeOnRightEdgePan() {
        return SdkState.isUserFeedbackEnabled() && SdkState.getGlobalReportConfiguration().isInvokeShakeOnRightEdgePan();
    }

    @Override
    public boolean isBlackBoxEnabled() {
        return SdkState.getGlobalReportConfiguration().isEnableBlackBox();
    }

    @Override
    public boolean isActivityHistoryEnabled() {
        return SdkState.getGlobalReportConfiguration().isEnableActivityHistory();
    }

    @Override
    public boolean isSensitiveDataRedactionEnabled() {
        return SdkState.getGlobalReportConfiguration().isSensitiveDataRedactionEnabled();
    }

    @Override
    public boolean isAutoVideoRecording() {
        return SdkState.getGlobalReportConfiguration().isAutoVideoRecording();
    }

    @Override
    public boolean isScreenshotOptionEnabled() {
        return SdkState.getGlobalReportConfiguration().isScreenshotIncluded();
    }

    @Override
    public ShakeScreen getDefaultScreen() {
        return SdkState.getGlobalReportConfiguration().getDefaultScreen();
    }

    @Override
    public boolean isOneTimeRecordingActive() {
        return SdkState.isOneTimeRecording();
    }

    @Override
    public boolean isOneTimeScreenshotActive() {
        return SdkState.isOneTimeScreenshot();
    }

}
