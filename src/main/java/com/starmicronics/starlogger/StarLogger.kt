/*
 * Process-wide file logger reached only through instance, since the constructor is private.
 * setLogDirectory must run before writeHeader or log, because append drops all text while logFile
 * is null. append is called only from synchronized methods, so it always runs under the instance
 * lock.
 */
package com.starmicronics.starlogger

import java.io.File
import java.io.IOException

/**
 * Appends the header and the log lines to one file in the log directory. Calls from several
 * threads are serialized, and nothing is written until a directory is set.
 */
class StarLogger private constructor() {
    companion object {
        @JvmField val instance = StarLogger()
    }

    private var logFile: File? = null

    @Synchronized
    fun setLogDirectory(path: String) {
        // Calling this again sends later writes to the new file, and nothing already written is
        // moved.
        logFile = File(path, "starlogger.log")
    }

    @Synchronized
    fun writeHeader(text: String) {
        append(text)
    }

    @Synchronized
    fun log(line: String) {
        append(line)
    }

    // A failed write is dropped, so logging never breaks the caller.
    private fun append(text: String) {
        val file = logFile ?: return
        try {
            // Creates the directory on each write if it is missing, so the path need not exist
            // when it is set.
            file.parentFile?.mkdirs()
            file.appendText(text + "\n")
        } catch (e: IOException) {
        }
    }
}
