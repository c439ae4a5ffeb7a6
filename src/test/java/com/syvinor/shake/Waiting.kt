package com.syvinor.shake

import org.robolectric.shadows.ShadowLooper

/** Runs the main looper and checks again until [check] gives a value, for up to 10 s. */
fun <T : Any> waitFor(what: String, check: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        ShadowLooper.idleMainLooper()
        check()?.let { return it }
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(50)
    }
}
