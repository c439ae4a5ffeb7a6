/*
 * Drives the SDK through Shake's private static methods the way a wrapper would, finding each one
 * by reflection. It sets wrapper info, starts from an activity that is already running, and
 * inserts a network request and a notification event through the wrapper entry points. The backend
 * must see the wrapper's platform, the report must carry the wrapper's version name as
 * sdk_version, and its log must hold both events.
 */
package com.syvinor.shake

import android.app.Activity
import android.content.Intent
import com.syvinor.shake.internal.DateUtils
import com.syvinor.shake.internal.domain.models.NetworkRequest
import com.syvinor.shake.internal.domain.models.NotificationEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Job 17: the private entry points a wrapper SDK calls by name.
 */
@RunWith(RobolectricTestRunner::class)
class ShakeWrapperTest {

    /**
     * Picks the only declared method with this name whose last parameter is type, which tells
     * apart overloads that differ in the last parameter. single() throws when none or several
     * match, and invoke gets null as its target because the methods are static.
     */
    private fun call(name: String, type: Class<*>, vararg args: Any?) {
        val method = Shake::class.java.declaredMethods.single { it.name == name && it.parameterTypes.last() == type }
        method.isAccessible = true
        method.invoke(null, *args)
    }

    @Test
    fun wrapperStartsFromItsRunningScreenWithItsOwnInfoAndHandsOverEvents() {
        // device() prepares the host without starting the SDK, which the wrapper entry point does
        // below.
        val app = device()
        // The wrapper's screen is already running when it starts Shake.
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()

        call("setShakeInfo", ShakeInfo::class.java, ShakeInfo().apply { platform = "Flutter"; versionName = "3.1.0"; versionCode = "310" })
        call("startFromWrapper", String::class.java, screen, "wrapper-key")

        val registered = waitFor("registered app") { received("apps").firstOrNull() }
        assertEquals("Flutter", registered.getString("platform"))
        // The replayed start and resume made the running screen the current one: Shake opens from it.
        Shake.show(ShakeScreen.HOME)
        // The opened screen has no FLAG_ACTIVITY_NEW_TASK, which shows Shake launched it from the
        // running activity rather than from the application context.
        assertEquals(0, openedScreen(app).flags and Intent.FLAG_ACTIVITY_NEW_TASK)

        call("insertNetworkRequest", NetworkRequest::class.java, NetworkRequest().apply {
            method = "GET"; url = "https://api.example/cart"; statusCode = "200"; timestamp = DateUtils.currentTimestamp()
        })
        call("insertNotificationEvent", NotificationEvent::class.java, NotificationEvent(7, "Sale", "Half price"))
        waitForHistory(app) { it.networkRequests.isNotEmpty() && it.notificationEvents.isNotEmpty() }
        Shake.silentReport("From the wrapper", null, ShakeReportConfiguration())

        val report = waitForReport("From the wrapper")
        // The report's sdk_version is the versionName given to setShakeInfo, not the SDK's own
        // version.
        assertEquals("3.1.0", report.getString("sdk_version"))
        val history = report.getJSONObject("log")
        assertEquals("https://api.example/cart", history.getJSONArray("network_requests").items().single().getString("url"))
        assertEquals("Sale", history.getJSONArray("notification_events").items().single().getString("title"))
    }
}
