/*
 * A serializable pairing of a display name with a file on disk; the constructors that get only a
 * file or a path take the name from the file name.
 */
package com.syvinor.shake.report

import androidx.annotation.Keep
import java.io.File
import java.io.Serializable

@Keep
class ShakeFile : Serializable {
    val name: String
    var file: File

    constructor(name: String, file: File) {
        this.name = name
        this.file = file
    }

    constructor(name: String, filePath: String) {
        this.name = name
        this.file = File(filePath)
    }

    constructor(file: File) {
        this.file = file
        // The last extension is dropped, so "archive.tar.gz" gives "archive.tar".
        this.name = file.nameWithoutExtension
    }

    constructor(filePath: String) {
        this.file = File(filePath)
        this.name = file.nameWithoutExtension
    }

    fun exists(): Boolean {
        // A path that exists as a directory counts as missing.
        return file.exists() && !file.isDirectory
    }

    fun size(): Long {
        return file.length()
    }
}
