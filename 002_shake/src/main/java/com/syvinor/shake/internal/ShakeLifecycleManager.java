/*
 * Builds and starts the SDK's on-screen features (session control, shake detection, screenshot
 * watching below API 33, and the report button), then fans each lifecycle call out to them. Every
 * component is built and started in the constructor, so callers afterwards pass only the current
 * activity, the threshold and lifecycle events. The components share one flag provider, screen
 * provider and shake controller.
 */
package com.syvinor.shake.internal;

import android.content.Context;
import android.os.Build;

import com.syvinor.shake.ShakeGlobalReportConfiguration;

import java.lang.ref.WeakReference;

public class ShakeLifecycleManager {
    private final ActivityHolder activityHolder;
    private final BubbleFactory bubbleFactory;
    private final SessionController sessionController;
    private final ShakeScreenPresenter shakeScreenPresenter;
    private final ScreenshotWatcher screenshotWatcher;
    private final ReportButtonController reportButtonController;

    public ShakeLifecycleManager(Context context, ScreenProvider screenProvider, FeatureFlagProvider featureFlagProvider,
                                 ScreenRecordingManager screenRecordingManager, ShakeController shakeController,
                                 ShakeGlobalReportConfiguration config, ScreenshotHandler screenshotHandler) {
        // Shared with SessionController. setCurrentActivity refreshes it, so the controller sees
        // whichever activity was set last.
        this.activityHolder = new ActivityHolder();

        this.sessionController = new SessionController(featureFlagProvider, activityHolder,
                screenProvider, shakeController, screenRecordingManager);
        sessionController.start();

        final SensorGateway sensorGateway = new SensorGatewayProvider(context).createSensorGateway();
        this.shakeScreenPresenter = new ShakeScreenPresenter(featureFlagProvider, sensorGateway, screenProvider,
                shakeController, new ShakeDetectorFactory());
        shakeScreenPresenter.init();
        // The configured threshold applies from the start; setShakeThreshold can override it
        // later.
        shakeScreenPresenter.setShakeLevel(config.getShakingThreshold());

        // On API 33 and above no ScreenshotWatcher exists, so every later call must null-check
        // screenshotWatcher.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            this.screenshotWatcher = new ScreenshotWatcher(new ScreenshotObserverFactory(context),
                    featureFlagProvider, screenProvider, screenshotHandler);
            screenshotWatcher.init();
        } else {
            this.screenshotWatcher = null;
        }

        this.bubbleFactory = new BubbleFactory(context);
        this.reportButtonController = new ReportButtonController(featureFlagProvider, bubbleFactory,
                screenProvider, shakeController);
        reportButtonController.start();
    }

    /**
     * The same weak reference goes to both the holder and the bubble factory, so both point at the
     * same activity.
     */
    public void setCurrentActivity(WeakReference activity) {
        activityHolder.setActivity(activity);
        bubbleFactory.setActivity(activity);
    }

    public void setShakeThreshold(int threshold) {
        shakeScreenPresenter.setShakeLevel(threshold);
    }

    /**
     * Called when the configuration changes: each part shows or hides itself again as the new
     * flags say.
     */
    public void updateAll() {
        sessionController.pause();
        shakeScreenPresenter.onResume();
        if (screenshotWatcher != null) {
            screenshotWatcher.updateWatching();
        }
        reportButtonController.pause();
    }

    /**
     * Components are called in the same order in every fan-out method here: session, shake
     * presenter, screenshot watcher, report button.
     */
    public void resumeAll() {
        sessionController.resume();
        shakeScreenPresenter.onStart();
        if (screenshotWatcher != null) {
            screenshotWatcher.startWatching();
        }
        reportButtonController.resume();
    }

    /**
     * Matches stopAll for the presenter, watcher and report button, but the session controller
     * gets resume rather than stop.
     */
    public void onBackground() {
        sessionController.resume();
        shakeScreenPresenter.onPause();
        if (screenshotWatcher != null) {
            screenshotWatcher.stopWatching();
        }
        reportButtonController.stop();
    }

    public void stopAll() {
        // This is the only method that stops the session controller; the others pause or resume
        // it.
        sessionController.stop();
        shakeScreenPresenter.onPause();
        if (screenshotWatcher != null) {
            screenshotWatcher.stopWatching();
        }
        reportButtonController.stop();
    }
}
