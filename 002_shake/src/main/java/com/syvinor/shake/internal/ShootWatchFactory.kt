package com.syvinor.shake.internal

import android.content.Context

/**
 * Makes the screenshot watch over the device's image store.
 */
internal class ShootWatchFactory(private val context: Context) {

    fun create(listener: ShootWatch.Listener): ShootWatch = ShootWatch(context.contentResolver, listener)
}
