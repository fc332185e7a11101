/*
 * Discovery contract. callback is nullable, so no receiver may be set, and discoveryTime can be
 * set by the caller.
 */
package com.starmicronics.stario10

/**
 * Discovers printers and reports each one through the callback.
 */
interface StarDeviceDiscoveryManager {
    var discoveryTime: Int
    var callback: Callback?

    fun startDiscovery()

    fun stopDiscovery()

    interface Callback {
        fun onPrinterFound(printer: GalsaRio)

        fun onDiscoveryFinished()
    }
}
