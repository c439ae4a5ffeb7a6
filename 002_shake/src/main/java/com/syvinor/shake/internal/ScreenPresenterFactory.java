package com.syvinor.shake.internal;

/**
 * Makes the shake listening view a presenter drives.
 */
public class ScreenPresenterFactory {

    public ScreenView create(ScreenView.ScreenListener listener) {
        return new ScreenView(listener);
    }
}
