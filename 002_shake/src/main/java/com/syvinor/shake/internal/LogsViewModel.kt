package com.syvinor.shake.internal

import android.app.Application
import android.text.InputType

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import java.io.File

import kotlinx.coroutines.launch

internal class LogsViewModel(
    application: Application,
    private val titleRes: Int,
    private val data: ArrayList<DetailRow>,
    private val logWriter: ActivityHistoryLogWriter?,
    private val hasUnreadTicketMessagesUseCase: HasUnreadTicketMessagesUseCase?
) :
    AndroidViewModel(application) {
    /**
     * Items to be displayed
     */
    val itemsLiveData = MutableLiveData<ChatUiState>()

    /**
     * Internal cache file
     */
    val logFile = SingleEventLiveData<File>()

    val hasUnreadMessagesLiveData = SingleEventLiveData<Boolean>()

    /**
     * Watching for unread messages starts before the items are built; both run once, when the view
     * model is created.
     */
    init {
        // Watch for unread ticket messages
        collectUnreadMessages()

        // Build items
        buildItems()
    }

    private fun buildItems() {
        // Build chat ui state
        val chatState = ChatUiState()

        // Add title
        chatState.items.add(HeadingItem(text = getApplication<Application>().getString(titleRes)))

        // Add items
        data.forEach { row ->
            chatState.items.add(
                InputItem(
                    textRes = row.label,
                    hint = row.value,
                    enabled = false,
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                )
            )

            // Add validation item as separator
            chatState.items.add(ValidationItem())
        }

        // LiveData update
        itemsLiveData.value = chatState
    }

    private fun collectUnreadMessages() {
        viewModelScope.launch {
            // Collection is tied to `viewModelScope`; when no use case is present, nothing is
            // collected and `hasUnreadMessagesLiveData` never emits.
            hasUnreadTicketMessagesUseCase?.execute(null)?.collect(UnreadFlagCollector(this@LogsViewModel))
        }
    }

    /**
     * Writes logs (Activity history) to the file and assigns the file to logFile if it exists
     */
    fun writeLogFile() {
        val app = getApplication<Application>()

        // Generate filename based on title, app name and current timestamp
        val filename = "${app.getAppName()}_${
            app.getLocalizedString(titleRes).toSnakeCase()
        }_${DateUtils.currentTimestamp()}.log"
        val file = File(app.cacheDir, filename)

        logWriter?.writeActivityHistory(
            ActivityHistoryLogWriter.Params(
                filePath = file.absolutePath,
                data = data
            )
        )

        // No event is published when the writer is absent or when no file got written.
        if (file.exists()) {
            logFile.value = file
        }
    }
}
