/*
 * Builds the content of a bottom sheet with an optional icon, title, message, action button and
 * logo, hiding each part whose argument is null (or the logo when showLogo is false).
 * BaseBottomSheet gets its view from createContentView and receives the dismiss listener.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.syvinor.shake.R
import com.syvinor.shake.internal.view.ShakeLogoView

internal class MessageBottomSheet(
    private val title: String?,
    private val message: String?,
    private val buttonText: String? = null,
    private val onButtonClick: (() -> Unit)? = null,
    onDismissListener: (() -> Unit)? = null,
    private val iconRes: Int? = null,
    private val showLogo: Boolean = false
) : BaseBottomSheet(onDismissListener) {

    override fun createContentView(inflater: LayoutInflater): View {
        val sheetView =
            inflater.inflate(R.layout.shake_sdk_bottom_sheet_dialog_message, null)

        val imageView = sheetView.findViewById<ImageView>(R.id.shake_sdk_dialog_image)
        // A null iconRes hides the image with GONE so it takes no layout space; otherwise the next
        // line sets the resource.
        if (iconRes == null) {
            imageView.visibility = View.GONE
        }
        iconRes?.let { imageView.setImageResource(it) }

        val titleText = sheetView.findViewById<TextView>(R.id.shake_sdk_dialog_title)
        if (title == null) {
            titleText.visibility = View.GONE
        }
        title?.let { titleText.text = it }

        val messageText = sheetView.findViewById<TextView>(R.id.shake_sdk_dialog_message)
        if (message == null) {
            messageText.visibility = View.GONE
        }
        message?.let { messageText.text = it }

        val button = sheetView.findViewById<MaterialButton>(R.id.shake_sdk_dialog_button)
        if (buttonText == null) {
            button.visibility = View.GONE
        }
        buttonText?.let { button.text = it }
        // The listener is set even when the button is hidden; a click first runs onButtonClick, if
        // given, and then closes the sheet through dismissAndClear.
        button.setSafeClickListener {
            this.onButtonClick?.invoke()
            dismissAndClear()
        }

        val logoView = sheetView.findViewById<ShakeLogoView>(R.id.shake_sdk_dialog_logo)
        if (!showLogo) {
            logoView.visibility = View.GONE
        }

        return sheetView
    }
}
