/*
 * Stores printer connection identifiers as a JSON array in the app's files directory and matches
 * newly read identifiers against that list. fetchIdentifier queries a printer over a channel for
 * its MAC, Bluetooth and USB serial values. findMatchingIdentifier and saveIdentifier both go
 * through loadIdentifiers, which reads the file that getStoreFile locates. saveIdentifier rewrites
 * the whole file on each call, so it loads first and then replaces or appends. Lookup tries
 * equalsPrinter before equalsSpecifiedIdentifier, while saving tries them in the reverse order.
 */
package app.printer.identifier

import android.content.Context
import app.printer.raw.PrinterChannel
import app.star.nic.parse.AddressInfoParser
import app.star.nic.parse.ConnectionType
import app.util.SerialIo
import com.starmicronics.stario10.autoswitchinterface.StarConnectionIdentifier
import java.io.File
import json.JsonFormatter
import json.JsonParser

class IdentifierStorage {
    companion object {
        val operations = Operations()
    }

    class Operations {
        fun fetchIdentifier(
            port: PrinterChannel,
            timeoutMs: Int
        ): StarConnectionIdentifier {
            val parser = AddressInfoParser()
            // The parser is passed to sendAndAwait and queried afterwards, so the addresses read
            // below come from the response to this exchange.
            SerialIo.instance.sendAndAwait(port, parser, timeoutMs)

            // Addresses missing from the response are stored as a fixed placeholder
            val macAddress = parser.getAddress(ConnectionType.MacAddress) ?: "Unavailable__DefinedByStar"
            val bluetoothAddress = parser.getAddress(ConnectionType.BluetoothAddress) ?: "Unavailable__DefinedByStar"
            val usbSerialNumber = parser.getAddress(ConnectionType.UsbSerialNumber) ?: "Unavailable__DefinedByStar"

            return StarConnectionIdentifier().apply {
                this.macAddress = macAddress
                this.bluetoothAddress = bluetoothAddress
                this.usbSerialNumber = usbSerialNumber
            }
        }

        fun findMatchingIdentifier(
            other: StarConnectionIdentifier,
            context: Context
        ): StarConnectionIdentifier? {
            val loaded = loadIdentifiers(context)
            // Each find returns the first loaded entry that matches, so when the file holds
            // duplicates the earliest entry wins, and a printer match beats a specified-identifier
            // match.
            loaded.find { other.equalsPrinter(it) }?.let { return it }
            loaded.find { other.equalsSpecifiedIdentifier(it) }?.let { return it }
            return null
        }

        fun getStoreFile(context: Context): File {
            val root = context.filesDir
            val dir = File(root, "com.starmicronics.stario10")
            // mkdirs runs on every call, so the directory exists before any write, and it does not
            // fail when the directory is already there.
            dir.mkdirs()
            return File(dir, "connection_identifier.json")
        }

        fun loadIdentifiers(context: Context): List<StarConnectionIdentifier> {
            val result = mutableListOf<StarConnectionIdentifier>()
            val file = getStoreFile(context)
            // A missing file means nothing has been saved yet, so it yields an empty list rather
            // than an error.
            if (!file.exists()) return result

            val text = file.readText(Charsets.UTF_8)
            val parser = JsonParser("\n", "\t")
            val root = parser.parseValue(text)
            // A root that is not a list, elements that are not objects, non-string values and
            // unknown keys are all skipped silently.
            if (root is List<*>) {
                for (elementObj in root) {
                    if (elementObj is Map<*, *>) {
                        val identifier = StarConnectionIdentifier()
                        for ((key, value) in elementObj) {
                            when (key) {
                                "specified_identifier" -> if (value is String) identifier.specifiedIdentifier = value
                                "mac_address" -> if (value is String) identifier.macAddress = value
                                "bluetooth_address" -> if (value is String) identifier.bluetoothAddress = value
                                "usb_serial_number" -> if (value is String) identifier.usbSerialNumber = value
                            }
                        }
                        // An entry missing any of the three addresses is dropped, while
                        // specified_identifier stays optional; for example, an object holding only
                        // mac_address is discarded.
                        if (identifier.macAddress != null && identifier.bluetoothAddress != null && identifier.usbSerialNumber != null) {
                            result.add(identifier)
                        }
                    }
                }
            }
            return result
        }

        fun saveIdentifier(
            identifier: StarConnectionIdentifier,
            context: Context
        ) {
            val existing = loadIdentifiers(context).toMutableList()
            var replaced = false

            // Only the first matching entry is replaced, and if neither loop matches, the
            // identifier is appended, so each call changes at most one entry.
            for (i in existing.indices) {
                if (identifier.equalsSpecifiedIdentifier(existing[i])) {
                    existing[i] = identifier
                    replaced = true
                    break
                }
            }
            if (!replaced) {
                for (i in existing.indices) {
                    if (identifier.equalsPrinter(existing[i])) {
                        existing[i] = identifier
                        replaced = true
                        break
                    }
                }
            }
            if (!replaced) {
                existing.add(identifier)
            }

            val list = ArrayList<Map<String, String?>>()
            for (id in existing) {
                val map = LinkedHashMap<String, String?>()
                // Null fields are left out of the map instead of being written as JSON null, so
                // they stay absent on the next load.
                id.specifiedIdentifier?.let { map["specified_identifier"] = it }
                id.macAddress?.let { map["mac_address"] = it }
                id.bluetoothAddress?.let { map["bluetooth_address"] = it }
                id.usbSerialNumber?.let { map["usb_serial_number"] = it }
                list.add(map)
            }

            val formatter = JsonFormatter("\n", "\t")
            val json = formatter.formatList(list, 0)
            val out = getStoreFile(context)
            // outputStream truncates the existing file, and use closes the stream even if write
            // throws.
            out.outputStream().use { os ->
                os.write(json.toByteArray(Charsets.UTF_8))
            }
        }
    }
}
