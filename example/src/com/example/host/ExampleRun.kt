package com.example.host

import android.widget.Button
import com.syvinor.shake.StandIn
import com.syvinor.shake.internal.FileLocator
import com.syvinor.shake.ui.ShakeActivity
import com.syvinor.shake.openedScreen
import com.syvinor.shake.received
import com.syvinor.shake.waitFor
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * Runs the example host under Robolectric against the backend stand-in: the app starts the SDK, the
 * user presses the host's button and the SDK's home screen opens. Prints what the SDK logged and what
 * the stand-in received. `mvn -B test -Dtest=ExampleRun`
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ExampleRun {
    companion object {
        @JvmStatic
        @BeforeClass
        fun standIn() {
            // Read before any test so StandIn is set up before the test's app calls Shake.start.
            StandIn.url
        }
    }

    @Test
    fun hostStartsTheSdkAndOpensItsHome() {
        val app = RuntimeEnvironment.getApplication()
        // Waits for the key ExampleApplication started with to reach StandIn's apps.
        waitFor("the app registered") { received("apps").firstOrNull { it.getString("api_key") == "example-api-key" } }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (activity.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as Button)
            .performClick()
        // Robolectric only records the started intent; it is run as an activity below.
        val started = openedScreen(app)
        assertEquals(ShakeActivity::class.java.name, started.component?.className)
        Robolectric.buildActivity(ShakeActivity::class.java, started).setup()

        println("== What the SDK logged")
        ShadowLog.getLogs().filter { it.tag == "Shake" }.forEach { println("${it.type} ${it.msg}") }
        // The log file may be absent; then only the ShadowLog lines print.
        FileLocator.getLogFile(app).takeIf { it.exists() }?.readLines()?.forEach(::println)
        println("== What the stand-in received")
        println(StandIn.state().toString(2))
    }
}
