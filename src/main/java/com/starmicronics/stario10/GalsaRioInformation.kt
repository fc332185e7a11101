/*
 * Holds a printer's model and emulation, plus optional per-interface information records and a
 * connection identifier, and exposes them through reflection-based helpers. The reserved getter
 * merges the field maps of the connection identifier and of whichever NIC, Bluetooth, USB device
 * and USB accessory records are non-null, in that order, so a later record overwrites an earlier
 * one's key of the same name. The toString method formats declared instance fields reflectively.
 * Equality and hashing use only model and emulation, so the interface records never affect them.
 */
package com.starmicronics.stario10

import android.util.Log
import app.util.ObjectDumper
import com.starmicronics.stario10.autoswitchinterface.StarConnectionIdentifier
import com.starmicronics.stario10.printerinformation.BluetoothInformation
import com.starmicronics.stario10.printerinformation.StarNicInformation
import com.starmicronics.stario10.printerinformation.UsbAccessoryInformation
import com.starmicronics.stario10.printerinformation.UsbDeviceInformation
import java.lang.reflect.Modifier

/**
 * @suppress
 */
data class GalsaRioInformation internal constructor(
    var model: GalsaRioModel = GalsaRioModel.Unknown,
    var emulation: GalsaRioEmulation = GalsaRioEmulation.Unknown
) {
    // Fields of the connection identifier and of every interface information that is set
    val reserved: Map<String, Any?>
        get() {
            // Logs a warning on every read; each read builds a new map.
            Log.w("GalsaRioInformation", "Reserved parameter.")
            var result: MutableMap<String, Any?> = mutableMapOf()

            // The connection identifier is non-nullable, so its fields are always present and are
            // written first.
            result.putAll(ObjectDumper.instance.toFieldMap(connectionIdentifier))
            nicInformation?.let {
                result.putAll(ObjectDumper.instance.toFieldMap(it))
            }
            bluetoothInformation?.let {
                result.putAll(ObjectDumper.instance.toFieldMap(it))
            }
            usbDeviceInformation?.let {
                result.putAll(ObjectDumper.instance.toFieldMap(it))
            }
            usbAccessoryInformation?.let {
                result.putAll(ObjectDumper.instance.toFieldMap(it))
            }

            return result
        }

    /**
     * Null means that interface's information is absent, and reserved skips it.
     */
    internal var nicInformation: StarNicInformation? = null
    internal var bluetoothInformation: BluetoothInformation? = null
    internal var usbDeviceInformation: UsbDeviceInformation? = null
    internal var usbAccessoryInformation: UsbAccessoryInformation? = null
    internal var connectionIdentifier: StarConnectionIdentifier = StarConnectionIdentifier()

    override fun toString(): String {
        val results = StringBuilder()
        // The declared fields include the body properties such as nicInformation and
        // connectionIdentifier, but not reserved, which is a getter without a backing field.
        for (field in GalsaRioInformation::class.java.declaredFields) {
            if (Modifier.isStatic(field.modifiers)) {
                continue
            }
            // The backing fields are private, so reflection must make them accessible before
            // reading.
            field.isAccessible = true
            // Any exception while reading or formatting a field is swallowed, so that field is
            // just left out of the text.
            try {
                val name = field.name
                val value = field.get(this)

                val length = results.toString().length

                // Only entries after the first get a separator, giving for example "model : X,
                // emulation : Y".
                if (length > 0) {
                    results.append(", ")
                }
                results.append("$name : ${ObjectDumper.instance.formatValue(value)}")
            } catch (e: Exception) {}
        }
        return results.toString()
    }

    /**
     * Two instances with different connection identifiers or interface records still compare equal
     * if model and emulation match.
     */
    override fun equals(other: Any?): Boolean {
        return (this === other) || (
                other is GalsaRioInformation &&
                this.model == other.model &&
                this.emulation == other.emulation
                )
    }

    override fun hashCode(): Int {
        var result: Int = model.hashCode()
        result = 31 * result + emulation.hashCode()

        return result
    }
}
