/*
 * Holds the state of a chat screen that sends one message as a new report. It shows the typed
 * message as pending with a sending label, submits it with the ShakeReport, then publishes the
 * returned title or raises an error flag. On creation it starts two collections in viewModelScope,
 * which stop when the model is cleared: the user flow into user and the chatRepository flow into
 * loadingState. Any optional dependency that is null just skips its part.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ChatViewModel(
    application: Application,
    private val shakeReport: ShakeReport,
    private val messageRepository: ChatReportSubmitter?,
    private val chatRepository: HasUnreadTicketMessagesUseCase?,
    private val userFlowSource: UserFlowUseCase?
) : AndroidViewModel(application) {

    val messages = MutableLiveData<ChatUiState>()
    val loadingState = SingleEventLiveData<Boolean>()
    val titleState = SingleEventLiveData<String>()
    val errorFlag = SingleEventLiveData<Boolean>()

    private var pendingMessage: String? = null
    private var user: User? = null

    init {
        launchUserCollection()
        launchLoadingCollection()

        publishMessages()
    }

    private fun publishMessages() {
        // The state is rebuilt from a fresh ChatUiState each time, so the published list carries
        // only the latest pending message, if there is one.
        val state = ChatUiState().apply {
            pendingMessage?.let {
                items.add(
                    ChatMessageItem(
                        text = it,
                        progress = R.string.shake_sdk_new_chat_sending
                    )
                )
            }
        }
        messages.value = state
    }

    private fun launchUserCollection() {
        viewModelScope.launch {
            userFlowSource?.execute(Unit)?.collect { collectedUser ->
                setUser(collectedUser)
            }
        }
    }

    private fun launchLoadingCollection() {
        viewModelScope.launch {
            chatRepository?.execute(null)?.collect { collectedLoadingState ->
                loadingState.value = collectedLoadingState
            }
        }
    }

    private fun showError() {
        errorFlag.value = true
    }

    fun setUser(newUser: User?) {
        user = newUser
    }

    fun sendMessage(message: String) {
        // A missing or empty userId raises the error flag but does not stop the send: the message
        // is still shown and submitted.
        if (user?.userId.isNullOrEmpty()) {
            showError()
        }

        pendingMessage = message

        publishMessages()

        viewModelScope.launch {
            try {
                // With no submitter, the message stays shown as sending and neither a title nor an
                // error is ever published.
                if (messageRepository == null) return@launch

                val createdReportTitle = messageRepository.execute(
                    ChatReportSubmitter.Params(
                        shakeReport = shakeReport,
                        message = message
                    )
                )

                // LiveData values must be set on the main thread, so the result is switched there
                // before titleState is updated.
                withContext(Dispatchers.Main) {
                    titleState.value = createdReportTitle
                }
            } catch (e: Exception) {
                // Any exception from submission ends here. pendingMessage is not cleared, so the
                // row keeps its sending label next to the error.
                withContext(Dispatchers.Main) {
                    showError()
                }
            }
        }
    }
}
