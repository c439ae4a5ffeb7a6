package com.syvinor.shake.internal;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.syvinor.shake.internal.domain.models.TouchEvent;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records taps on the app's views in the activity history. The latest tap is held back as the
 * pending touch and stored when the next tap comes, so a report opened right after it can add it
 * as its last step; a crash takes it as the crash touch. Taps on private views are not recorded.
 */
public class TouchEventHandler {

    private final ShakeDao database;
    private final FeatureFlags featureFlags;
    private final PrivacyFilters privacyFilters;
    /**
     * One background thread, so stored taps reach the database in the order they were made.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Volatile, since crash handling and report code may read these on a thread other than the one
     * recording taps.
     */
    private volatile TouchEvent pendingTouchEvent;
    private volatile TouchEvent crashTouchEvent;
    private volatile boolean tracking = true;

    public TouchEventHandler(ShakeDao database, FeatureFlags featureFlags, PrivacyFilters privacyFilters) {
        this.database = database;
        this.featureFlags = featureFlags;
        this.privacyFilters = privacyFilters;
    }

    /**
     * Takes the events of the activity's window; a tap is recorded when the finger lifts.
     */
    public void handleTouch(MotionEvent event, Activity activity) {
        // Only ACTION_UP counts, so a tap is recorded once, not also for its down and move events.
        if (event == null || activity == null || event.getActionMasked() != MotionEvent.ACTION_UP) return;
        if (!featureFlags.isActivityHistoryEnabled()) return;
        if (!tracking) {
            // Tracking resumes with the first tap after the SDK's screens have closed.
            if (SdkState.isUserInterfaceOpened()) return;
            tracking = true;
        }

        // The event's x and y are truncated to whole pixels.
        View view = findViewAt(activity.getWindow().getDecorView(), (int) event.getX(), (int) event.getY());
        // Taps on no view or on a private view are dropped and leave the pending tap as it is.
        if (view == null || privacyFilters.isPrivate(view)) return;

        Pair<TouchEvent.PropertyType, String> description = ViewInspector.describeView(view);
        TouchEvent touchEvent = new TouchEvent();
        touchEvent.setClassName(view.getClass().getSimpleName());
        touchEvent.setPropertyType(description.first);
        touchEvent.setProperty(description.second);
        touchEvent.setTimestamp(DateUtils.currentTimestamp());

        SensitiveDataRedactor redactor = ComponentRegistry.getSensitiveDataRedactor();
        // Redaction comes before the tap is held or stored, so neither keeps the unredacted
        // values.
        if (redactor != null && featureFlags.isSensitiveDataRedactionEnabled()) {
            redactor.redactTouchEvent(touchEvent);
        }

        // The new tap takes the pending slot first; the previous one is written on the executor,
        // off the calling thread.
        final TouchEvent previous = pendingTouchEvent;
        pendingTouchEvent = touchEvent;
        if (previous != null) {
            executor.execute(() -> database.insertActivityEvent(previous));
        }
    }

    /**
     * The topmost shown view under the point, in window coordinates.
     */
    private static View findViewAt(View root, int x, int y) {
        List<View> views = ViewInspector.getDescendants(root);
        Rect rect = new Rect();
        // Searched from the last descendant backwards, so where views overlap, the later one in
        // the list wins.
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i);
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
                return view;
            }
        }
        return null;
    }

    /**
     * While the SDK's screens are open, taps are not the app's steps.
     */
    public void stopTracking() {
        tracking = false;
    }

    /**
     * Fatal crash: the app goes down, so the pending touch is stored now, before the crash report
     * reads the history, and kept as the crash touch.
     */
    public void flushTouches() {
        crashTouchEvent = pendingTouchEvent;
        pendingTouchEvent = null;
        if (crashTouchEvent != null) {
            // Inserted directly, not through the executor, so it is in the database when this
            // returns.
            database.insertActivityEvent(crashTouchEvent);
        }
    }

    /**
     * Non-fatal crash: the pending touch becomes the crash touch that the report adds.
     */
    public void clearTouches() {
        // Nothing is stored here; the pending touch only moves to the crash slot.
        crashTouchEvent = pendingTouchEvent;
        pendingTouchEvent = null;
    }

    public TouchEvent getPendingTouchEvent() {
        return pendingTouchEvent;
    }

    public TouchEvent getCrashTouchEvent() {
        return crashTouchEvent;
    }
}
