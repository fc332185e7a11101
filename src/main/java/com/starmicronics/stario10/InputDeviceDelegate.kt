package com.starmicronics.stario10

/**
 * Exposes callback functions used at InputDevice(CashDrawer, BarcodeScanner or CardReader) connection.
 *
 */
abstract class InputDeviceDelegate {
    /**
     * When connection was established.
     *
     */
    open fun onConnected() {}

    /**
     * When disconnected from the device.
     *
     */
    open fun onDisconnected() {}

    /**
     * When connection was interrupted or the connection failed.
     *
     */
    open fun onCommunicationError(e: StarIO10Exception) {}

    /**
     * When data received from the device.
     *
     */
    open fun onDataReceived(data: List<Byte>) {}
}
