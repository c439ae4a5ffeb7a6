package com.syvinor.shake.internal

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.syvinor.shake.R

/**
 * A bottom sheet dialog around the content a subclass inflates. The dismiss listener hears every
 * close except one through dismissAndClear, which a sheet uses once it has handled a choice itself.
 */
internal abstract class BaseBottomSheet(private var onDismissListener: (() -> Unit)? = null) {

    private var dialog: BottomSheetDialog? = null

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    abstract fun createContentView(inflater: LayoutInflater): View

    /**
     * The sheet takes the SDK's theme, so it also shows over the app's own activities.
     */
    fun build(context: Context?): BottomSheetDialog {
        // A null context fails here with IllegalArgumentException from requireNotNull.
        val themed = ContextThemeWrapper(requireNotNull(context), R.style.shake_sdk_AppTheme)
        val sheet = BottomSheetDialog(themed)
        sheet.setContentView(createContentView(LayoutInflater.from(themed)))
        sheet.setOnDismissListener { onDismissListener?.invoke() }
        // Only the most recently built dialog is kept, and dismiss acts on that one.
        dialog = sheet
        return sheet
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    fun dismissAndClear() {
        // The listener is cleared before dismiss, so the dismiss listener set in build finds null
        // and fires nothing.
        onDismissListener = null
        dialog?.dismiss()
    }
}
