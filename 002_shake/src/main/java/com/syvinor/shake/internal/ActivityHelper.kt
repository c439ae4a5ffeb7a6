package com.syvinor.shake.internal

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Keeps the soft keyboard from staying open across the SDK's screens: a screen hides it as it is
 * created, and each back navigation hides it too.
 */
internal object ActivityHelper {

    fun track(activity: Activity) = hideKeyboard(activity)

    fun attach(activity: Activity) = hideKeyboard(activity)

    fun setup(activity: Activity) = hideKeyboard(activity)

    fun onNavigatedBack(activity: Activity) = hideKeyboard(activity)

    private fun hideKeyboard(activity: Activity) {
        val inputManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Nothing happens when the input method service is missing. Flags 0 hides the keyboard
        // however it was opened, not only when it was shown implicitly.
        inputManager?.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }
}
