/*
 * Read-only queries for SDK feature switches, invocation triggers, one-time capture modes and the
 * default ShakeScreen. Everything is exposed as getters only, so callers can check state without
 * being able to change it.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.ShakeScreen;

public interface FeatureFlags {

    boolean isSdkInitialized();

    boolean isUserFeedbackEnabled();

    boolean isCrashReportingEnabled();

    boolean isCrashDescriptionRequested();

    boolean isChatArchived();

    boolean isShakeToReportAllowed();

    /**
     * Meant to cover every report flow, not just the report UI being open.
     */
    boolean isAnyReportFlowActive();

    boolean isInvokeOnShake();

    boolean isInvokeOnScreenshot();

    boolean isShowFloatingButton();

    boolean isInvokeOnRightEdgePan();

    boolean isBlackBoxEnabled();

    boolean isActivityHistoryEnabled();

    boolean isSensitiveDataRedactionEnabled();

    boolean isOneTimeRecordingActive();

    boolean isOneTimeScreenshotActive();

    boolean isAutoVideoRecording();

    boolean isScreenshotOptionEnabled();

    ShakeScreen getDefaultScreen();

}
