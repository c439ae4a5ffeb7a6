package com.syvinor.shake.internal

import android.app.Activity
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Lists the windows that belong to an activity, read from the process's window manager.
 */
internal object WindowInfoProvider {

    /**
     * The activity's own window comes first, then its dialogs and popups in the order they were
     * added, so later ones are drawn on top.
     */
    @JvmStatic
    fun getWindowViewInfos(activity: Activity): MutableList<WindowViewInfo> {
        val window = activity.window
        // The activity's own window is added first and unconditionally. The list is never empty,
        // even if the reflection below fails.
        val infos = mutableListOf(WindowViewInfo(window.decorView, window.attributes, window))
        try {
            // WindowManagerGlobal is a hidden platform class. Any failure to read it is caught
            // below, and only the activity's own window is returned.
            val globalClass = Class.forName("android.view.WindowManagerGlobal")
            val global = globalClass.getMethod("getInstance").invoke(null)
            // mViews and mParams are parallel lists: index i in one matches index i in the other.
            // getOrNull covers a shorter params list.
            val views = readField(globalClass, global, "mViews") as List<*>
            val params = readField(globalClass, global, "mParams") as List<*>
            val appToken = window.attributes.token
            val decorToken = window.decorView.windowToken

            for (i in views.indices) {
                val view = views[i] as? View ?: continue
                val layoutParams = params.getOrNull(i) as? WindowManager.LayoutParams ?: continue
                if (view === window.decorView || layoutParams.token == null) continue
                // Keeps windows tied to this activity: those sharing its app token, and those
                // whose token is the decor view's window token.
                if (layoutParams.token === appToken || layoutParams.token === decorToken) {
                    infos.add(WindowViewInfo(view, layoutParams, windowOf(view)))
                }
            }
        } catch (e: Exception) {
            Logger.debug("Failed to list windows.", e)
        }
        return infos
    }

    private fun readField(type: Class<*>, target: Any?, name: String): Any? {
        val field = type.getDeclaredField(name)
        field.isAccessible = true
        return field.get(target)
    }

    /**
     * A dialog's decor view keeps its window in a field; any other view has none.
     */
    private fun windowOf(view: View): Window? {
        // Walks up the superclasses, since the field may be declared on a parent class. After
        // Object the loop ends and gives null.
        var type: Class<*>? = view.javaClass
        while (type != null) {
            try {
                return readField(type, view, "mWindow") as? Window
            } catch (e: NoSuchFieldException) {
                type = type.superclass
            }
        }
        return null
    }
}
