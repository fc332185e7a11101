/*
 * Failure categories a StarIO10 operation can report, with None listed first.
 */
package com.starmicronics.stario10

enum class StarIO10ErrorCode {
    None,
    BluetoothUnavailable,
    DeviceHasError,
    NetworkUnavailable,
    PrinterHoldingPaper,
    PrintingTimeout,
    UsbUnavailable
}
