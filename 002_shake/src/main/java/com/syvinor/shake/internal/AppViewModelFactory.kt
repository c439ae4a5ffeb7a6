/*
 * Supplies ViewModel instances to the lifecycle library, building only EditorViewModel with the
 * Application given to this factory.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class AppViewModelFactory(
    private val application: Application
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom also accepts a supertype of EditorViewModel; a request for any
            // other class throws IllegalArgumentException.
            modelClass.isAssignableFrom(EditorViewModel::class.java) -> {
                EditorViewModel(application) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
