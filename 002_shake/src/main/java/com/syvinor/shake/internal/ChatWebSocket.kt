/*
 * Opens one socket.io connection to the server's mobile namespace for a user. New chat ticket
 * events go to one listener and connect events go to a reconnect listener. connect keeps a socket
 * that is already connected, and disconnect closes and forgets the socket, so the next connect
 * builds a new one.
 */
package com.syvinor.shake.internal

import io.socket.client.IO
import io.socket.client.Socket

internal class ChatWebSocket(
    private val serverUrl: String,
    private val newMessageListener: FetchTicketsOnEventListener,
    private val chatReconnectEventListener: SocketReconnectListener
) {
    private var socket: Socket? = null

    fun connect(userId: String) {
        try {
            Logger.debug("Connecting chat web socket.")

            // A socket that exists but is not connected is replaced by a new one below.
            if (socket?.connected() == true) {
                return
            }

            val apiKey = SdkState.getApiKey()

            val options = IO.Options().apply {
                // The user id is sent as a query parameter and the API key as a header, and only
                // the websocket transport is allowed.
                query = "app_user_id=$userId"
                extraHeaders = mapOf(
                    "X-API-KEY" to listOf(apiKey)
                )
                transports = arrayOf("websocket")
            }

            socket = IO.socket("${serverUrl}mobile", options)

            socket?.on("ticket_chat_added", newMessageListener)

            chatReconnectEventListener.resetCount()
            socket?.on(Socket.EVENT_CONNECT, chatReconnectEventListener)
            socket?.connect()

            Logger.debug("Chat web socket connected.")
        } catch (e: Exception) {
            Logger.error("Failed to connect chat websocket.", e)
        }
    }

    fun disconnect() {
        try {
            // A socket that is still connecting or reconnecting is disconnected and cleared too.
            if (socket == null) {
                return
            }

            socket?.disconnect()
            socket = null

            Logger.debug("Chat web socket disconnected.")
        } catch (e: Exception) {
            Logger.error("Failed to disconnect socket server.", e)
        }
    }

    companion object
}
