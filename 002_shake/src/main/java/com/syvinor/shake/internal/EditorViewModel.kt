/*
 * Shares the current attachment and the chosen palette color between editor fragments through
 * LiveData. The color is read from PreferenceStore once, when the view model is built.
 * setSelectedColor only writes the preference, so selectedColorLiveData keeps its old value until
 * a new instance loads it. Drawings, blurs and the edited bitmap are stored on the current
 * attachment, and with no attachment set they are dropped without error.
 */
package com.syvinor.shake.internal

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.view.CanvasElement
import java.io.File

/**
 * This EditorViewModel exposes any LiveData that the fragments can observe.
 */
internal class EditorViewModel(application: Application) : AndroidViewModel(application) {

    public val attachmentLiveData: MutableLiveData<Attachment?> = MutableLiveData()

    public val selectedColorLiveData: MutableLiveData<Int> = MutableLiveData()

    init {
        loadSelectedColor()
    }

    private fun loadSelectedColor() {
        // -1 is the default passed to PreferenceStore, and the code treats it as meaning no color
        // has been stored.
        var color = PreferenceStore.getInt(getApplication(), "selected_color", -1)
        // No stored color falls back to the first palette entry
        if (color == -1) {
            color = 0
        }
        selectedColorLiveData.value = color;
    }

    public fun setAttachment(attachment: Attachment?) {
        attachmentLiveData.value = attachment;
    }

    public fun setDrawingsAndBlurs(
        drawings: java.util.ArrayList<CanvasElement>,
        blurs: java.util.ArrayList<CanvasElement>
    ) {
        // Both assignments are skipped when no attachment is set, and the lists are stored by
        // reference.
        attachmentLiveData.value?.drawings = drawings
        attachmentLiveData.value?.blurs = blurs
    }

    public fun saveEditedImage(bitmap: Bitmap?) {
        val file = attachmentLiveData.value?.editingFile
        // Nothing is written unless both the attachment's editingFile path and the bitmap are
        // non-null.
        if (file != null && bitmap != null) {
            BitmapUtils.saveBitmap(bitmap, File(file), 100)
        }
    }

    public fun setSelectedColor(color: Int) {
        // Only persists the value and does not post it to selectedColorLiveData.
        PreferenceStore.putInt(getApplication(), "selected_color", color)
    }
}
