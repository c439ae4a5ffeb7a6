/*
 * Redraws the fragment's ink view when run, reaching it through the listener's fragment reference.
 */
package com.syvinor.shake.presentation;

class RotationRunnable implements Runnable {
    final RotationListener listener;

    RotationRunnable(RotationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.inkView.redraw();
    }
}
