package com.starmicronics.stario10

/**
 * Exposes callback functions used at Drawer(POSPrinter) connection.
 *
 */
abstract class DrawerDelegate {
    /**
     * When connection was interrupted or the connection failed.
     *
     */
    open fun onCommunicationError(e: StarIO10Exception) {}

    /**
     * When Open/Close signal switched. (opened/closed the drawer)
     *
     * @param openCloseSignal If load open/close signal, it become true, if no load, it become false.
     */
    open fun onOpenCloseSignalSwitched(openCloseSignal: Boolean) {}
}
