package com.syvinor.shake.internal;

import com.syvinor.shake.ShakeScreen;

/**
 * Starts or stops the shake detector according to the shake flag and the session state.
 */
public class ShakeScreenPresenter implements ShakeDetector.Listener {

    private final FeatureFlags state;

    private final ScreenProvider sessionChecker;

    private final SensorGateway sensorGateway;

    private final ShakeController navigator;

    private final ShakeDetectorFactory shakeDetectorFactory;

    private ShakeDetector shakeDetector;

    public ShakeScreenPresenter(FeatureFlags state, SensorGateway sensorGateway, ScreenProvider sessionChecker, ShakeController navigator, ShakeDetectorFactory shakeDetectorFactory) {
        this.state = state;
        this.sensorGateway = sensorGateway;
        this.sessionChecker = sessionChecker;
        this.navigator = navigator;
        this.shakeDetectorFactory = shakeDetectorFactory;
    }

    private void startDetectorIfAllowed() {
        // The detector is not started while a session is already active.
        if (!sessionChecker.isSessionActive()) {
            shakeDetector.start(sensorGateway);
        }
    }

    private void stopDetector() {
        shakeDetector.stop();
    }

    public void init() {
        // Must be called before any lifecycle or shake-level method; until then shakeDetector is null.
        this.shakeDetector = shakeDetectorFactory.create(this);
    }

    public void onStart() {
        if (state.isInvokeOnShake()) {
            startDetectorIfAllowed();
        }
    }

    public void onResume() {
        if (state.isInvokeOnShake()) {
            startDetectorIfAllowed();
        } else {
            // Stops the shake detector on resume if shake invocation was turned off while paused.
            stopDetector();
        }
    }

    public void onPause() {
        stopDetector();
    }

    @Override
    public void onShake() {
        if (state.isInvokeOnShake()) {
            // Anything other than HOME or CHAT, including null, opens the new-report screen.
            if (state.getDefaultScreen() == ShakeScreen.HOME) {
                navigator.openHome();
            } else if (state.getDefaultScreen() == ShakeScreen.CHAT) {
                navigator.openChat();
            } else {
                boolean screenshotOption = state.isScreenshotOptionEnabled();
                navigator.openNew(screenshotOption, true, true);
            }
        }
    }

    public void setShakeLevel(double currentShakeLevel) {
        shakeDetector.setShakeLevel(currentShakeLevel);
    }
}
