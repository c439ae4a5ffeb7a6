/*
 * Backs the inspect-ticket screen. On creation it builds one ChatUiState holding a heading, a
 * subtitle and a row of action buttons, then starts collecting the unread-message flow. Each
 * button's handler pushes its details into its own LiveData, which the screen observes. Metadata
 * is built in a coroutine because it waits for the user and the report preview.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.GsonBuilder
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent
import com.syvinor.shake.internal.domain.models.ShakeReport
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

internal class InspectTicketViewModel(
    application: Application,
    private val shakeReport: ShakeReport,
    private val fetchUserUseCase: FetchUserUseCase?,
    private val reportPreviewGenerator: ReportPreviewGenerator?,
    private val hasUnreadTicketMessagesUseCase: HasUnreadTicketMessagesUseCase?
) :
    AndroidViewModel(application) {

    /**
     * Set once in init with the screen's item list; nothing here updates it afterwards.
     */
    val ticketLiveData: MutableLiveData<ChatUiState> = MutableLiveData()
    val crashDetailsState: SingleEventLiveData<ArrayList<DetailRow>> = SingleEventLiveData()
    val activityHistoryPressed: SingleEventLiveData<Boolean> = SingleEventLiveData()
    val metadataState: SingleEventLiveData<ArrayList<DetailRow>> = SingleEventLiveData()
    val hasUnreadMessagesState: SingleEventLiveData<Boolean> = SingleEventLiveData()

    /**
     * Both run during construction, so ticketLiveData already holds a state when the screen first
     * observes it.
     */
    init {
        populateItems()
        collectUnreadMessages()
    }

    private fun populateItems() {
        val state = ChatUiState()
        state.items.add(HeadingItem(R.string.shake_sdk_inspect_ticket_title))
        state.items.add(SubtitleItem(R.string.shake_sdk_inspect_ticket_subtitle))
        state.items.add(ItemListRow(buildActionButtons()))
        ticketLiveData.value = state
    }

    private fun buildActionButtons(): List<PanelItem> {
        val data = mutableListOf<PanelItem>()

        val events = arrayListOf<ActivityHistoryEvent>()
        // All seven history categories are merged; a null activityHistory or a null category adds
        // nothing.
        events.addAll(shakeReport.activityHistory?.touchEvents ?: emptyList())
        events.addAll(shakeReport.activityHistory?.networkRequests ?: emptyList())
        events.addAll(shakeReport.activityHistory?.systemEvents ?: emptyList())
        events.addAll(shakeReport.activityHistory?.activityEvents ?: emptyList())
        events.addAll(shakeReport.activityHistory?.notificationEvents ?: emptyList())
        events.addAll(shakeReport.activityHistory?.logEvents ?: emptyList())
        events.addAll(shakeReport.activityHistory?.consoleLogEvents ?: emptyList())

        // Newest first: timestamps 5, 9, 2 become 9, 5, 2. The size check only skips sorting an
        // empty or single-item list.
        if (events.size > 1) {
            events.sortByDescending { it.timestamp }
        }

        // The activity button appears only when at least one event exists, and its prefix shows
        // the merged count: 3 touches plus 2 logs give "5".
        if (events.size > 0) {
            data.add(
                PanelItem(
                    iconRes = R.drawable.shake_sdk_ic_activity_history,
                    titleRes = R.string.shake_sdk_inspect_ticket_activity_button,
                    onPressed = ({
                        onActivityHistoryPressed()
                    }),
                    prefix = events.size.toString()
                )
            )
        }

        // The metadata button is always added and the crash button only for crash reports, so the
        // list holds one to three buttons.
        data.add(
            PanelItem(
                iconRes = R.drawable.shake_sdk_ic_metadata,
                titleRes = R.string.shake_sdk_inspect_ticket_metadata_button,
                onPressed = ({
                    onMetadataPressed()
                }),
            )
        )

        if (shakeReport.isCrashReport) {
            data.add(
                PanelItem(
                    iconRes = R.drawable.shake_sdk_ic_crash_detected,
                    titleRes = R.string.shake_sdk_inspect_ticket_crash_button,
                    onPressed = ({
                        onCrashPressed()
                    }),
                )
            )
        }

        return data
    }

    private fun collectUnreadMessages() {
        viewModelScope.launch {
            // With no use case nothing is collected and hasUnreadMessagesState stays unset;
            // otherwise each emitted value is forwarded while viewModelScope is active.
            hasUnreadTicketMessagesUseCase?.execute(null)?.collect {
                hasUnreadMessagesState.value = it
            }
        }
    }

    private fun onActivityHistoryPressed() {
        activityHistoryPressed.value = true
    }

    private fun onMetadataPressed() {
        // Launched because buildMetadataItems suspends; the state is set only once it returns.
        viewModelScope.launch {
            metadataState.value = buildMetadataItems()
        }
    }

    private fun onCrashPressed() {
        crashDetailsState.value = buildCrashDetails()
    }

    private fun buildCrashDetails(): ArrayList<DetailRow> {
        // A missing stack trace shows as an empty string rather than dropping the row.
        return arrayListOf(
            DetailRow(
                R.string.shake_sdk_activity_history_detail_crash,
                shakeReport.stackTrace ?: ""
            )
        )
    }


    private suspend fun buildMetadataItems(): ArrayList<DetailRow> {
        val gson = GsonBuilder().setPrettyPrinting().create()
        // Either dependency may be null, in which case user is null and the preview falls back to
        // an empty string.
        val user = fetchUserUseCase?.execute(null)
        val preview = reportPreviewGenerator?.execute(
            ReportPreviewGenerator.Params(
                shakeReport = shakeReport
            )
        ) ?: ""

        // Only an empty map shows "/"; a null map goes to gson.toJson, which renders it as "null".
        val ticketMetadata =
            if (shakeReport.metadata?.isEmpty() == true) "/" else gson.toJson(shakeReport.metadata)
        // Here a null user, null metadata or empty metadata all show "/".
        val userMetadata =
            if (user?.metadata.isNullOrEmpty()) "/" else gson.toJson(user?.metadata)

        return arrayListOf(
            DetailRow(R.string.shake_sdk_ticket_metadata_title, ticketMetadata),
            DetailRow(R.string.shake_sdk_user_metadata_title, userMetadata),
            DetailRow(R.string.shake_sdk_automatically_collected_data_title, preview)
        )
    }

}
