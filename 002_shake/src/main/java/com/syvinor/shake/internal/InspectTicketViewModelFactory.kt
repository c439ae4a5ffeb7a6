/*
 * Builds InspectTicketViewModel instances for a ViewModelProvider, passing on the application, the
 * report and the three nullable collaborators that the factory holds.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syvinor.shake.internal.domain.models.ShakeReport

internal class InspectTicketViewModelFactory(
    private val application: Application,
    private val shakeReport: ShakeReport,
    private val fetchUserUseCase: FetchUserUseCase?,
    private val reportPreviewGenerator: ReportPreviewGenerator?,
    private val hasUnreadTicketMessagesUseCase: HasUnreadTicketMessagesUseCase?
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype such as ViewModel itself, and
        // this view model is returned for it; any other class falls through to the exception.
        if (modelClass.isAssignableFrom(InspectTicketViewModel::class.java)) {
            return InspectTicketViewModel(
                application,
                shakeReport,
                fetchUserUseCase,
                reportPreviewGenerator,
                hasUnreadTicketMessagesUseCase
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
