/*
 * Lets ViewModelProvider create a view model from the held Application, supporting only classes
 * assignable from HomeScreenViewModel.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class HomeViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(HomeScreenViewModel::class.java)) {
                return HomeScreenViewModel(application) as T
            }
            // Any other requested class ends here with an exception.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
