package com.syvinor.shake.internal

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * content:// links to the SDK's own files, so other apps can open them with a read grant. The
 * authority is the one the manifest declares for the SDK's FileProvider.
 */
internal object FileProviderHelper {

    /**
     * Throws IllegalArgumentException when the file lies outside the paths the provider's
     * configuration exposes.
     */
    @JvmStatic
    fun getUriForFile(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".shake.fileprovider", file)
}
