package com.syvinor.shake

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.syvinor.shake.internal.SdkState
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    companion object { var started = false; var got = 0 }
    @Before fun s() { if (!started) { StandIn.url; Shake.start(RuntimeEnvironment.getApplication(), "smoke-key"); started = true
        SdkState.getApplication().registerReceiver(object : BroadcastReceiver() { override fun onReceive(c: Context, i: Intent) { got++ } }, IntentFilter("x.y"))
        File(SdkState.getApplication().filesDir, "f").writeText("x") } }
    fun check(n: String) {
        Shake.show(ShakeScreen.HOME)
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        val i = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("x.y"))
        SdkState.getApplication().sendBroadcast(Intent("x.y"))
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        println("CHECK $n intent=$i got=$got file=${File(SdkState.getApplication().filesDir, "f").exists()} ${SdkState.getApplication().filesDir}")
        val a = org.robolectric.Robolectric.buildActivity(com.syvinor.shake.ui.ShakeActivity::class.java, Intent().putExtra("shakeScreen", 0)).setup().get()
        println("CHECK $n activity ok ${a.supportFragmentManager.fragments}")
    }
    @Test fun a() = check("a")
    @Test fun b() = check("b")
}
