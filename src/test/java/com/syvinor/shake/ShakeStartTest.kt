/*
 * Seeds leftovers as if from an earlier run: a saved report that was not sent, an SDK crash
 * archive in the crash folder and a stored user. It then starts the SDK twice with different keys.
 * The test expects one app registration carrying the first key, the package name, the platform,
 * the SDK version and one device id. It also expects the saved report and the crash archive to be
 * uploaded, the user to be synced with a chat socket opened for the synced id, and the second
 * start to be logged and skipped.
 */
package com.syvinor.shake

import com.syvinor.shake.internal.CrashReportFiles
import com.syvinor.shake.internal.DbObservables
import com.syvinor.shake.internal.ReportSender
import com.syvinor.shake.internal.ShakeDatabase
import com.syvinor.shake.internal.data.db.models.DbUser
import com.syvinor.shake.internal.domain.models.CustomField
import com.syvinor.shake.internal.domain.models.ShakeReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * Job 1: Shake.start registers the app, sends what an earlier run left behind, and brings the
 * stored user online.
 */
@RunWith(RobolectricTestRunner::class)
class ShakeStartTest {

    @Test
    fun startRegistersTheAppSendsWhatAnEarlierRunLeftAndSyncsTheStoredUser() {
        // The application is taken without device(), so the leftovers are written before
        // startShake prepares the device and starts the SDK.
        val app = RuntimeEnvironment.getApplication()
        // An earlier run left a report it could not send, an SDK crash archive and an unsynced user.
        ReportSender(app).saveReport(ShakeReport(reportType = "manual", userReported = true,
            customFields = listOf(CustomField("title", "Title", "Left behind"))))
        File(CrashReportFiles.getCrashDir(app), "Android-Crash-sdk.zip").writeText("archive")
        ShakeDatabase(app, DbObservables()).apply { insertUser(DbUser(endUserId = "jane")) }.close()

        startShake("start-key")
        // A second start with another key must be ignored, and both the log check and the single
        // registration below depend on it.
        Shake.start(app, "second-key")

        val registered = waitFor("registered app") { received("apps").singleOrNull() }
        assertEquals("start-key", registered.getString("api_key"))
        assertEquals(app.packageName, registered.getString("bundle_id"))
        assertEquals("Android", registered.getString("platform"))
        // A literal version, so any change to the SDK's reported version fails here.
        assertEquals("17.2.2", registered.getString("sdk_version"))
        assertEquals(1, registered.getJSONArray("device_ids").length())
        waitForReport("Left behind")
        waitFor("SDK crash archive") { received("files").firstOrNull { it.getString("kind") == "crash" } }
        val user = waitFor("synced user") { received("users").firstOrNull { it.getString("end_user_id") == "jane" } }
        // The socket is matched to the id the backend returned for the synced user, not to the end
        // user id, so it proves the socket opened after the sync.
        waitFor("chat socket") { received("sockets").firstOrNull { it.getString("app_user_id") == user.getString("id") } }
        assertTrue(ShadowLog.getLogsForTag("Shake").any { it.msg == "Shake already started. Skipping the start method." })
        assertEquals(1, received("apps").size)
    }
}
