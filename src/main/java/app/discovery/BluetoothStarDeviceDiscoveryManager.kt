/*
 * Reports each paired Bluetooth device whose address starts with one of a fixed set of prefixes as
 * a Bluetooth printer. checkAvailability throws when the adapter is missing or off. discover
 * rebuilds the bonded list every 10 ms until the timer expires and passes each device to the
 * callback, leaving duplicate suppression to the base class's identifier check. No radio scan is
 * done, so only devices that are already bonded can appear.
 */
package app.discovery

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import app.util.RestartableTimer
import app.util.TextUtils
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarDeviceDiscoveryManager
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.GalsaRio
import com.starmicronics.stario10.GalsaRioInformation
import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.printerinformation.BluetoothInformation
import kotlinx.coroutines.delay

class BluetoothStarDeviceDiscoveryManager(context: Context) : BaseStarDeviceDiscoveryManager(context) {
    companion object BondedPrinterLister {
        private val BONDED_PRINTER_PREFIXES: List<String> = listOf(
            "00:15:0E",
            "00:12:F3",
            "8C:DE:52",
            "34:81:F4",
            "00:11:62"
        )

        /**
         * Recomputed on each read from the adapter's current bonded set, so a device paired during
         * a run appears on the next pass; devices with a null address are skipped.
         */
        @get:SuppressLint("MissingPermission")
        val bondedPrinters: List<BluetoothDevice>
            get() {
                val bondedPrinters = mutableListOf<BluetoothDevice>()
                for (pairedDevice in BluetoothAdapter.getDefaultAdapter().bondedDevices) {
                    val address = pairedDevice.address
                    if (if (address == null) {
                            false
                        } else {
                            // Compares the first eight characters, e.g. an address of
                            // 00:15:0E:12:34:56 yields 00:15:0E, which is in the list.
                            if (pairedDevice.address.substring(0, 8) in BONDED_PRINTER_PREFIXES) {
                                true
                            } else {
                                false
                            }
                        }
                    ) {
                        bondedPrinters.add(pairedDevice)
                    }
                }
                return bondedPrinters
            }
    }

    override fun checkAvailability() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Called by the base onStart; the error is logged before it is thrown.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            val e: Exception = StarIO10IllegalHostDeviceStateException("Bluetooth unavailable.", StarIO10ErrorCode.BluetoothUnavailable)

            Logger.newLogEntry(this).log{ Logger.formatError(e) }

            throw e
        }
    }

    @SuppressLint("MissingPermission")
    override suspend fun discover(callback: StarDeviceDiscoveryManager.Callback, timer: RestartableTimer) {
        while (true) {
            // Re-discover all bonded printers on every loop
            for (device in bondedPrinters) {
                // The normalized address serves both as the connection identifier, which the base
                // class deduplicates on, and as the printer's Bluetooth address.
                TextUtils.normalizeMacAddress(device.address).let { normalizeMacAddress ->
                    StarConnectionSettings().apply {
                        identifier = normalizeMacAddress
                        interfaceType = InterfaceType.Bluetooth
                    }.also { starConnectionSettings ->
                        GalsaRioInformation().apply {
                            bluetoothInformation = BluetoothInformation(device)
                            connectionIdentifier.apply { bluetoothAddress = normalizeMacAddress }
                        }.also { galsaRioInformation ->
                            GalsaRio(galsaRioInformation, starConnectionSettings, this.context).also { galsaRio ->
                                callback.onPrinterFound(galsaRio)
                            }
                        }
                    }
                }
            }
            // Checked after a full pass, so at least one pass always runs even if the timer has
            // already expired.
            if (timer.expired) {
                break
            }
            delay(10L)
        }
        callback.onDiscoveryFinished()
    }
}
