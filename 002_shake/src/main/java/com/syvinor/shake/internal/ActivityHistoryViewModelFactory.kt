/*
 * Supplies ActivityHistoryViewModel instances to the AndroidX ViewModelProvider, passing on the
 * application, the report and two collaborators that may be null.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syvinor.shake.internal.domain.models.ShakeReport

internal class ActivityHistoryViewModelFactory(
    private val application: Application,
    private val shakeReport: ShakeReport,
    private val activityHistoryLogWriter: ActivityHistoryLogWriter?,
    private val hasUnreadTicketMessagesUseCase: HasUnreadTicketMessagesUseCase?,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        when {
            // The check passes when the requested class is ActivityHistoryViewModel or a supertype
            // of it, so the unchecked cast to T succeeds.
            modelClass.isAssignableFrom(ActivityHistoryViewModel::class.java) -> {
                ActivityHistoryViewModel(
                    application,
                    shakeReport,
                    activityHistoryLogWriter,
                    hasUnreadTicketMessagesUseCase
                ) as T
            }
            else -> {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
}
