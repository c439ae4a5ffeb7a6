/*
 * Keeps strings in plain text files, writing a line break after each and reading a file back as
 * its lines. Each write replaces the file's previous contents, and a file that does not exist
 * reads as empty.
 */
package com.syvinor.shake.internal

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.PrintWriter

internal class TextFileStore {
    fun saveLines(data: List<String>, file: File) {
        if (!file.exists()) {
            file.createNewFile()
        }
        // FileOutputStream opens in overwrite mode, truncating old content; a missing parent
        // directory makes createNewFile throw IOException.
        val fOut = FileOutputStream(file)
        val myOutWriter = PrintWriter(fOut)
        for (line in data) {
            myOutWriter.println(line)
        }
        myOutWriter.close()
        fOut.flush()
        fOut.close()
    }

    fun saveText(data: String, file: File) {
        if (!file.exists()) {
            file.createNewFile()
        }
        val fOut = FileOutputStream(file)
        val myOutWriter = PrintWriter(fOut)
        myOutWriter.println(data)
        myOutWriter.close()
        fOut.flush()
        fOut.close()
    }

    fun readLines(file: File): List<String> {
        if (!file.exists()) {
            // A missing file gives an empty list, not an error.
            return ArrayList<String>()
        }
        val lines = ArrayList<String>()
        val fileReader = FileReader(file)
        val bufferedReader = BufferedReader(fileReader)
        var line: String?
        while (bufferedReader.readLine().also { line = it } != null) {
            lines.add(line!!)
        }
        bufferedReader.close()
        return lines
    }

    fun deleteFile(file: File) {
        if (file.exists()) {
            file.delete()
        }
    }
}
