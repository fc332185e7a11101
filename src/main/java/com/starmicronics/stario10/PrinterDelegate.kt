package com.starmicronics.stario10

/**
 * Exposes callback functions used at Printer connection.
 *
 */
abstract class PrinterDelegate {
    /**
     * The event when the status of the printer has been updated to ready.
     *
     */
    open fun onReady() {}
    /**
     * The event when the status of the printer has been updated to paperReady.
     *
     */
    open fun onPaperReady() {}
    /**
     * The event when the status of the printer has been updated to paperNearEmpty.
     *
     */
    open fun onPaperNearEmpty() {}
    /**
     * The event when the status of the printer has been updated to paperEmpty.
     *
     */
    open fun onPaperEmpty() {}
    /**
     * The event when the status of the printer has been updated to coverOpened.
     *
     */
    open fun onCoverOpened() {}
    /**
     * The event when the status of the printer has been updated to coverClosed.
     *
     */
    open fun onCoverClosed() {}
    /**
     * The event when the status of the printer has been updated to error.
     *
     */
    open fun onError() {}
    /**
     * When connection was interrupted or the connection failed.
     *
     */
    open fun onCommunicationError(e: StarIO10Exception) {}
}
