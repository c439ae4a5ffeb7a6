/*
 * Sends reports and crash archives through the ReportSender and CrashHandler the SDK set up, and
 * checks what StandIn receives. The first test stops the StandIn process so an upload fails,
 * restarts it on the same port, and checks that the report waits on disk until
 * resendPendingReports sends it. The second creates a crash zip and checks that
 * uploadStoredCrashes uploads it with its name and size, then deletes it.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.StandIn
import com.syvinor.shake.internal.domain.models.CustomField
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.deviceinfo.DeviceInfo
import com.syvinor.shake.received
import com.syvinor.shake.startShake
import com.syvinor.shake.waitFor
import com.syvinor.shake.waitForReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URI

/**
 * The report queue and the SDK's own crash archives against the backend stand-in, through the
 * sender and crash handler the SDK starts, with one SDK started once for the class.
 */
@RunWith(RobolectricTestRunner::class)
class ReportSendingTest {

    companion object {
        /**
         * A companion value outlives the per-test instances, so only the first test starts the
         * SDK.
         */
        private var started = false
    }

    /**
     * Read on each use from SdkState instead of being held by the test.
     */
    private val app get() = SdkState.getApplication()

    @Before
    fun start() {
        if (!started) startShake("sending-key")
        started = true
    }

    @Test
    fun aReportWhoseUploadFailsStaysOnDiskAndTheNextResendSendsIt() {
        val sender = ComponentRegistry.getReportSender()!!
        val report = ShakeReport(reportType = "manual", customFields = listOf(CustomField("title", "Title", "Sent later")))

        whileStandInIsDown {
            var failed = false
            sender.sendReport(report, object : ReportUploadCallback {
                override fun onSuccess(reportId: String) {}
                override fun onFailure() { failed = true }
            })
            // takeIf turns false into null, so the wait lasts until onFailure has run.
            waitFor<Boolean>("the failed upload") { failed.takeIf { it } }
        }
        // The failed report is still queued with its title.
        assertEquals(listOf("Sent later"), sender.pendingReports.map { it.getTitle() })

        sender.resendPendingReports()

        assertEquals("manual", waitForReport("Sent later").getString("report_type"))
        // list() is null if the directory is missing, which keeps the wait going; it ends once the
        // directory is empty.
        waitFor("an empty queue") { ReportSender.getReportsDir(app).list()?.takeIf { it.isEmpty() } }
    }

    @Test
    fun aStoredSdkCrashZipIsUploadedAndRemoved() {
        val zip = CrashReportCreator(app, DeviceInfo(app)).createCrashReport("Crash")!!
        val size = zip.length()

        // A fresh handler with its own creator uploads the zip already written to disk.
        CrashHandler(app, CrashReportCreator(app, DeviceInfo(app))).uploadStoredCrashes()

        waitFor("the zip removed") { zip.exists().takeIf { !it } }
        // single() also fails if more than one crash file was uploaded.
        val uploaded = received("files").single { it.getString("kind") == "crash" }
        assertEquals(zip.name, uploaded.getString("name"))
        assertEquals(size, uploaded.getLong("size"))
        // A size above 0 shows the archive was not empty.
        assertTrue(size > 0)
    }

    /** Stops the stand-in, runs [down], then starts it again on the same port. */
    private fun whileStandInIsDown(down: () -> Unit) {
        // The port is taken from StandIn's URL, so the restarted server answers at the same
        // address.
        val port = URI(StandIn.url).port.toString()
        // Each child process running the server script is destroyed and awaited, so its port is
        // free before down() runs.
        ProcessHandle.current().children()
            .filter { it.info().commandLine().orElse("").contains("stubs/server.js") }
            .forEach { it.destroy(); it.onExit().join() }
        down()
        // Runs node with a path relative to the working directory, so the tests must start from
        // the folder that holds stubs.
        val restarted = ProcessBuilder("node", "stubs/server.js", "--port", port).redirectErrorStream(true).start()
        // The hook stops the restarted server when the JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { restarted.destroy() })
        // Blocks until the server prints its first line, which must say it is listening.
        assertTrue(restarted.inputStream.bufferedReader().readLine().orEmpty().contains("listening"))
    }
}
