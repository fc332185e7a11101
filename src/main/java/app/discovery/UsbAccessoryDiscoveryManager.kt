package app.discovery

import android.content.Context
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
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
import com.starmicronics.stario10.printerinformation.UsbAccessoryInformation
import kotlinx.coroutines.delay

/**
 * Discovers Star printers attached as USB accessories and reports every permitted accessory on
 * each scan until the timer expires.
 */
internal class UsbAccessoryDiscoveryManager(context: Context) : BaseStarDeviceDiscoveryManager(context) {

    override suspend fun discover(callback: StarDeviceDiscoveryManager.Callback, timer: RestartableTimer) {
        // Each pass rescans the whole list, so a printer that stays attached is reported once per
        // pass and the callback sees repeats.
        while (true) {
            val accessories = listStarAccessories(context)
            for (accessory in accessories) {
                // Initialize StarConnectionSettings.
                val settings = StarConnectionSettings()
                settings.interfaceType = InterfaceType.Usb

                // Initialize GalsaRioInformation.
                val info = GalsaRioInformation()
                info.usbAccessoryInformation = UsbAccessoryInformation(accessory)

                // Set model and emulation.
                info.model = PrinterModelInfo.companion.findByDeviceNamePattern(accessory.model)
                info.emulation = getEmulation(info.model)

                // Read part of serial number.
                val serialNumberPart = readSerialSuffix(accessory)

                // Set StarConnectionSettings.identifier and GalsaRioInformation.connectionIdentifier.USBSerialNumber from serial number.
                if (serialNumberPart != null) {
                    // If serial number is read successfully, "UsSrN=" prefix is removed and set to StarConnectionSettings.identifier.
                    val serialValue = serialNumberPart
                    // The stripped serial is the same value findAccessory compares against, so a
                    // printer found here can be found again by this identifier.
                    settings.identifier = serialValue

                    // USBSerialNumber is set to GalsaRioInformation.connectionIdentifier.
                    info.connectionIdentifier.usbSerialNumber = serialValue
                } else {
                    // If failed to read serial number, accessory.model is set to StarConnectionSettings.identifier.
                    val modelValue = accessory.model
                    // The model name is the fallback identifier, and findAccessory also matches on
                    // it. Two accessories of the same model without a serial are then
                    // indistinguishable.
                    settings.identifier = modelValue
                }

                // Create GalsaRio object and pass to callback.
                callback.onPrinterFound(GalsaRio(info, settings, context))
            }

            // onDiscoveryFinished is passed to callback when discovery timer has expired.
            if (timer.expired) {
                callback.onDiscoveryFinished()
                break
            }

            // A short pause between passes keeps the loop from spinning, and it lets the coroutine
            // be cancelled here.
            delay(10)
        }
    }

    override fun checkAvailability() {
        if (context.getSystemService(Context.USB_SERVICE) == null) {
            val e = StarIO10IllegalHostDeviceStateException("USB unavailable.", StarIO10ErrorCode.UsbUnavailable)
            Logger.newLogEntry(this).log { Logger.formatError(e) }
            throw e
        }
    }

    companion object {
        fun listStarAccessories(context: Context): List<UsbAccessory> {
            val result = mutableListOf<UsbAccessory>()

            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

            // A null accessory list means nothing is attached, and it is returned as an empty
            // list.
            val accessories = usbManager.getAccessoryList() ?: return emptyList()

            for (accessory in accessories) {
                // Check USB manufacturer name.
                if (accessory.manufacturer == "STAR") {
                    // Get permission to use accessory.
                    val permissionRequester = UsbPermissionRequester(context, 5000)

                    if (permissionRequester.requestPermission(accessory)) {
                        // If permission is given, add accessory to result list.
                        result.add(accessory)
                    }
                }
            }

            return result
        }

        // Finds an accessory by identifier.
        fun findAccessory(identifier: String, context: Context): UsbAccessory? {
            // Returns the first match in list order. The "FirstFoundDevice__DefinedByStar"
            // identifier matches any accessory, so it selects the first permitted one.
            for (accessory in listStarAccessories(context)) {
                val modelName = accessory.model
                val serialNumberPart = readSerialSuffix(accessory)

                var matched: Boolean = "FirstFoundDevice__DefinedByStar" == identifier ||
                        identifier == modelName
                if (serialNumberPart != null) {
                    matched = matched || identifier == serialNumberPart
                }

                if (matched) { return accessory }
            }

            return null
        }

        // Reads part of serial number from accessory.
        fun readSerialSuffix(accessory: UsbAccessory): String? {
            // Serial number of UsbAccessory::serial is written as in the following.
            // - "UsSrN=<Serial No.>"
            // Prefix string "UsSrN=" indicates that this string is serial number.

            var serialSuffix: String? = null

            accessory.serial?.let {
                // Serials without the prefix, or a null serial, yield null, and callers then fall
                // back to the model name.
                if (it.startsWith("UsSrN=")) {
                    // 6 is the length of "UsSrN=", so "UsSrN=ABC123" gives "ABC123".
                    serialSuffix = it.substring(6)
                }
            }

            return serialSuffix
        }
    }
}
