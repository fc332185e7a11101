/*
 * Builds traced log entries tagged with the calling code's class, method and line number. It also
 * turns statuses, errors, parameters and byte traffic into labelled strings, each being a fixed
 * label prefixed to ObjectDumper's rendering of the value.
 */
package com.starmicronics.stario10.log

import app.util.ObjectDumper
import com.starmicronics.stario10.GalsaRioStatus
import galsario.logging.TracedLogger

class Logger {
    companion object {
        fun newLogEntry(sender: Any): TracedLogger {
            val callerFrame = findCallerFrame()
            val className = callerFrame?.className ?: "Unknown"
            val methodName = callerFrame?.methodName ?: "Unknown"
            val lineNumber = callerFrame?.lineNumber ?: 0
            return TracedLogger(sender, className, methodName, lineNumber)
        }

        // Returns the first stack frame that follows the Logger's own frames.
        fun findCallerFrame(): StackTraceElement? {
            val stackTraceElements = Thread.currentThread().stackTrace
            // Earlier frames, such as the thread's own getStackTrace frame, are skipped until a
            // Logger frame has been seen.
            var currentClassContainsLog = false
            for (element in stackTraceElements) {
                val className = element.className
                // Matching by substring also treats nested classes such as Logger$Companion as
                // Logger frames.
                if (className.contains("com.starmicronics.stario10.log.Logger")) {
                    currentClassContainsLog = true
                    continue
                } else if (currentClassContainsLog) {
                    return element
                }
            }
            return null
        }

        fun formatStatus(status: GalsaRioStatus): String {
            return "Status - ${ObjectDumper.instance.formatValue(status)}"
        }

        fun formatError(e: Exception): String {
            return "Error - ${ObjectDumper.instance.formatValue(e)}"
        }

        fun formatReceived(data: List<Byte>): String {
            return "Received - ${ObjectDumper.instance.formatValue(data)}"
        }

        fun formatParameters(vararg args: Any?): String {
            val paramList = mutableListOf<String>()
            for (param in args) {
                paramList.add(ObjectDumper.instance.formatValue(param))
            }

            // With no arguments the result is an empty string, not a bare label, while a single
            // null argument still produces a label.
            return if (paramList.isEmpty()) {
                ""
            } else {
                "Parameter - ${paramList.joinToString(", ")}"
            }
        }

        fun formatWrite(data: List<Byte>): String {
            return "Write - ${ObjectDumper.instance.formatValue(data)}"
        }
    }
}
