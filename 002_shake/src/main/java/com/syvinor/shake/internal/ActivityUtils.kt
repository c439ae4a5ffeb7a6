package com.syvinor.shake.internal

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.syvinor.shake.ui.ShakeActivity
import com.syvinor.shake.ui.permissions.RequestPermissionActivity

/**
 * Tells the SDK's own activities from the app's, and opens links.
 */
internal object ActivityUtils {

    private const val SDK_PACKAGE = "com.syvinor.shake"

    /**
     * True for activities outside the SDK's package, the ones whose touches and crashes belong to
     * the app.
     */
    @JvmStatic
    fun isNonSdkActivity(activity: Activity): Boolean {
        // Goes by the runtime class name, so an app subclass of an SDK activity that is declared
        // in the app's package counts as non-SDK.
        return !activity.javaClass.name.startsWith(SDK_PACKAGE)
    }

    @JvmStatic
    fun isShakeActivity(activity: Activity): Boolean {
        return activity is ShakeActivity
    }

    @JvmStatic
    fun isRequestPermissionActivity(activity: Activity): Boolean {
        return activity is RequestPermissionActivity
    }

    /**
     * Opens the link in a browser; nothing happens when no app can show it.
     */
    @JvmStatic
    fun openUrl(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // A context that is not an activity has no task of its own, so the new activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.debug("No app can open $url", e)
        }
    }

    /**
     * Only the app's own services are listed, which is all the SDK asks about.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        // Int.MAX_VALUE asks for every running service the call returns. A missing ActivityManager
        // counts as not running.
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }
}
