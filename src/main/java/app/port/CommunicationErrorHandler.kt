package app.port

import app.printer.monitor.IoErrorCallback
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.GalsaRio
import kotlinx.coroutines.launch

/**
 * Handler for IO communication errors.
 *
 * When an IO communication error occurs, we need to ensure the connection
 * is properly closed and cleaned up.
 *
 * @param printer The printer instance to close on error
 */
class CommunicationErrorHandler(private val printer: GalsaRio) : IoErrorCallback() {
    /**
     * Called when an IO communication error occurs.
     *
     * In this error handler, we do the following:
     * - Attempt to close the connection
     * - Ignore any exceptions during closure
     *
     * @param e The exception that caused the error
     */
    override fun onFailure(e: StarIO10Exception) {
        // Closing runs in a launched coroutine because onFailure itself cannot suspend. Any
        // exception from closing is swallowed, so nothing escapes the coroutine.
        printer.mainScope.launch {
            try {
                printer.closeAsync().await()
            } catch (e: Exception) {
                // Ignore. No action is needed.
            }
        }
    }
}
