/*
 * Builds view models for the SDK screens. An instance passes its own constructor arguments to
 * LogsViewModel, while getInstance returns a separate factory that assembles HomeViewModel from
 * SdkState and ComponentRegistry.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactory(private val application: Application,
                                private val mode: Int,
                                private val data: ArrayList<DetailRow>,
                                private val repository: ActivityHistoryLogWriter?,
                                private val settings: HasUnreadTicketMessagesUseCase?) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype such as ViewModel itself and returns a
        // LogsViewModel for it.
        if (modelClass.isAssignableFrom(LogsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return LogsViewModel(application, mode, data, repository, settings) as T
        }
        // Any other class is rejected, HomeViewModel included.
        throw IllegalArgumentException("Unknown ViewModel class")
    }

    companion object {
        /**
         * The home screen's factory: HomeViewModel takes each collaborator from ComponentRegistry,
         * and one that is not registered leaves its part of the screen out.
         */
        fun getInstance(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // This factory ignores modelClass and always builds a HomeViewModel, reading each
            // collaborator from ComponentRegistry when create runs rather than when getInstance is
            // called.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = HomeViewModel(
                SdkState.getApplication(),
                ComponentRegistry.getPendingReportItemMapper(),
                ComponentRegistry.getTicketListItemMapper(),
                ComponentRegistry.getFetchTicketsUseCase(),
                ComponentRegistry.getGetTicketsUseCase(),
                ComponentRegistry.getReportsUseCase(),
                ComponentRegistry.getUserFlowUseCase(),
                ComponentRegistry.getReportDataUpdater(),
            ) as T
        }
    }
}
