/*
 * Collects the addresses and serial number that can identify a printer, with setters limited to
 * the module. The equalsPrinter method treats two identifiers as the same printer when any one of
 * MAC address, Bluetooth address or USB serial matches, while equalsSpecifiedIdentifier compares
 * only the specified identifier. Both go through matches, which rejects nulls and the unavailable
 * marker. Comparison is exact string equality, so addresses with different formatting only match
 * after unifyFormat has normalized both sides.
 */
package com.starmicronics.stario10.autoswitchinterface

import app.util.TextUtils

class StarConnectionIdentifier {

    var specifiedIdentifier: String? = null
        internal set

    var macAddress: String? = null
        internal set

    var bluetoothAddress: String? = null
        internal set

    var usbSerialNumber: String? = null
        internal set

    internal constructor(){}

    internal fun allIdentifierSet(): Boolean {
        // This is true only when all four are non-null; a field holding the unavailable marker
        // still counts as set.
        return specifiedIdentifier != null && macAddress != null && bluetoothAddress != null && usbSerialNumber != null
    }

    internal fun equalsPrinter(other: StarConnectionIdentifier): Boolean {
        // Because of short-circuit evaluation, once one field matches, the later fields are not
        // compared.
        var check = false
        check = check || matches(this.macAddress, other.macAddress)
        check = check || matches(this.bluetoothAddress, other.bluetoothAddress)
        check = check || matches(this.usbSerialNumber, other.usbSerialNumber)
        return check
    }

    internal fun equalsSpecifiedIdentifier(other: StarConnectionIdentifier): Boolean {
        return matches(this.specifiedIdentifier, other.specifiedIdentifier)
    }

    /**
     * Null addresses are left as they are, and the USB serial and specified identifier are never
     * changed.
     */
    internal fun unifyFormat() {

        // Treat the identifier uniformly.
        macAddress?.let {
            macAddress = TextUtils.normalizeMacAddress(it)
        }

        // Treat the identifier uniformly.
        bluetoothAddress?.let {
            bluetoothAddress = TextUtils.normalizeMacAddress(it)
        }
    }

    companion object IdentifierMatcher {

        /**
         * This requires both values to be non-null, equal and not the marker; for example, two
         * fields that both hold "Unavailable__DefinedByStar" give false.
         */
        private fun matches(lhs: String?, rhs: String?): Boolean {
            return lhs != null && rhs != null && lhs == rhs &&

                    // Ignore "Unavailable"
                    lhs != "Unavailable__DefinedByStar" &&
                    rhs != "Unavailable__DefinedByStar"
        }
    }
}
