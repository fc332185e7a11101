/*
 * Data class wrapping one UsbDevice, so equality follows the wrapped device.
 */
package com.starmicronics.stario10.printerinformation

import android.hardware.usb.UsbDevice

data class UsbDeviceInformation(val device: UsbDevice)
