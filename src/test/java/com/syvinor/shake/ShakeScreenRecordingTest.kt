/*
 * Starts the SDK and turns on auto video recording, then expects the first opened screen to be
 * RequestPermissionActivity. The screen-capture request that activity starts is answered with
 * RESULT_OK, read storage permission is granted, and a second permission activity must finish at
 * once. After both steps the SDK should start ScreenRecordingService with a directory extra, and
 * that service, created and given one start command, must post a foreground notification.
 */
package com.syvinor.shake

import android.app.Activity
import com.syvinor.shake.internal.shake.recording.ScreenRecordingService
import com.syvinor.shake.ui.permissions.RequestPermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.content.Intent

/**
 * Job 6, as far as Robolectric's media classes go: turning auto recording on asks for screen
 * capture; once the user allows it, the recording service starts in the foreground with the
 * folder to record into.
 */
@RunWith(RobolectricTestRunner::class)
class ShakeScreenRecordingTest {

    @Test
    fun allowedScreenCaptureStartsTheRecordingService() {
        val app = startShake()
        // Resumes a plain activity so the app has a foreground screen before recording is switched
        // on.
        Robolectric.buildActivity(Activity::class.java).setup()

        Shake.getReportConfiguration().isAutoVideoRecording = true
        val ask = openedScreen(app)
        assertEquals(RequestPermissionActivity::class.java.name, ask.component!!.className)
        val permission = Robolectric.buildActivity(RequestPermissionActivity::class.java, ask).setup().get()
        // The permission activity starts the capture request for a result, and the test feeds back
        // an allowed result with an empty data intent.
        val capture = shadowOf(permission).nextStartedActivityForResult
        shadowOf(permission).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        // Finishing right after the result shows the activity handled it and has nothing more to
        // ask.
        assertTrue(permission.isFinishing)
        // The permission is granted beforehand, so the second permission activity finds it held
        // and finishes without prompting.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
        val granted = RequestPermissionActivity.createPermissionIntent(app, "android.permission.READ_EXTERNAL_STORAGE")
        assertTrue(Robolectric.buildActivity(RequestPermissionActivity::class.java, granted).setup().get().isFinishing)

        // The service may start only after queued work runs, so the test polls the started-service
        // queue while idling the main looper.
        val start = waitFor("recording service") { shadowOf(app).nextStartedService }
        assertEquals(ScreenRecordingService::class.java.name, start.component!!.className)
        assertNotNull(start.getSerializableExtra("EXTRA_DIRECTORY"))
        // startCommand(0, 1) passes no flags and start id 1, after which a foreground notification
        // must exist.
        val service = Robolectric.buildService(ScreenRecordingService::class.java, start).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
    }
}
