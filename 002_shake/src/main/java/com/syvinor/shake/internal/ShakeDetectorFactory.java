package com.syvinor.shake.internal;

/**
 * Makes the shake detector a presenter drives.
 */
public class ShakeDetectorFactory {

    /**
     * Each call gives a new, unstarted detector; nothing is shared.
     */
    public ShakeDetector create(ShakeDetector.Listener listener) {
        return new ShakeDetector(listener);
    }
}
