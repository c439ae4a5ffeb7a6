/*
 * Copies each Boolean from a flow into the view model's unread-messages live data.
 */
package com.syvinor.shake.internal

import kotlinx.coroutines.flow.FlowCollector

internal class UnreadFlagCollector(
    private val viewModel: LogsViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.hasUnreadMessagesLiveData.value = value
    }
}
