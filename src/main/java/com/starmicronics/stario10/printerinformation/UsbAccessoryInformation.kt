/*
 * Data class, so equals and hashCode follow the wrapped UsbAccessory.
 */
package com.starmicronics.stario10.printerinformation

import android.hardware.usb.UsbAccessory

data class UsbAccessoryInformation(val accessory: UsbAccessory)
