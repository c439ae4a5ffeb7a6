package com.syvinor.shake.internal

import android.content.Context
import android.content.Intent
import java.io.File

/**
 * Offers an exported log file to the apps that can receive it, through the SDK's file provider.
 */
internal object FileSharer {
    fun share(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, FileProviderHelper.getUriForFile(context, file))
            // Without this grant the receiving app cannot read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // A chooser titled with the file name lets the user pick the receiver each time.
        context.startActivity(Intent.createChooser(intent, file.name))
    }
}
