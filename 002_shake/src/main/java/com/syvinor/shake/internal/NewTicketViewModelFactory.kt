/*
 * Lets a ViewModelProvider build NewTicketViewModel from the report, form and optional helpers
 * this factory was given.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syvinor.shake.form.ShakeForm
import com.syvinor.shake.internal.domain.models.ShakeReport

internal class NewTicketViewModelFactory(
    private val application: Application,
    private val shakeReport: ShakeReport,
    private val form: ShakeForm,
    private val reportEnricher: ReportEnricher?,
    private val attachmentFactory: AttachmentFactory?,
    private val hasUnreadTicketMessagesUseCase: HasUnreadTicketMessagesUseCase?,
) : ViewModelProvider.Factory {

    /**
     * Only NewTicketViewModel or one of its supertypes can be built; any other class throws.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts NewTicketViewModel and any supertype, such as ViewModel itself,
        // because the built object is an instance of all of them. The unchecked cast holds for
        // exactly those classes.
        if (modelClass.isAssignableFrom(NewTicketViewModel::class.java)) {
            // The nullable helpers are passed on as given, null included.
            return NewTicketViewModel(
                application,
                shakeReport,
                form,
                reportEnricher,
                attachmentFactory,
                hasUnreadTicketMessagesUseCase
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
