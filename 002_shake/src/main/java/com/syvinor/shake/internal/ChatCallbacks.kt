package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment

/**
 * Navigation the SDK's screens ask of their host activity. The activity implements the show and
 * close members; the fragments call the other names, each of which passes on to one of them.
 */
internal interface ChatCallbacks {
    fun showNewTicket()
    fun showChatTicket(ticketId: String)
    fun showNewChat()
    fun showInspect()
    fun showActivityHistory()
    fun showActivityHistoryDetail(titleRes: Int, items: ArrayList<*>)
    fun showTicketMark(attachment: Attachment)
    fun grabScreenshot()
    fun recordVideo()
    fun closeShake()
    fun dismissShakeSent()
    fun goBack()

    /**
     * These defaults only forward. Overriding one of them in the activity would make that name act
     * differently from the member it forwards to.
     */
    fun openNewTicket() = showNewTicket()
    fun openChat(ticketId: String) = showChatTicket(ticketId)
    fun showChatScreen(ticketId: String) = showChatTicket(ticketId)
    fun openNewChat() = showNewChat()
    fun exitScreen() = goBack()

    fun takeScreenshot() = grabScreenshot()
    fun recordScreen() = recordVideo()
    fun onSubmitFinished() = dismissShakeSent()

    fun openActivityHistory() = showActivityHistory()
    fun openDetails(titleRes: Int, items: ArrayList<*>) = showActivityHistoryDetail(titleRes, items)
    /**
     * openDetails and onNavigateDetail make the same call and pass the items list on as it is.
     */
    fun onNavigateDetail(titleRes: Int, items: ArrayList<*>) = showActivityHistoryDetail(titleRes, items)
}
