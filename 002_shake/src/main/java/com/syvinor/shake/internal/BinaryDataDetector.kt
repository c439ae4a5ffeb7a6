package com.syvinor.shake.internal

import com.google.gson.Gson

/**
 * Size and content checks for data the SDK stores or sends.
 */
internal object BinaryDataDetector {

    /**
     * Looks at the first 64 characters: control characters other than whitespace mean binary.
     */
    @JvmStatic
    fun isPlainText(text: String): Boolean {
        // An empty string counts as plain text. Tab, newline and carriage return do not count as
        // binary.
        return text.take(64).none { Character.isISOControl(it) && !Character.isWhitespace(it) }
    }

    /**
     * Size in bytes of the metadata as the JSON it is sent in.
     */
    @JvmStatic
    fun metadataSize(metadata: Map<String, *>): Long {
        return Gson().toJson(metadata).toByteArray(Charsets.UTF_8).size.toLong()
    }
}
