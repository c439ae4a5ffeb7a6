package com.syvinor.shake

import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.BatteryManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syvinor.shake.internal.DbObservables
import com.syvinor.shake.internal.ShakeDatabase
import com.syvinor.shake.internal.ActivityHistoryLoader
import com.syvinor.shake.internal.domain.models.ActivityHistory
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import java.util.UUID
import java.util.concurrent.TimeUnit

/** Runs the main looper and checks again until [check] gives a value, for up to 10 s. */
fun <T : Any> waitFor(what: String, check: () -> T?): T {
    // The deadline is 10 s from the first call.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Runs posted main-thread work before each check.
        ShadowLooper.idleMainLooper()
        check()?.let { return it }
        // The check runs before the deadline test, so a value ready at the last moment still
        // counts.
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        // The 50 ms pause lets network and database threads move on between checks.
        Thread.sleep(50)
    }
}

/**
 * The host device: the stand-in as its backend, Wi-Fi, and what every device has and
 * Robolectric's lacks: the sticky battery broadcast (reports carry the battery level), a clock
 * that has run for a while (the SDK's buttons ignore taps within a second of the clock's start) and
 * the content providers the manifest declares, which a device creates when the app's process starts.
 */
@Suppress("DEPRECATION")
fun device(): Application {
    // Starts the server and sets the SDK's URLs before anything can read them.
    StandIn.url
    // Moves the clock on a minute, so taps are not ignored for coming within a second of the
    // clock's start.
    ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES)
    val app = RuntimeEnvironment.getApplication()
    // providers is null when the manifest declares none.
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
    }
    shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(wifi())
    // A level of 80 on a scale of 100 gives a battery level of 80%.
    app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
    return app
}

@Suppress("DEPRECATION")
fun wifi(): NetworkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)

/** Starts the SDK as a host app does. */
fun startShake(key: String = "key-" + UUID.randomUUID()): Application = device().also { Shake.start(it, key) }

/** The next screen the app or the SDK opened. */
fun openedScreen(app: Application): Intent = waitFor("an opened screen") { shadowOf(app).nextStartedActivity }

/**
 * Lists a JSON array of objects so Kotlin's collection calls work on it.
 */
fun JSONArray.items(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

/** One of the stand-in's lists: apps, users, sockets, tickets, reports, files. */
fun received(name: String): List<JSONObject> = StandIn.state().getJSONArray(name).items()

/** The report whose title field is [title], as the stand-in received it. */
fun waitForReport(title: String): JSONObject = waitFor("report \"$title\"") {
    // A report without custom_fields gives null, and "== true" turns that into no match.
    received("reports").map { it.getJSONObject("report") }.firstOrNull { report ->
        report.optJSONArray("custom_fields")?.items()?.any { it.optString("type") == "title" && it.optString("value") == title } == true
    }
}

fun download(url: String): ByteArray =
    OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

/** Waits until the SDK's activity history on disk holds what [until] looks for. */
fun waitForHistory(app: Application, until: (ActivityHistory) -> Boolean) {
    // A separate connection to the SDK's database, closed once the history matches.
    val db = ShakeDatabase(app, DbObservables())
    waitFor("activity history") { ActivityHistoryLoader(db).load().takeIf(until) }
    db.close()
}

/** The first view on screen whose text shows [text]. */
fun View.withText(text: String): View? = when {
    // contains, not equals, so a longer text that includes [text] also matches.
    this is TextView && this.text.contains(text) -> this
    // Depth-first in child order, so the first match in layout order wins.
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}

/** Clicks the view, or the nearest view around it that handles clicks, as a tap on it would. */
fun View.tap() {
    var view: View? = this
    // Climbs to the nearest ancestor with a click listener; the !! fails if there is none.
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    view!!.performClick()
}
