/*
 * Hands the intent that launched this activity to the chat notification tap handler from the
 * component registry, then finishes without showing any UI of its own.
 */
package com.syvinor.shake.ui

import android.app.Activity
import android.os.Bundle
import com.syvinor.shake.internal.ChatNotificationTapHandler
import com.syvinor.shake.internal.ComponentRegistry

/**
 * Passes the launching intent to the chat notification tap handler, then closes.
 */
class ChatLauncherActivity : Activity() {
    private val chatNotificationTapHandler: ChatNotificationTapHandler? = ComponentRegistry.getChatNotificationTapHandler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = ChatNotificationTapHandler.Params(intent)
        // A null handler skips the call, but the activity still finishes.
        chatNotificationTapHandler?.execute(params)
        finish()
    }
}
