package com.syvinor.shake.internal;

/**
 * Makes the shake listening view a presenter drives.
 */
public class ScreenPresenterFactory {

    public ShakeDetector create(ShakeDetector.Listener listener) {
        return new ShakeDetector(listener);
    }
}
