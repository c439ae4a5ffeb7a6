/*
 * A frame layout that inflates the logo component into itself during construction, makes its root
 * open a link from string resources when tapped, and sets the logo label from a text resource.
 */
package com.syvinor.shake.internal.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.syvinor.shake.R
import com.syvinor.shake.internal.ActivityUtils
import com.syvinor.shake.internal.setSafeClickListener

class ShakeLogoView : FrameLayout {

    constructor(context: Context) : super(context) {
        setupView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setupView(context)
    }

    /**
     * Every constructor calls this after super, so the inflated children exist whether the view is
     * built in code or from XML.
     */
    private fun setupView(context: Context) {
        // Because this view is passed as the root, the layout is attached to it and the returned
        // view is this one, so the lookups below search the new children.
        val view = inflate(context, R.layout.shake_sdk_component_logo, this)
        val rootView = view.findViewById<View>(R.id.shake_sdk_view_root)
        rootView.setSafeClickListener {
            // The link is read on each tap, not once during setup.
            val logoLink = context.getString(R.string.shake_sdk_logo_link)
            ActivityUtils.openUrl(context, logoLink)
        }
        val logoText = view.findViewById<TextView>(R.id.shake_sdk_text_logo)
        // getText returns a CharSequence, so any styling in the resource is kept, unlike with
        // getString.
        logoText.text = logoText.context.getText(R.string.shake_sdk_logo_text)
    }
}
