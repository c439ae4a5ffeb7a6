/*
 * Tests, under Robolectric and without network calls, five paths: how ReportDataBuilder fills a
 * report from the global configuration, the database, metadata and the current activity; how
 * CrashCollector turns a throwable into per-thread JSON records; the order in which
 * ShakeUncaughtExceptionHandler calls its listeners and the handler it wraps; how ReportStorage
 * saves and reloads reports; and how ReportEnricher places attachments before sending.
 * MetadataManager and the global report configuration are process-wide singletons that several
 * tests change, so tearDown puts them back after every test. Each test builds its own
 * collaborators directly.
 */
package com.syvinor.shake.internal

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.syvinor.shake.ShakeInfo
import com.syvinor.shake.internal.data.db.models.DbUser
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.domain.models.CustomLogEvent
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.deviceinfo.DeviceInfo
import com.syvinor.shake.report.ReportType
import com.syvinor.shake.report.ShakeFile
import com.syvinor.shake.report.ShakeReportData
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Building, storing and handing on reports, and collecting a crash, without the backend.
 */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {

    /**
     * The Robolectric application, so every file written under filesDir stays inside the test
     * sandbox.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs after each test whatever its result, so a test that turns features off or sets tags
     * cannot change what the next test sees.
     */
    @After
    fun tearDown() {
        MetadataManager.clearMetadata()
        MetadataManager.setReportData(null)
        val config = SdkState.getGlobalReportConfiguration()
        config.setTags(null)
        // Both features end up enabled and the tags null after every test, whichever of them a
        // test changed.
        config.setEnableBlackBox(true)
        config.setEnableActivityHistory(true)
    }

    @Test
    fun reportBuilderFillsDeviceUserHistoryAndMetadataAndStartsFreshEachBuild() {
        // Black box off and activity history on, so the first report must carry history and tags
        // but a null blackBox.
        val config = SdkState.getGlobalReportConfiguration()
        config.setEnableBlackBox(false)
        config.setEnableActivityHistory(true)
        config.setTags(listOf("beta"))
        // The single user and single activity event written here are what the builder reads back
        // through UserRepositoryImpl and ActivityHistoryLoader.
        val database = ShakeDatabase(app, DbObservables())
        database.insertUser(DbUser(userId = "app-user-1", endUserId = "jane"))
        database.insertActivityEvent(CustomLogEvent().apply {
            setMessage("checkout opened")
            setTimestamp(DateUtils.currentTimestamp())
        })
        MetadataManager.setMetadata("plan", "pro")
        // A fully set-up activity given to ScreenProvider, so that its class name becomes
        // currentView.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val screenProvider = ScreenProvider().apply { setCurrentActivity(activity) }
        val flags = FeatureFlagsImpl()
        // One builder serves both builds below, which checks that per-report settings do not leak
        // from one build into the next.
        val builder = ReportDataBuilder(
            flags, ShakeInfo().apply { versionName = "17.2.2" }, DeviceInfo(app), UsageMonitor(app, flags),
            ActivityHistoryLoader(database), screenProvider, MetadataStore(),
            UserRepositoryImpl(database, ShakeApiProvider.getApi(), UserMapper(), ServiceLocator(app))
        )
        // A real file, so the ShakeFile list can be mapped back to the same File.
        val logFile = File(app.filesDir, "app.log").apply { writeText("log") }

        // The threads come from a fresh exception passed through CrashCollector, and the
        // description becomes the title asserted below.
        val crash = builder.setShakeReportId("cluster-1")
            .setType(ReportType.NON_FATAL)
            .setThreads(CrashCollector(app).collectCrashData(IllegalStateException("boom")).threads)
            .setDescription("Crash on pay")
            .setData(ShakeReportData { listOf(ShakeFile("app log", logFile)) })
            .build()

        // The enum is written in lower case: NON_FATAL gives "non_fatal".
        assertEquals("non_fatal", crash.reportType)
        assertEquals("cluster-1", crash.clusterId)
        assertEquals("Crash on pay", crash.getTitle())
        // The report takes the server-side userId of the stored user, not its endUserId.
        assertEquals("app-user-1", crash.userId)
        assertEquals(mapOf("plan" to "pro"), crash.metadata)
        assertEquals(listOf("beta"), crash.tags)
        assertEquals(Activity::class.java.name, crash.currentView)
        assertEquals("17.2.2", crash.shakeAppVersion)
        assertEquals(DeviceInfo(app).getDevice(), crash.device)
        assertTrue(crash.threads!!.isNotEmpty())
        assertEquals(listOf(logFile), crash.localFiles.map { it.file })
        assertEquals(listOf("checkout opened"), crash.activityHistory!!.logEvents.map { it.message })
        assertNull(crash.blackBox)

        // For the second build, metadata is cleared, history is turned off and only the type is
        // set.
        MetadataManager.clearMetadata()
        config.setEnableActivityHistory(false)
        val next = builder.setType(ReportType.MANUAL).build()

        // Cluster id, threads, description and files set for the first build must all be gone from
        // this one.
        assertEquals("manual", next.reportType)
        assertNull(next.clusterId)
        assertNull(next.threads)
        // With no description, the title is an empty string, not null.
        assertEquals("", next.getTitle())
        assertTrue(next.localFiles.isEmpty())
        assertEquals(emptyMap<String, String>(), next.metadata)
        assertNull(next.activityHistory)
    }

    @Test
    fun crashCollectorBlamesTheThrowingThreadWithItsCausesAndFrames() {
        // A two-level chain: the outer exception has the inner one as its cause.
        val error = RuntimeException("outer", IllegalArgumentException("inner"))

        // The threads are serialized with Gson, so the assertions read the JSON field names
        // (thread_name, is_blamed, exceptions, frames) rather than Kotlin properties.
        val threads = Gson().toJsonTree(CrashCollector(app).collectCrashData(error).threads).asJsonArray
        // The first entry is the thread that threw, which here is the test's own thread.
        val blamed = threads[0].asJsonObject
        val exceptions = blamed["exceptions"].asJsonArray.map { it.asJsonObject }
        val frame = exceptions[0]["frames"].asJsonArray[0].asJsonObject

        assertEquals(Thread.currentThread().name, blamed["thread_name"].asString)
        assertTrue(blamed["is_blamed"].asBoolean)
        // Exceptions are numbered from 0 along the cause chain: outer is 0 and inner is 1.
        assertEquals(listOf(0, 1), exceptions.map { it["index"].asInt })
        assertEquals(listOf("outer", "inner"), exceptions.map { it["message"].asString })
        assertEquals(IllegalArgumentException::class.java.name, exceptions[1]["type"].asString)
        // A frame's method is the class name and the method name joined by a dot, and its line
        // number is kept as a string.
        assertEquals(error.stackTrace[0].className + "." + error.stackTrace[0].methodName, frame["method"].asString)
        assertEquals(error.stackTrace[0].lineNumber.toString(), frame["line"].asString)
        // The top frame is in this test class and is flagged as application code, while JUnit
        // frames deeper in the same stack are not.
        assertTrue(frame["is_application"].asBoolean)
        assertFalse(isApplicationFrameOf(exceptions[0], "org.junit."))
        // Every other live thread follows, unblamed.
        assertTrue(threads.size() > 1)
        // drop(1) skips the blamed thread, so every other thread must have is_blamed false.
        assertTrue(threads.drop(1).none { it.asJsonObject["is_blamed"].asBoolean })
    }

    /**
     * Finds the first frame whose method starts with prefix and returns its flag; first throws
     * NoSuchElementException if no frame matches.
     */
    private fun isApplicationFrameOf(exception: JsonObject, prefix: String): Boolean {
        return exception["frames"].asJsonArray.map { it.asJsonObject }
            .first { it["method"].asString.startsWith(prefix) }["is_application"].asBoolean
    }

    @Test
    fun crashHookTellsItsListenersThenTheHandlerBeforeIt() {
        val calls = mutableListOf<String>()
        val hook = ShakeUncaughtExceptionHandler()
        // This listener throws. The assertions show that its failure neither stops the next
        // listener nor stops the wrapped handler.
        hook.addCrashListener { _, _ -> throw IllegalStateException("listener failed") }
        hook.addCrashListener { _, error -> calls.add("listener ${error.message}") }
        hook.setDefaultHandler { _, error -> calls.add("previous ${error.message}") }

        // Called directly, so no real crash or thread termination takes place.
        hook.uncaughtException(Thread.currentThread(), RuntimeException("boom"))

        // The listener entry comes before the previous-handler entry, which shows that listeners
        // run first.
        assertEquals(listOf("listener boom", "previous boom"), calls)
    }

    @Test
    fun storedReportsComeBackAndBrokenOnesAreDropped() {
        val storage = ReportStorage()
        val dir = File(app.filesDir, "stored").apply { mkdirs() }
        // Only reportType and metadata go through the constructor; the local paths and the stack
        // trace are set afterwards and are checked one by one.
        val report = ShakeReport(reportType = "fatal", metadata = hashMapOf("plan" to "pro"))
        report.localScreenshot = "/screens/1.jpeg"
        report.localFiles.add(ShakeFile("log", "/files/log.txt"))
        report.stackTrace = "trace"

        // saveReport returns the file it wrote, which loadReport then reads.
        val file = storage.saveReport(report, dir)
        val loaded = storage.loadReport(file)!!

        assertEquals(report, loaded)
        assertEquals("/screens/1.jpeg", loaded.localScreenshot)
        // A path saved as a string comes back as a File with the same path.
        assertEquals(listOf(File("/files/log.txt")), loaded.localFiles.map { it.file })
        assertEquals("trace", loaded.stackTrace)

        // Unparseable content gives null rather than an exception, and so does a file that does
        // not exist.
        file.writeText("not a report")
        assertNull(storage.loadReport(file))
        assertNull(storage.loadReport(File(dir, "missing.object")))
    }

    @Test
    fun pendingReportsListOnlyTheUsersOwnNewestFirst() = runBlocking {
        val sender = ReportSender(app)
        // The reports folder is emptied first, so only the three reports saved below are counted.
        ReportSender.getReportsDir(app).deleteRecursively()
        // Each of the two user reports gets its title from a custom field with the key "title".
        val older = ShakeReport(userReported = true, issueReportedTime = "2026-01-01T10:00:00.000000+0000",
            customFields = listOf(com.syvinor.shake.internal.domain.models.CustomField("title", "Title", "older")))
        val newer = older.copy(issueReportedTime = "2026-01-02T10:00:00.000000+0000",
            customFields = listOf(com.syvinor.shake.internal.domain.models.CustomField("title", "Title", "newer")))
        sender.saveReport(older)
        // The sleeps space the saves at least 2 ms apart, so the reports are saved in a clear
        // order.
        Thread.sleep(2)
        // This report is not user-reported and must be left out of the list.
        sender.saveReport(ShakeReport(userReported = false, reportType = "non_fatal"))
        Thread.sleep(2)
        sender.saveReport(newer)

        // execute returns a Flow, and first() takes its first emission, the current list.
        val tickets = ReportsUseCase(sender, ReportTicketMapper(TimeAgoFormatter()), ReportChangeSignal()).execute(Unit).first()

        // Only the two user reports appear, with the later issueReportedTime first.
        assertEquals(listOf("newer", "older"), tickets.map { it.title })
    }

    @Test
    fun aSavedCrashSentAsItIsKeepsItsMediaWhileAFormTakesItsAttachments() {
        val sent = mutableListOf<ShakeReport>()
        // sendReport is overridden to record each report instead of uploading it, so sent holds
        // the reports in the order they were passed on.
        val sender = object : ReportSender(app) {
            override fun sendReport(report: ShakeReport, callback: ReportUploadCallback?) {
                sent.add(report)
            }
        }
        val enricher = ReportEnricher(
            TouchEventHandler(ShakeDatabase(app, DbObservables()), FeatureFlagsImpl(), PrivacyFilters()), sender
        )
        val crash = ShakeReport(reportType = "fatal")
        crash.localScreenshot = "/screens/crash.jpeg"
        crash.localVideo = "/crash/video.mp4"

        // With no attachment list, the crash's own screenshot and video pass through unchanged.
        enricher.attachToReport(crash)

        assertEquals("/screens/crash.jpeg", sent[0].localScreenshot)
        assertEquals("/crash/video.mp4", sent[0].localVideo)

        val feedback = ShakeReport(reportType = "manual")
        feedback.localScreenshot = "/screens/shake.jpeg"
        // The MIME type decides where each attachment goes: the image replaces the screenshot
        // taken at shake time, the video becomes localVideo, and the plain-text file joins
        // localFiles under its fileName.
        enricher.attachToReport(feedback, listOf(
            Attachment(editingFile = "/a/notes.txt", fileName = "notes", mimeType = "text/plain"),
            Attachment(editingFile = "/a/clip.mp4", fileName = "clip", mimeType = "video/mp4"),
            Attachment(editingFile = "/a/shot.png", fileName = "shot", mimeType = "image/png"),
        ))

        assertEquals("/a/shot.png", sent[1].localScreenshot)
        assertEquals("/a/clip.mp4", sent[1].localVideo)
        assertEquals(listOf("notes"), sent[1].localFiles.map { it.name })
    }
}
