/*
 * Holds process-wide SDK state in static fields: identifiers and the Application set at start,
 * session flags for the report UI and one-time capture modes, and feature switches. The
 * chat-archived, invalid-API-key and session-registered flags are not fields. They delegate to
 * storage reached through ComponentRegistry's service locator, and read false or drop writes while
 * no locator exists. The single global report configuration answers its own change callbacks by
 * pushing updates to the lifecycle manager, usage monitor, console logger and screen recording
 * manager from the registry. Any of these that is not present is skipped.
 */
package com.syvinor.shake.internal;

import android.app.Application;

import com.syvinor.shake.ShakeGlobalReportConfiguration;
import com.syvinor.shake.ShakeInfo;
import com.syvinor.shake.chat.UnreadChatMessagesListener;

/**
 * Process-wide static holder of SDK state.
 */
public abstract class SdkState {

    /**
     * Null until setShakeInfo is called.
     */
    private static ShakeInfo shakeInfo;

    /* API key */
    private static String apiKey;

    /* Bundle ID */
    private static String bundleId;

    /* Application context */
    private static Application application;

    /* SDK initialized */
    private static boolean initialized = false;

    /* Shake report UI opened */
    private static boolean userInterfaceOpened = false;

    /* Currently opened chat screen */
    private static String currentChatScreen;

    /* One time recording active */
    private static boolean oneTimeRecording = false;

    /* One time screenshot active */
    private static boolean oneTimeScreenshot = false;

    /* Welcome/Intro message should be shown */
    private static boolean showIntroMessage = false;

    /* User feedback enabled */
    private static boolean userFeedbackEnabled = true;

    /* Crash reporting feature enabled */
    private static boolean crashReportingEnabled = false;

    /* Ask for crash description feature enabled */
    private static boolean crashDescriptionRequested = false;

    /* Listener notified of the unread chat messages count */
    private static UnreadChatMessagesListener unreadChatMessagesListener;

    /* Handler for reacting to global report configuration changes */
    private static final ShakeGlobalReportConfiguration globalReportConfiguration = new ShakeGlobalReportConfiguration() {

        @Override
        public void onGlobalConfigurationChanged() {
            // Each component is null-checked because the registry can return null. Without a
            // component, that part of the update is skipped.
            var shakeLifecycleManager = ComponentRegistry.getShakeLifecycleManager();
            if (shakeLifecycleManager != null) {
                shakeLifecycleManager.updateAll();
            }
            var usageMonitor = ComponentRegistry.getUsageMonitor();
            if (usageMonitor != null) {
                usageMonitor.updateSamplers();
            }
        }

        @Override
        public void onConsoleLogsEnabledChanged(boolean isEnabled) {
            // Starts or stops console log capture to match the new setting; without a logger the
            // change has no effect here.
            var consoleLogger = ComponentRegistry.getConsoleLogger();
            if (consoleLogger != null) {
                if (isEnabled) {
                    consoleLogger.start();
                } else {
                    consoleLogger.stop();
                }
            }
        }

        // With auto video recording off this toggles the recording off through a null argument;
        // with it on, auto recording is requested again.
        @Override
        public void onScreenRecordingConfigurationChanged() {
            var recordingManager = ComponentRegistry.getScreenRecordingManager();
            if (recordingManager != null) {
                // Reads the auto video recording setting from this same configuration object.
                if (!isAutoVideoRecording()) {
                    recordingManager.toggleRecording(null);
                } else {
                    recordingManager.requestAutoRecording();
                }
            }
        }

        @Override
        public void onShakeThresholdConfigurationChanged(int threshold) {
            // The new threshold goes straight to the shake lifecycle manager; without one it is
            // not applied here.
            var shakeLifecycleManager = ComponentRegistry.getShakeLifecycleManager();
            if (shakeLifecycleManager != null) {
                shakeLifecycleManager.setShakeThreshold(threshold);
            }
        }

    };

    public static ShakeInfo getShakeInfo() {
        return shakeInfo;
    }

    public static void setShakeInfo(ShakeInfo shakeInfo) {
        SdkState.shakeInfo = shakeInfo;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static String getBundleId() {
        return bundleId;
    }

    public static void setBundleId(String id) {
        bundleId = id;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    /**
     * Returns the same instance for the life of the process, so callers change the configuration
     * in place.
     */
    public static ShakeGlobalReportConfiguration getGlobalReportConfiguration() {
        return globalReportConfiguration;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    /**
     * Backed by the preference store rather than a field. It reads false until the service locator
     * exists, and setChatArchived drops the value until then.
     */
    public static boolean isChatArchived() {
        var locator = ComponentRegistry.getServiceLocator();
        if (locator == null) {
            return false;
        }
        return locator.getPreferenceStore().isArchived();
    }

    public static void setChatArchived(boolean value) {
        var locator = ComponentRegistry.getServiceLocator();
        if (locator != null) {
            locator.getPreferenceStore().setArchived(value);
        }
    }

    /**
     * Kept in the file store, with the same fallback: false, and writes ignored, while no service
     * locator exists.
     */
    public static boolean isApiKeyInvalid() {
        var locator = ComponentRegistry.getServiceLocator();
        if (locator == null) {
            return false;
        }
        return locator.getFileStore().isApiKeyInvalid();
    }

    public static void setApiKeyInvalid(boolean value) {
        var locator = ComponentRegistry.getServiceLocator();
        if (locator != null) {
            locator.getFileStore().setApiKeyInvalid(value);
        }
    }

    /**
     * Kept in the app registration storage, with the same fallback: false, and writes ignored,
     * while no service locator exists.
     */
    public static boolean isSessionRegistered() {
        var locator = ComponentRegistry.getServiceLocator();
        if (locator == null) {
            return false;
        }
        return locator.getAppRegistrationStorage().getRegistered();
    }

    public static void setSessionRegistered(boolean value) {
        var locator = ComponentRegistry.getServiceLocator();
        if (locator != null) {
            locator.getAppRegistrationStorage().setRegistered(value);
        }
    }

    /**
     * Combined with the two one-time flags in FeatureFlagsImpl.isAnyReportFlowActive.
     */
    public static boolean isUserInterfaceOpened() {
        return userInterfaceOpened;
    }

    public static void setUserInterfaceOpened(boolean value) {
        userInterfaceOpened = value;
    }

    public static boolean isOneTimeRecording() {
        return oneTimeRecording;
    }

    public static void setOneTimeRecording(boolean value) {
        oneTimeRecording = value;
    }

    public static boolean isOneTimeScreenshot() {
        return oneTimeScreenshot;
    }

    public static void setOneTimeScreenshot(boolean value) {
        oneTimeScreenshot = value;
    }

    public static boolean isIntroMessageShown() {
        return showIntroMessage;
    }

    public static void setIntroMessageShown(boolean value) {
        showIntroMessage = value;
    }

    /**
     * Defaults to true, while crash reporting and crash descriptions default to false.
     */
    public static boolean isUserFeedbackEnabled() {
        return userFeedbackEnabled;
    }

    /**
     * Switching feedback on or off also re-runs the global configuration handler, so lifecycle
     * managers update and usage samplers refresh right away.
     */
    public static void setUserFeedbackEnabled(boolean value) {
        userFeedbackEnabled = value;
        // The field is set before the handler runs, so anything it triggers that reads
        // isUserFeedbackEnabled gets the new value.
        globalReportConfiguration.onGlobalConfigurationChanged();
    }

    public static boolean isCrashReportingEnabled() {
        return crashReportingEnabled;
    }

    public static void setCrashReportingEnabled(boolean value) {
        crashReportingEnabled = value;
    }

    public static boolean isCrashDescriptionRequested() {
        return crashDescriptionRequested;
    }

    public static void setCrashDescriptionRequested(boolean value) {
        crashDescriptionRequested = value;
    }

    public static String getCurrentChatScreen() {
        return currentChatScreen;
    }

    public static void setCurrentChatScreen(String screen) {
        currentChatScreen = screen;
    }

    public static UnreadChatMessagesListener getUnreadChatMessagesListener() {
        return unreadChatMessagesListener;
    }

    public static void setUnreadChatMessagesListener(UnreadChatMessagesListener listener) {
        unreadChatMessagesListener = listener;
        // A new listener immediately receives the current unread count rather than waiting for the
        // next change.
        notifyUnreadMessagesCount(listener);
    }

    private static void notifyUnreadMessagesCount(UnreadChatMessagesListener listener) {
        var unreadObserver = ComponentRegistry.getUnreadChatMessagesObserver();
        // Nothing is sent when no unread observer is registered or the listener is null, so
        // passing null just clears the listener.
        if (unreadObserver != null && listener != null) {
            listener.onUnreadMessagesCountChanged(unreadObserver.getUnreadCount());
        }
    }

}
