/*
 * Sets up and switches library logging through a process-wide singleton. The first getInstance
 * call creates the instance, points the log directory under the app's files directory and builds
 * an environment header. start then writes that header plus any extra text once and turns logging
 * on. stop turns logging off, and later starts on the same instance skip the header.
 */
package com.starmicronics.stario10

import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import com.starmicronics.starlogger.StarLogger
import java.io.File

class StarIO10Logger {
    @Keep
    companion object {
        /**
         * Read first without a lock; Volatile makes the instance assigned inside the synchronized
         * block visible to other threads.
         */
        @Volatile private var instance: StarIO10Logger? = null
        internal var isLogging = false
        private var logHeaderString: String? = null
        private var extraHeader: String? = null

        private fun getEnvironmentInformationString(context: Context): String {
            return """
            - OS: ${Build.VERSION.SDK_INT}
            - Device: ${Build.MODEL}
            - App: ${context.packageName}
            - StarIO10 Version: 1.1.0
            
            """.trimIndent()
        }

        private fun initialize(context: Context) {
            val rootDir = File(context.filesDir, "com.starmicronics.stario10")
            rootDir.mkdirs()
            val logsDir = File(rootDir, "logs")
            StarLogger.instance.setLogDirectory(logsDir.path)

            logHeaderString = getEnvironmentInformationString(context)
        }

        internal fun addStringToHeader(string: String) {
            // Starts from empty on the first addition, so repeated calls join the texts with no
            // separator.
            extraHeader = (extraHeader ?: "") + string
        }

        /**
         * Return the shared instance singleton.
         *
         */
        fun getInstance(context: Context): StarIO10Logger =
            instance ?: synchronized(this) {
                instance ?: StarIO10Logger(context).apply {
                    initialize(context)
                    instance = this
                }
            }
    }

    private var started = false

    constructor()

    private constructor(context: Context) : this()

    fun start() {
        // The header is written only once, on the first start
        if (!started && (logHeaderString != null || extraHeader != null)) {
            StarLogger.instance.writeHeader((logHeaderString ?: "") + (extraHeader ?: ""))
        }
        started = true
        isLogging = true
    }

    fun stop() {
        isLogging = false
    }
}
