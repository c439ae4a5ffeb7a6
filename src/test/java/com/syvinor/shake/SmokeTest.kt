package com.syvinor.shake

import android.app.Activity
import com.syvinor.shake.internal.ComponentRegistry
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    companion object { var started = false }
    @Before fun s() { if (!started) { StandIn.url; Shake.start(RuntimeEnvironment.getApplication(), "smoke-key"); started = true } }
    fun check(n: String) {
        val t0 = System.currentTimeMillis()
        val app = RuntimeEnvironment.getApplication()
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        println("CHECK $n sameApp=${app === com.syvinor.shake.internal.SdkState.getApplication()} current=${ComponentRegistry.getScreenProvider()?.currentActivityReference()?.get() === a} t=${System.currentTimeMillis()} ")
    }
    @Test fun a() = check("a")
    @Test fun b() = check("b")
}
