/*
 * Wraps an Android Bluetooth device as a printer information record.
 */
package com.starmicronics.stario10.printerinformation

import android.bluetooth.BluetoothDevice

data class BluetoothInformation(val device: BluetoothDevice)
