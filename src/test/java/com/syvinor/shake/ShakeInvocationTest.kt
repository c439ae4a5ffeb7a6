/*
 * Opens the SDK's screen over a host screen twice, first with accelerometer events and then with
 * the floating report button. Each time it checks the opened intent: ShakeActivity first, then the
 * same shakeScreen extra both times. The accelerometer is added to the shadow SensorManager before
 * startShake, and the test waits for the SDK's listener before sending any event. In between, the
 * SDK screen is closed and the host resumed, so the button is switched on while the host is again
 * the screen in front.
 */
package com.syvinor.shake

import android.app.Activity
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import com.syvinor.shake.ui.ShakeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * Job 4: shaking the device, and the floating report button, open the SDK's screen over the
 * host's.
 */
@RunWith(RobolectricTestRunner::class)
class ShakeInvocationTest {

    @Test
    fun shakingAndTheFloatingButtonOpenANewTicket() {
        val app = RuntimeEnvironment.getApplication()
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        sensors.addSensor(accelerometer)
        startShake()
        val hostScreen = Robolectric.buildActivity(Activity::class.java).setup()
        val host = hostScreen.get()

        // Events sent before a listener is registered would reach no one.
        waitFor("shake listener") { sensors.listeners.firstOrNull() }
        // A gentle move, then a hard shake: 20 m/s² within 200 ms is over the threshold of 600.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, 9.8f)).setTimestamp(1_000_000_000L).build())
        // Timestamps are in nanoseconds, so the events are 200 ms apart: at 1.0 s, 1.2 s and 1.4
        // s.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0.5f, 0f, 9.8f)).setTimestamp(1_200_000_000L).build())
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(20f, 0f, 9.8f)).setTimestamp(1_400_000_000L).build())
        val shaken = openedScreen(app)
        assertEquals(ShakeActivity::class.java.name, shaken.component!!.className)
        assertEquals(1, shaken.getIntExtra("shakeScreen", -1))
        // The user closes the SDK's screen and is back on the host's.
        hostScreen.pause()
        val shake = Robolectric.buildActivity(ShakeActivity::class.java, shaken).setup()
        // closeShake is called on the activity as a user closing the screen; the host resumes only
        // after the SDK screen has paused.
        shake.get().closeShake()
        shake.pause()
        hostScreen.resume()

        Shake.getReportConfiguration().isShowFloatingReportButton = true
        val windows = Shadow.extract<ShadowWindowManagerImpl>(host.windowManager)
        // The button lives in a window added through the host's WindowManager, so it is searched
        // for among the shadow's views rather than in the host's layout.
        val button = waitFor("floating button") { windows.views.firstNotNullOfOrNull { it.findViewById<View>(R.id.report_button_container) } }
        button.performClick()
        assertEquals(1, openedScreen(app).getIntExtra("shakeScreen", -1))
    }
}
