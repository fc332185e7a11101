/*
 * Finds USB-attached printers and turns each into a GalsaRio object for a discovery callback.
 * discover polls listStarDevices in a loop, builds each result through createPrinter and stops
 * once the shared RestartableTimer has expired. Before reading a serial number on API 29 and
 * above, createPrinter and readSerialNumber request USB permission. The serial number becomes the
 * connection identifier, or the device name when there is none. findDevice reuses the same listing
 * and matching rules to look up a single device.
 */
package app.discovery

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import galsario.util.PrinterUtilsKt.getEmulation
import app.printer.emulation.PrinterModelInfo
import app.util.RestartableTimer
import app.util.UsbPermissionRequester
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarDeviceDiscoveryManager
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.GalsaRio
import com.starmicronics.stario10.GalsaRioInformation
import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.printerinformation.UsbDeviceInformation
import kotlinx.coroutines.delay

internal class UsbDeviceDiscoveryManager(context: Context) : BaseStarDeviceDiscoveryManager(context) {

    /**
     * Each pass rescans and reports every matching device again, so a callback sees the same
     * printer once per pass; the timer is checked only after a full pass, so at least one pass
     * always runs.
     */
    override suspend fun discover(callback: StarDeviceDiscoveryManager.Callback, timer: RestartableTimer) {
        while (true) {
            val devices = listStarDevices(context)
            for (device in devices) {
                try {
                    callback.onPrinterFound(createPrinter(device))
                } catch (e: SecurityException) {
                    // Devices that throw SecurityException are skipped.
                }
            }

            // onDiscoveryFinished is passed to callback when discovery timer has expired.
            if (timer.expired) {
                callback.onDiscoveryFinished()
                break
            }

            // Waits 10 ms between passes so the loop yields instead of spinning.
            delay(10)
        }
    }

    /**
     * Logs and throws when the USB system service is absent, so discovery fails early instead of
     * casting null later.
     */
    override fun checkAvailability() {
        if (context.getSystemService(Context.USB_SERVICE) == null) {
            val e = StarIO10IllegalHostDeviceStateException("USB unavailable.", StarIO10ErrorCode.UsbUnavailable)
            Logger.newLogEntry(this).log { Logger.formatError(e) }
            throw e
        }
    }

    fun createPrinter(device: UsbDevice): GalsaRio {
        // Initialize StarConnectionSettings.
        val settings = StarConnectionSettings()
        settings.interfaceType = InterfaceType.Usb

        // Initialize GalsaRioInformation.
        val info = GalsaRioInformation()
        info.usbDeviceInformation = UsbDeviceInformation(device)

        // Permission is requested only on API 29 and above, where reading serialNumber without it
        // can throw SecurityException; such an exception propagates to the catch in discover.
        if (Build.VERSION.SDK_INT >= 29) {
            // Get permission to use device.
            val permissionRequester = UsbPermissionRequester(context, 5000)
            permissionRequester.requestPermission(device)
        }

        // Set StarConnectionSettings.identifier and GalsaRioInformation.connectionIdentifier.USBSerialNumber from serial number.
        val serialNumber = device.serialNumber
        // Without a serial number, usbSerialNumber stays unset and the identifier falls back to
        // the device name, which findDevice also accepts.
        if (serialNumber != null) {
            // If serial number is read successfully, set to StarConnectionSettings.identifier.
            val serialValue = serialNumber
            settings.identifier = serialValue

            // USBSerialNumber is set to GalsaRioInformation.connectionIdentifier.
            info.connectionIdentifier.usbSerialNumber = serialValue
        } else {
            // If failed to read serial number, device.deviceName is set to StarConnectionSettings.identifier.
            val deviceNameValue = device.deviceName
            settings.identifier = deviceNameValue
        }

        // A null product name becomes an empty string before the model pattern lookup.
        var productName = device.productName ?: ""

        // Set model and emulation.
        info.model = PrinterModelInfo.companion.findByProductNamePattern(productName)
        info.emulation = getEmulation(info.model)

        // Create GalsaRio object.
        return GalsaRio(info, settings, context)
    }

    companion object {
        fun listStarDevices(context: Context): List<UsbDevice> {
            val result = mutableListOf<UsbDevice>()

            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

            val devices = usbManager.deviceList.values

            // Keeps only devices with at least one interface and vendor ID 0x0519.
            for (device in devices) {
                // Check interface count and vendor ID.
                if (device != null && device.interfaceCount != 0 && device.vendorId == 0x0519) {
                    result.add(device)
                }
            }

            return result
        }

        /**
         * Returns the first listed device that matches, or null when none does.
         */
        fun findDevice(identifier: String, context: Context): UsbDevice? {
            for (device in listStarDevices(context)) {
                val deviceName = device.deviceName
                val serialNumber = readSerialNumber(device, context)

                // The fixed identifier matches whichever device is listed first; an identifier
                // equal to the device name matches even when no serial number can be read.
                var matched: Boolean = "FirstFoundDevice__DefinedByStar" == identifier ||
                        identifier == deviceName
                if (serialNumber != null) {
                    matched = matched || identifier == serialNumber
                }

                if (matched) { return device }
            }

            return null
        }

        /**
         * Requests permission the same way as createPrinter, then returns null when the device
         * reports no serial number.
         */
        fun readSerialNumber(device: UsbDevice, context: Context): String? {
            if (Build.VERSION.SDK_INT >= 29) {
                // Get permission to use device.
                val permissionRequester = UsbPermissionRequester(context, 5000)
                permissionRequester.requestPermission(device)
            }

            return device.serialNumber
        }
    }
}
