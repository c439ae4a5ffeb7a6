package com.syvinor.shake;

import androidx.annotation.Keep;
import androidx.annotation.StringRes;

import com.syvinor.shake.actions.ShakeHomeAction;
import com.syvinor.shake.form.ShakeForm;
import com.syvinor.shake.internal.ShakeDefaults;
import com.syvinor.shake.report.ShakeDismissListener;
import com.syvinor.shake.report.ShakeOpenListener;
import com.syvinor.shake.report.ShakeSubmitListener;
import com.syvinor.shake.theme.ShakeTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Global report configuration.
 */
@Keep
public abstract class ShakeGlobalReportConfiguration {

    /**
     * Never null once read: getShakeForm and setShakeForm both swap null or an empty form for the
     * default form before returning.
     */
    private ShakeForm shakeForm = null;

    /**
     * Never null once read: getTheme and setTheme replace null with the default theme.
     */
    private ShakeTheme theme = null;

    /**
     * Boxed so that null can mean "unset"; the getter and setter then substitute the SDK's own
     * subtitle string resource.
     */
    @StringRes
    private Integer homeSubtitle = null;

    private String homeSubtitleValue = null;

    /**
     * Never null or empty once read: a null or empty list is replaced by the default actions, and
     * the result is always passed through normalizeActions.
     */
    private ArrayList<ShakeHomeAction> homeActions = null;

    private boolean showFloatingReportButton = false;

    private boolean invokeShakeOnShakeDeviceEvent = true;

    private boolean invokeShakeOnScreenshot = false;

    private boolean invokeShakeOnRightEdgePan = false;

    private boolean screenshotIncluded = true;

    /**
     * Passed unchanged to onShakeThresholdConfigurationChanged; no range check is made here, so
     * zero or negative values reach the subclass as given.
     */
    private int shakingThreshold = 600;

    private boolean enableBlackBox = true;

    private boolean enableActivityHistory = true;

    private boolean autoVideoRecording = false;

    private boolean enableSensitiveDataRedaction = true;

    private boolean enableConsoleLogs = true;

    /**
     * NEW is the fallback screen; ShakeScreenPresenter opens the new-report screen for any value
     * other than HOME or CHAT, including null.
     */
    private ShakeScreen defaultScreen = ShakeScreen.NEW;

    /**
     * Configuration of {@link ShakeForm}. Falls back to the default form when empty.
     *
     * @return configuration of {@link ShakeForm}
     */
    public ShakeForm getShakeForm() {
        // Validating on read as well as on write keeps the no-null, no-empty rule even if the form
        // was never set.
        validateShakeForm();
        return shakeForm;
    }

    /**
     * Configuration of {@link ShakeForm}. Falls back to the default form when empty.
     *
     * @param shakeForm configuration of {@link ShakeForm}
     */
    public void setShakeForm(ShakeForm shakeForm) {
        this.shakeForm = shakeForm;
        // Runs after the assignment, so a null or empty argument is stored only for an instant
        // before the default form replaces it.
        validateShakeForm();
    }

    /**
     * Theme used in SDK. Set to null to use Shake defaults.
     *
     * @return theme used in SDK
     */
    public ShakeTheme getTheme() {
        // Validating on read means an unset theme is created lazily on first access.
        validateShakeTheme();
        return theme;
    }

    /**
     * Theme used in SDK. Set to null to use Shake defaults.
     *
     * @param theme theme used in SDK
     */
    public void setTheme(ShakeTheme theme) {
        this.theme = theme;
        validateShakeTheme();
    }

    /**
     * Subtitle that will be used on Shake home page.
     *
     * @return subtitle that will be used on Shake home page
     */
    public Integer getHomeSubtitle() {
        // Fills in the SDK's subtitle resource when none was set, so callers never receive null.
        validateHomeSubtitle();
        return homeSubtitle;
    }

    /**
     * Subtitle that will be used on Shake home page.
     *
     * @param homeSubtitle that will be used on Shake home page
     */
    public void setHomeSubtitle(@StringRes Integer homeSubtitle) {
        this.homeSubtitle = homeSubtitle;
        validateHomeSubtitle();
    }

    /**
     * Subtitle text that will be used on Shake home page.
     *
     * @return subtitle text that will be used on Shake home page
     */
    public String getHomeSubtitleValue() {
        return homeSubtitleValue;
    }

    /**
     * Subtitle text that will be used on Shake home page.
     *
     * @param homeSubtitleValue subtitle text that will be used on Shake home page
     */
    public void setHomeSubtitleValue(String homeSubtitleValue) {
        this.homeSubtitleValue = homeSubtitleValue;
    }

    /**
     * Actions that will be used on Shake home page.
     *
     * @return actions that will be used on Shake home page
     */
    public ArrayList<ShakeHomeAction> getHomeActions() {
        // The list is replaced by the output of normalizeActions on every read, so the returned
        // list may not be the same object that was passed in.
        validateHomeActions();
        return homeActions;
    }

    /**
     * Actions that will be used on Shake home page.
     *
     * @param homeActions actions that will be used on Shake home page
     */
    public void setHomeActions(ArrayList<ShakeHomeAction> homeActions) {
        this.homeActions = homeActions;
        // Validating here means an empty list given by the caller is silently swapped for the
        // defaults.
        validateHomeActions();
    }

    /**
     * Enable invoking report screen from Floating Report Button. Default - {@code false}
     *
     * @return enabled state
     */
    public boolean isShowFloatingReportButton() {
        return showFloatingReportButton;
    }

    /**
     * Enable invoking report screen from Floating Report Button. Default - {@code false}
     *
     * @param showFloatingReportButton enabled state
     */
    public void setShowFloatingReportButton(boolean showFloatingReportButton) {
        this.showFloatingReportButton = showFloatingReportButton;
        // Each toggle calls back into the subclass right away, so subclasses should be ready for
        // repeated calls.
        onGlobalConfigurationChanged();
    }

    /**
     * Enable invoking report screen from device shake event. Default - {@code true}
     *
     * @return enabled state
     */
    public boolean isInvokeShakeOnShakeDeviceEvent() {
        return invokeShakeOnShakeDeviceEvent;
    }

    /**
     * Enable invoking report screen from device shake event. Default - {@code true}
     *
     * @param invokeShakeOnShakeDeviceEvent enabled state
     */
    public void setInvokeShakeOnShakeDeviceEvent(boolean invokeShakeOnShakeDeviceEvent) {
        this.invokeShakeOnShakeDeviceEvent = invokeShakeOnShakeDeviceEvent;
        onGlobalConfigurationChanged();
    }

    /**
     * The threshold of phone shaking used to show the report screen.
     * Default - {@code 600}
     *
     * @return shaking detection threshold
     */
    public int getShakingThreshold() {
        return shakingThreshold;
    }

    /**
     * The threshold of phone shaking used to show the report screen.
     * Default - {@code 600}
     *
     * @param shakingThreshold shaking detection threshold
     */
    public void setShakingThreshold(int shakingThreshold) {
        this.shakingThreshold = shakingThreshold;
        // Unlike the boolean setters, this passes the new value along, so the subclass does not
        // need to read it back.
        onShakeThresholdConfigurationChanged(shakingThreshold);
    }

    /**
     * Enable invoking report screen when user takes a screenshot. Default - {@code false}
     *
     * @return enabled state
     */
    public boolean isInvokeShakeOnScreenshot() {
        return invokeShakeOnScreenshot;
    }

    /**
     * Enable invoking report screen when user takes a screenshot. Default - {@code false}
     *
     * @param invokeShakeOnScreenshot enabled state
     */
    public void setInvokeShakeOnScreenshot(boolean invokeShakeOnScreenshot) {
        this.invokeShakeOnScreenshot = invokeShakeOnScreenshot;
        onGlobalConfigurationChanged();
    }

    /**
     * Enable invoking report screen when user pans from the right screen edge.
     * Default - {@code false}
     *
     * @return enabled state
     */
    public boolean isInvokeShakeOnRightEdgePan() {
        return invokeShakeOnRightEdgePan;
    }

    /**
     * Enable invoking report screen when user pans from the right screen edge.
     * Default - {@code false}
     *
     * @param invokeShakeOnRightEdgePan enabled state
     */
    public void setInvokeShakeOnRightEdgePan(boolean invokeShakeOnRightEdgePan) {
        this.invokeShakeOnRightEdgePan = invokeShakeOnRightEdgePan;
        onGlobalConfigurationChanged();
    }

    /**
     * Enable blackbox logging. Default - {@code true}
     *
     * @return enabled state
     */
    public boolean isEnableBlackBox() {
        return enableBlackBox;
    }

    /**
     * Enable blackbox logging. Default - {@code true}
     *
     * @param enableBlackBox enabled state
     */
    public void setEnableBlackBox(boolean enableBlackBox) {
        this.enableBlackBox = enableBlackBox;
        onGlobalConfigurationChanged();
    }

    /**
     * Enable activity history logging. Default - {@code true}
     *
     * @return enabled state
     */
    public boolean isEnableActivityHistory() {
        return enableActivityHistory;
    }

    /**
     * Enable activity history logging. Default - {@code true}
     *
     * @param enable enabled state
     */
    public void setEnableActivityHistory(boolean enable) {
        enableActivityHistory = enable;
        // Activity history shares the console-logs callback, so the subclass cannot tell which of
        // the two flags changed from the argument alone.
        onConsoleLogsEnabledChanged(enable);
    }

    /**
     * Enables automatic recording of video in the background.
     * Default - {@code false}
     *
     * @return enabled state
     */
    public boolean isAutoVideoRecording() {
        return autoVideoRecording;
    }

    /**
     * Enables automatic recording of video in the background.
     * Default - {@code false}
     *
     * @param autoVideoRecording enabled state
     */
    public void setAutoVideoRecording(boolean autoVideoRecording) {
        this.autoVideoRecording = autoVideoRecording;
        onScreenRecordingConfigurationChanged();
    }

    /**
     * Enable console logs logging. Default - {@code true}
     *
     * @return enabled state
     */
    public boolean isConsoleLogsEnabled() {
        return enableConsoleLogs;
    }

    /**
     * Enable console logs logging. Default - {@code true}
     *
     * @param enable enabled state
     */
    public void setConsoleLogsEnabled(boolean enable) {
        enableConsoleLogs = enable;
        onConsoleLogsEnabledChanged(enable);
    }

    /**
     * Enable redaction of sensitive data. Default - {@code true}
     *
     * @return state of sensitive data redaction
     */
    public boolean isSensitiveDataRedactionEnabled() {
        return enableSensitiveDataRedaction;
    }

    /**
     * Enable redaction of sensitive data. Default - {@code true}
     *
     * @param enableSensitiveDataRedaction state of sensitive data redaction
     */
    public void setSensitiveDataRedactionEnabled(boolean enableSensitiveDataRedaction) {
        this.enableSensitiveDataRedaction = enableSensitiveDataRedaction;
        onGlobalConfigurationChanged();
    }

    /**
     * Whether the screenshot is included. Default - {@code true}
     *
     * @return screenshot included state
     */
    public boolean isScreenshotIncluded() {
        return screenshotIncluded;
    }

    /**
     * Whether the screenshot is included. Default - {@code true}
     *
     * @param screenshotIncluded screenshot included state
     */
    public void setScreenshotIncluded(boolean screenshotIncluded) {
        // No change callback is fired here, unlike most of the other setters.
        this.screenshotIncluded = screenshotIncluded;
    }

    /**
     * Set a new default screen
     *
     * @param defaultScreen new default screen
     */
    public void setDefaultScreen(ShakeScreen defaultScreen) {
        // No callback is fired and null is accepted; ShakeScreenPresenter opens the new-report
        // screen for null.
        this.defaultScreen = defaultScreen;
    }

    /**
     * Get current default screen
     *
     * @return current default screen
     */
    public ShakeScreen getDefaultScreen() {
        return this.defaultScreen;
    }

    /**
     * Static, so all listeners and tags are shared by every instance and the last setter wins
     * across instances.
     */
    private static ShakeSubmitListener shakeSubmitListener;

    private static ShakeOpenListener shakeOpenListener;

    private static ShakeDismissListener shakeDismissListener;

    private static List<String> tags;

    /**
     * Listen for 'on submit' event.
     *
     * @return listener used during form submit
     */
    public ShakeSubmitListener getShakeSubmitListener() {
        return shakeSubmitListener;
    }

    /**
     * Set listener used during form submit.
     *
     * @param shakeSubmitListener listener used during form submit
     */
    public void setShakeSubmitListener(ShakeSubmitListener shakeSubmitListener) {
        ShakeGlobalReportConfiguration.shakeSubmitListener = shakeSubmitListener;
    }

    /**
     * Listen for 'on open' event.
     *
     * @return listener used when Shake view is shown
     */
    public ShakeOpenListener getShakeOpenListener() {
        return shakeOpenListener;
    }

    /**
     * Set listener used when Shake view is shown
     *
     * @param shakeOpenListener listener used when Shake view is shown
     */
    public void setShakeOpenListener(ShakeOpenListener shakeOpenListener) {
        ShakeGlobalReportConfiguration.shakeOpenListener = shakeOpenListener;
    }

    /**
     * Listen for 'on dismiss' event.
     *
     * @return listener used when Shake view is dismissed
     */
    public ShakeDismissListener getShakeDismissListener() {
        return shakeDismissListener;
    }

    /**
     * Set listener used when Shake view is dismissed
     *
     * @param shakeDismissListener listener used when Shake view is dismissed
     */
    public void setShakeDismissListener(ShakeDismissListener shakeDismissListener) {
        ShakeGlobalReportConfiguration.shakeDismissListener = shakeDismissListener;
    }

    /**
     * A list of additional tags you want to add to your reports.
     *
     * @return tags list
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * A list of additional tags you want to add to your reports.
     *
     * @param tags tags list
     */
    public void setTags(List<String> tags) {
        ShakeGlobalReportConfiguration.tags = tags;
    }

    /**
     * If the form is null or has no components, it is replaced by the default; prepareForm runs on
     * the result every time, even for a caller's own form.
     */
    private void validateShakeForm() {
        if (shakeForm == null || shakeForm.getComponents().size() == 0) {
            shakeForm = ShakeDefaults.createDefaultForm();
        }
        ShakeDefaults.prepareForm(shakeForm);
    }

    private void validateShakeTheme() {
        if (theme == null) {
            theme = ShakeDefaults.createDefaultTheme();
        }
    }

    private void validateHomeSubtitle() {
        if (homeSubtitle == null) {
            homeSubtitle = R.string.shake_sdk_home_subtitle;
        }
    }

    /**
     * Normalizing is done on every call, so the cost repeats on each getHomeActions.
     */
    private void validateHomeActions() {
        if (homeActions == null || homeActions.size() == 0) {
            homeActions = ShakeDefaults.createDefaultActions();
        }
        homeActions = ShakeDefaults.normalizeActions(homeActions);
    }

    /**
     * Called when global configuration changes. You should override this
     * method and propagate the value accordingly.
     */
    public abstract void onGlobalConfigurationChanged();

    /**
     * Called when shake threshold global configuration changes. You should override this
     * method and propagate the value accordingly.
     */
    public abstract void onShakeThresholdConfigurationChanged(int shakingThreshold);

    /**
     * Called when screen recording global configuration changes. You should override this
     * method and start or stop auto video recording accordingly.
     */
    public abstract void onScreenRecordingConfigurationChanged();

    /**
     * Called when console logs or activity history enable changes.
     */
    public abstract void onConsoleLogsEnabledChanged(boolean isEnabled);

}
