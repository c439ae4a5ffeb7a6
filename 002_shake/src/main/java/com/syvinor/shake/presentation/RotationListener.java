/*
 * Watches device orientation for BugMarkFragment. When the display's rotation value differs from
 * the one stored in fragment.rotation, it records the new value and schedules a RotationRunnable
 * 100 ms later to redraw the ink view.
 */
package com.syvinor.shake.presentation;

import android.content.Context;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.WindowManager;

/**
* Rotation listener that takes action when the app is rotated.
*/
class RotationListener extends OrientationEventListener {
    final BugMarkFragment fragment;

    RotationListener(BugMarkFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Sensor events can arrive after the fragment has lost its activity, and those events are
        // ignored.
        if (fragment.getActivity() == null) {
            return;
        }

        WindowManager wm = (WindowManager) fragment.getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }

        int newRot = wm.getDefaultDisplay().getRotation();
        if (fragment.rotation != newRot) {
            fragment.rotation = newRot;

            new Handler().postDelayed(new RotationRunnable(this), 100);
        }

    }
}
