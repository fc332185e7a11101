package com.starmicronics.stario10

/**
 * Exposes callback functions used at Display connection.
 *
 */
abstract class DisplayDelegate {
    /**
     * When connection was established.
     *
     */
    open fun onConnected() {}

    /**
     * When connection was interrupted or the connection failed.
     *
     */
    open fun onDisconnected() {}

    /**
     * When connection was interrupted or the connection failed.
     *
     */
    open fun onCommunicationError(e: StarIO10Exception) {}
}
