/*
 * Turns a ShakeReport's activity history into the screen state for a history list, and publishes
 * detail rows when an item is pressed. Creation starts collecting a boolean flow into errorEvent
 * and then builds the list once. rebuildItems merges every category whose show flag is on into
 * historyEvents, sorts them by descending timestamp, and maps each event to a UI item whose press
 * handler posts a title resource and rows to that category's detail LiveData. The seven flags are
 * the shared filter state: getFilterOptions reports them under tags 1 to 7, and setFilterEnabled
 * changes one by tag and rebuilds. exportActivityLog writes whatever historyEvents the last
 * rebuild kept.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.GsonBuilder
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ActivityEvent
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent.EventType.*
import com.syvinor.shake.internal.domain.models.ConsoleLogEvent
import com.syvinor.shake.internal.domain.models.CustomLogEvent
import com.syvinor.shake.internal.domain.models.NetworkRequest
import com.syvinor.shake.internal.domain.models.NotificationEventResource
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.SystemEvent
import com.syvinor.shake.internal.domain.models.TouchEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import java.io.File
import java.util.Locale

/**
 * Both exporter and activityRepository may be null. With no exporter, an export writes nothing.
 * With no repository, errorEvent never receives a value.
 */
internal class ActivityHistoryViewModel(
    application: Application,
    private val shakeReport: ShakeReport,
    private val exporter: ActivityHistoryLogWriter?,
    private val activityRepository: HasUnreadTicketMessagesUseCase?,
) : AndroidViewModel(application) {

    /**
     * A fresh ChatUiState replaces this value on every rebuild, so observers get the whole list
     * each time, headed by the title item.
     */
    val historyLiveData = MutableLiveData<ChatUiState>()

    /**
     * Each detail stream carries a title string resource and the rows for one pressed item, and
     * only its matching show*Detail method sets it.
     */
    val systemEventDetail = SingleEventLiveData<Pair<Int, ArrayList<DetailRow>>>()
    val screenEventDetail = SingleEventLiveData<Pair<Int, ArrayList<DetailRow>>>()
    val userActionDetail = SingleEventLiveData<Pair<Int, ArrayList<DetailRow>>>()
    val networkRequestDetail = SingleEventLiveData<Pair<Int, ArrayList<DetailRow>>>()
    val customLogDetail = SingleEventLiveData<Pair<Int, ArrayList<DetailRow>>>()
    val notificationDetail = SingleEventLiveData<Pair<Int, ArrayList<DetailRow>>>()
    val consoleLogDetail = SingleEventLiveData<Pair<Int, ArrayList<DetailRow>>>()

    /**
     * Receives every boolean the repository flow emits, through BooleanStateCollector.
     */
    val errorEvent = SingleEventLiveData<Boolean>()
    /**
     * Set only when the export file exists after the writer has run.
     */
    val exportedFileLiveData = SingleEventLiveData<File>()

    /**
     * Holds the filtered, sorted events of the last rebuild. Export reads it too, so an exported
     * log follows the current filters.
     */
    private val historyEvents = ArrayList<ActivityHistoryEvent>()
    /**
     * Every category starts enabled. getFilterOptions and setFilterEnabled map these flags to tags
     * 1 to 7.
     */
    private var showUserActions = true
    private var showScreenEvents = true
    private var showNetworkTraffic = true
    private var showSystemEvents = true
    private var showNotifications = true
    private var showCustomLogs = true
    private var showConsoleLogs = true

    /**
     * observeHistory only launches a coroutine, while rebuildItems runs synchronously, so
     * historyLiveData already has a value when construction finishes.
     */
    init {
        observeHistory()
        rebuildItems()
    }

    private fun observeHistory() {
        viewModelScope.launch {
            // The safe calls mean a missing repository, or a null flow from execute, collects
            // nothing. The collection lasts until the flow completes or viewModelScope is
            // cancelled.
            activityRepository?.execute(null)?.collect(BooleanStateCollector(this@ActivityHistoryViewModel))
        }
    }

    private fun rebuildItems() {
        val chatUiState = ChatUiState()
        chatUiState.items.add(
            HeadingItem(
                textRes = R.string.shake_sdk_activity_history_screen_title
            )
        )

        val report = this@ActivityHistoryViewModel.shakeReport
        // Touch events with an empty class name are dropped first. Any whose property is one of
        // EmptyTouchEventFilter's markers are then removed, which needs the mutable ArrayList
        // copy.
        val filteredTouchEvents = report.activityHistory?.touchEvents?.filter {
            it.className.isNotEmpty()
        }?.toCollection(ArrayList())?.apply {
            removeAll(EmptyTouchEventFilter)
        }

        historyEvents.clear()
        // Precondition: for each enabled category, the report's activityHistory and that
        // category's list must be non-null, because !! turns a null into a NullPointerException.
        if (showUserActions) historyEvents.addAll(filteredTouchEvents!!)
        if (showNetworkTraffic) historyEvents.addAll(report.activityHistory?.networkRequests!!)
        if (showSystemEvents) historyEvents.addAll(report.activityHistory?.systemEvents!!)
        if (showScreenEvents) historyEvents.addAll(report.activityHistory?.activityEvents!!)
        if (showNotifications) historyEvents.addAll(report.activityHistory?.notificationEvents!!)
        if (showCustomLogs) historyEvents.addAll(report.activityHistory?.logEvents!!)
        if (showConsoleLogs) historyEvents.addAll(report.activityHistory?.consoleLogEvents!!)

        // TimestampComparator puts the larger timestamp first, so the list reads newest first if
        // timestamps grow over time.
        if (historyEvents.size > 1) {
            historyEvents.sortWith(TimestampComparator())
        }

        // Each event is routed by its type tag and cast with as?. The show*Detail methods ignore a
        // null event, so a failed cast gives an item whose press does nothing.
        for (event in historyEvents) {
            when (event.activityHistoryEventType) {
                VIEW_CONTROLLER_HISTORY -> {
                    val activityEvent = event as? ActivityEvent

                    chatUiState.items.add(
                        UserViewItem(
                            title = "${activityEvent?.activity} became a top view",
                            onPressed = {
                                showScreenEventDetail(activityEvent)
                            }
                        )
                    )
                }

                TOUCH -> {
                    val touchEvent = event as? TouchEvent
                    // A prefix match picks the shake icon, but the ticket wording below needs an
                    // exact class name. For example, className "#SHAKE_INVOKED" with property
                    // "SUBMITTED" gives "Your ticket was submitted" in the default locale, while
                    // "#SHAKE_INVOKED_X" gets the shake icon and the plain "class property" text.
                    val isTicket = touchEvent?.className?.startsWith("#SHAKE_INVOKED") == true
                    val icon =
                        if (isTicket) R.drawable.shake_sdk_ic_shake else R.drawable.shake_sdk_ic_user_action
                    val actionText = if (touchEvent?.className == "#SHAKE_INVOKED") {
                        "Your ticket was ${touchEvent.property?.lowercase(Locale.getDefault())}"
                    } else {
                        "${touchEvent?.className} ${touchEvent?.property}"
                    }

                    chatUiState.items.add(
                        UserActionItem(
                            message = actionText,
                            icon = icon,
                            onPressed = {
                                showUserActionDetail(touchEvent)
                            }
                        )
                    )
                }

                NETWORK_REQUEST -> {
                    val networkRequestEvent = event as? NetworkRequest

                    // A network-type event that is not a NetworkRequest adds no row.
                    networkRequestEvent?.let {
                        val requestStatus = it.statusCode
                        // Status text picks the row style. For example, "404" or "500" gets the
                        // error colour with its own code, "n/r" is shown as "ERROR" with the error
                        // colour and weight 8.5, and anything else, including "200" or an empty
                        // string, gets the success colour.
                        when {
                            requestStatus.startsWith("4") || requestStatus.startsWith("5") -> {
                                chatUiState.items.add(
                                    ActionRowItem(
                                        title = it.url ?: "",
                                        statusCode = requestStatus,
                                        priority = R.color.shake_sdk_network_request_error_color,
                                        weight = 15.5f,
                                        onPressed = {
                                            showNetworkRequestDetail(networkRequestEvent)
                                        }
                                    )
                                )
                            }

                            requestStatus == "n/r" -> {
                                chatUiState.items.add(
                                    ActionRowItem(
                                        title = it.url ?: "",
                                        statusCode = "ERROR",
                                        priority = R.color.shake_sdk_network_request_error_color,
                                        weight = 8.5f,
                                        onPressed = {
                                            showNetworkRequestDetail(networkRequestEvent)
                                        }
                                    )
                                )
                            }

                            else -> {
                                chatUiState.items.add(
                                    ActionRowItem(
                                        title = it.url ?: "",
                                        statusCode = requestStatus,
                                        priority = R.color.shake_sdk_network_request_success_color,
                                        weight = 15.5f,
                                        onPressed = {
                                            showNetworkRequestDetail(networkRequestEvent)
                                        }
                                    )
                                )
                            }
                        }
                    }
                }

                NOTIFICATION -> {
                    val notificationEvent = event as? NotificationEventResource

                    // A notification-type event that is not a NotificationEventResource adds no
                    // item.
                    notificationEvent?.let {
                        chatUiState.items.add(
                            ActionItem(
                                title = it.title,
                                onPressed = {
                                    showNotificationDetail(it)
                                }
                            )
                        )
                    }
                }

                SYSTEM -> {
                    val systemEvent = event as? SystemEvent
                    chatUiState.items.add(
                        SystemEventComponent(
                            title = systemEvent?.state ?: "",
                            onPressed = {
                                showSystemEventDetail(systemEvent)
                            }
                        )
                    )
                }

                LOG -> {
                    val customLogEvent = event as? CustomLogEvent

                    // A log-type event that is not a CustomLogEvent adds no item.
                    customLogEvent?.let {
                        chatUiState.items.add(
                            ConsoleMessageItem(
                                message = it.message,
                                logLevel = it.level,
                                onPressed = {
                                    showCustomLogDetail(it)
                                }
                            )
                        )
                    }
                }

                CONSOLE_LOG -> {
                    val consoleLogEvent = event as? ConsoleLogEvent

                    consoleLogEvent?.let {
                        // Only the text after the first slash is shown, so "I/Tag: started"
                        // becomes "Tag: started". A non-null message without a slash splits into
                        // one element, and get(1) then throws IndexOutOfBoundsException. A null
                        // message gives "".
                        val text = it.message?.split("/", limit = 2)?.get(1) ?: ""

                        chatUiState.items.add(
                            MessageActionItem(
                                message = text,
                                onPressed = {
                                    showConsoleLogDetail(it)
                                }
                            )
                        )
                    }
                }

                else -> {}
            }
        }
        // LiveData.value must be set on the main thread, so init and setFilterEnabled must run
        // there.
        historyLiveData.value = chatUiState
    }

    /**
     * Each show method ignores a null event. Otherwise it pairs the category's dialog title with
     * freshly built rows and posts them to that category's detail stream.
     */
    private fun showSystemEventDetail(systemEvent: SystemEvent?) {
        systemEvent?.let {
            val data = Pair<Int, ArrayList<DetailRow>>(
                R.string.shake_sdk_activity_history_detail_system_event, buildSystemEventDetails(it)
            )
            systemEventDetail.setValue(data)
        }
    }

    private fun showScreenEventDetail(activityEvent: ActivityEvent?) {
        activityEvent?.let {
            val data = Pair<Int, ArrayList<DetailRow>>(
                R.string.shake_sdk_activity_history_detail_screen_event,
                buildActivityEventDetails(it)
            )
            screenEventDetail.setValue(data)
        }
    }

    private fun showUserActionDetail(touchEvent: TouchEvent?) {
        touchEvent?.let {
            val data = Pair<Int, ArrayList<DetailRow>>(
                R.string.shake_sdk_activity_history_detail_user_action,
                buildTouchEventDetails(it)
            )
            userActionDetail.setValue(data)
        }
    }

    private fun showNetworkRequestDetail(networkRequestEvent: NetworkRequest?) {
        networkRequestEvent?.let {
            val data = Pair<Int, ArrayList<DetailRow>>(
                R.string.shake_sdk_activity_history_detail_network_request,
                buildNetworkRequestDetails(it)
            )
            networkRequestDetail.setValue(data)
        }
    }

    private fun showCustomLogDetail(customLogEvent: CustomLogEvent?) {
        customLogEvent?.let {
            val data = Pair<Int, ArrayList<DetailRow>>(
                R.string.shake_sdk_activity_history_detail_custom_log,
                buildCustomLogDetails(it)
            )
            customLogDetail.setValue(data)
        }
    }

    private fun showNotificationDetail(notificationEventResource: NotificationEventResource?) {
        notificationEventResource?.let {
            val data = Pair<Int, ArrayList<DetailRow>>(
                R.string.shake_sdk_activity_history_detail_notification_event,
                buildNotificationDetails(it)
            )
            notificationDetail.setValue(data)
        }
    }

    private fun showConsoleLogDetail(consoleLogEvent: ConsoleLogEvent?) {
        consoleLogEvent?.let {
            val data = Pair<Int, ArrayList<DetailRow>>(
                R.string.shake_sdk_activity_history_detail_console_log,
                buildConsoleLogDetails(it)
            )
            consoleLogDetail.setValue(data)
        }
    }

    /**
     * Every build*Details method except the network one returns two rows, a value and a timestamp
     * normalized by DateUtils.
     */
    private fun buildActivityEventDetails(activityEvent: ActivityEvent): ArrayList<DetailRow> {
        val data = ArrayList<DetailRow>()

        val time = DateUtils.normalizeDate(activityEvent.timestamp)

        data.add(
            DetailRow(
                R.string.shake_sdk_activity_history_screen_value,
                activityEvent.activity
            )
        )
        data.add(
            DetailRow(
                R.string.shake_sdk_activity_history_screen_timestamp,
                time
            )
        )

        return data
    }

    private fun buildSystemEventDetails(systemEvent: SystemEvent): ArrayList<DetailRow> {
        val data = ArrayList<DetailRow>()

        val time = DateUtils.normalizeDate(systemEvent.timestamp)

        data.add(
            DetailRow(
                R.string.shake_sdk_activity_history_screen_value,
                systemEvent.state
            )
        )
        data.add(
            DetailRow(
                R.string.shake_sdk_activity_history_screen_timestamp,
                time
            )
        )

        return data
    }

    private fun buildTouchEventDetails(touchEvent: TouchEvent): ArrayList<DetailRow> {
        val data = ArrayList<DetailRow>()

        val time = DateUtils.normalizeDate(touchEvent.timestamp)

        data.add(
            DetailRow(
                R.string.shake_sdk_activity_history_screen_value,
                touchEvent.property
            )
        )
        data.add(
            DetailRow(
                R.string.shake_sdk_activity_history_screen_timestamp,
                time
            )
        )

        return data
    }

    private fun buildNetworkRequestDetails(networkRequest: NetworkRequest): ArrayList<DetailRow> {
        // A new pretty-printing Gson is made on every call. Each header and body value goes
        // through toJson, so a String comes out as a quoted, escaped JSON literal rather than
        // reformatted JSON.
        val jsonGson = GsonBuilder().setPrettyPrinting().create()

        val requestHeaders = jsonGson.toJson(networkRequest.requestHeaders)
        val responseHeaders = jsonGson.toJson(networkRequest.responseHeaders)
        val responseBody = jsonGson.toJson(networkRequest.responseBody)
        // A null or empty request body is shown as "/" instead of being serialized.
        val requestBody = if (networkRequest.requestBody.isNullOrEmpty()) {
            "/"
        } else {
            jsonGson.toJson(networkRequest.requestBody)
        }
        val duration = (networkRequest.duration / 1000).toFloat()
        val time = DateUtils.normalizeDate(networkRequest.timestamp)

        val data = ArrayList<DetailRow>()

        data.add(
            DetailRow(
                R.string.shake_sdk_network_log_url_title,
                networkRequest.url
            )
        )
        data.add(
            DetailRow(
                R.string.shake_sdk_network_log_method_title,
                networkRequest.method
            )
        )
        data.add(
            DetailRow(
                R.string.shake_sdk_network_log_status_title,
                networkRequest.statusCode
            )
        )
        // The duration row shows the stored duration divided by 1000, followed by " s".
        data.add(
            DetailRow(
                R.string.shake_sdk_network_log_duration_title,
                "${duration} s"
            )
        )
        data.add(
            DetailRow(
                R.string.shake_sdk_network_log_request_body_title,
                requestBody
            )
        )
        data.add(
            DetailRow(
                R.string.shake_sdk_network_log_request_headers_title,
                requestHeaders
            )
        )
        data.add(
            DetailRow(
                R.string.shake_sdk_network_log_response_body_title,
                responseBody
            )
        )
        // The rows come in a fixed order (URL, method, status, duration, request body, request
        // headers, response body, response headers), with the timestamp last.
        data.add(
            DetailRow(
                R.string.shake_sdk_network_log_response_headers_title,
                responseHeaders
            )
        )
        data.add(
            DetailRow(
                R.string.shake_sdk_activity_history_screen_timestamp,
                time
            )
        )

        return data
    }

    private fun buildCustomLogDetails(customLogEvent: CustomLogEvent): ArrayList<DetailRow> {
        val data = ArrayList<DetailRow>()

        val time = DateUtils.normalizeDate(customLogEvent.timestamp)

        data.add(
            DetailRow(
                R.string.shake_sdk_activity_history_screen_value,
                customLogEvent.message
            )
        )
        data.add(
            DetailRow(
                R.string.shake_sdk_activity_history_screen_timestamp,
                time
            )
        )

        return data
    }

    private fun buildNotificationDetails(notificationEventResource: NotificationEventResource): ArrayList<DetailRow> {
        val data = ArrayList<DetailRow>()

        val time = DateUtils.normalizeDate(notificationEventResource.timestamp)

        data.add(
            DetailRow(
                R.string.shake_sdk_activity_history_screen_value,
                notificationEventResource.title
            )
        )
        data.add(
            DetailRow(
                R.string.shake_sdk_activity_history_screen_timestamp,
                time
            )
        )

        return data
    }

    private fun buildConsoleLogDetails(consoleLogEvent: ConsoleLogEvent): ArrayList<DetailRow> {
        val data = ArrayList<DetailRow>()

        val time = DateUtils.normalizeDate(consoleLogEvent.timestamp)
        // Uses the same slash split as the list item, so a message without a slash throws here as
        // well.
        val message = consoleLogEvent.message?.split("/", limit = 2)?.get(1) ?: ""

        data.add(
            DetailRow(
                R.string.shake_sdk_activity_history_screen_value,
                message
            )
        )
        data.add(
            DetailRow(
                R.string.shake_sdk_activity_history_screen_timestamp,
                time
            )
        )

        return data
    }

    /**
     * Each option's tag is the key setFilterEnabled expects, and isChecked reflects the flag's
     * current value.
     */
    internal fun getFilterOptions(): List<FilterItem> {
        val options = ArrayList<FilterItem>()

        options.add(
            FilterItem(
                tag = 1,
                title = R.string.shake_sdk_activity_history_dialog_user_actions,
                isChecked = showUserActions
            )
        )
        options.add(
            FilterItem(
                tag = 2,
                title = R.string.shake_sdk_activity_history_dialog_screen_events,
                isChecked = showScreenEvents
            )
        )
        options.add(
            FilterItem(
                tag = 3,
                title = R.string.shake_sdk_activity_history_dialog_network_traffic,
                isChecked = showNetworkTraffic
            )
        )
        options.add(
            FilterItem(
                tag = 4,
                title = R.string.shake_sdk_activity_history_dialog_system_events,
                isChecked = showSystemEvents
            )
        )
        options.add(
            FilterItem(
                tag = 5,
                title = R.string.shake_sdk_activity_history_dialog_notifications,
                isChecked = showNotifications
            )
        )
        options.add(
            FilterItem(
                tag = 6,
                title = R.string.shake_sdk_activity_history_dialog_custom_logs,
                isChecked = showCustomLogs
            )
        )
        options.add(
            FilterItem(
                tag = 7,
                title = R.string.shake_sdk_activity_history_dialog_console_logs,
                isChecked = showConsoleLogs
            )
        )

        return options
    }

    /**
     * The writer runs synchronously on the calling thread, writing the current historyEvents to a
     * timestamped .log file in the app cache directory.
     */
    fun exportActivityLog() {
        val app = getApplication<Application>()
        val fileName = "${app.getAppName()}_activity_${DateUtils.currentTimestamp()}.log"
        val exportFile = File(app.cacheDir, fileName)
        val params = ActivityHistoryLogWriter.Params(exportFile.absolutePath, historyEvents)

        exporter?.write(params)

        // Publishing depends only on a file with that name existing afterwards, so a missing
        // exporter normally means nothing is published.
        if (exportFile.exists()) {
            exportedFileLiveData.value = exportFile
        }
    }

    /**
     * An unknown key changes no flag but still triggers a full rebuild.
     */
    internal fun setFilterEnabled(key: Int, enabled: Boolean) {
        when (key) {
            2 -> {
                showScreenEvents = enabled
            }

            1 -> {
                showUserActions = enabled
            }

            3 -> {
                showNetworkTraffic = enabled
            }

            4 -> {
                showSystemEvents = enabled
            }

            5 -> {
                showNotifications = enabled
            }

            6 -> {
                showCustomLogs = enabled
            }

            7 -> {
                showConsoleLogs = enabled
            }
        }

        // Rebuilding also replaces historyEvents, which changes what a later export contains.
        rebuildItems()
    }

    /**
     * Works as a predicate for removeAll. It returns true for touch events whose property is one
     * of four status markers, so those events are dropped from the list.
     */
    internal object EmptyTouchEventFilter : (TouchEvent) -> Boolean {
        override fun invoke(event: TouchEvent): Boolean {
            return event.property == "FATAL" ||
                    event.property == "CRASH_SUBMITTED" ||
                    event.property == "DISMISSED" ||
                    event.property == "NON_FATAL"
        }
    }

    internal class TimestampComparator : Comparator<ActivityHistoryEvent> {
        override fun compare(left: ActivityHistoryEvent, right: ActivityHistoryEvent): Int {
            // The arguments are swapped, so a larger timestamp sorts first, and compareValues
            // orders a null timestamp after the non-null ones.
            return compareValues(right.timestamp, left.timestamp)
        }
    }

    private class BooleanStateCollector(
        private val viewModel: ActivityHistoryViewModel
    ) : FlowCollector<Boolean> {
        /**
         * Called on viewModelScope's main dispatcher, which lets it set errorEvent.value directly.
         */
        override suspend fun emit(value: Boolean) {
            viewModel.errorEvent.value = value
        }
    }
}
