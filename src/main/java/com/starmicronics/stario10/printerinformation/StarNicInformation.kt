/*
 * Plain holder for network card values. Its setters are internal, so outside code can only read
 * them. Addresses, versions and names are kept as text, and only ipVersion and usedPort are
 * numbers. The config fields are stored apart from ipAddress, subnetMask and gateway, so the two
 * sets can hold different values.
 */
package com.starmicronics.stario10.printerinformation

/**
 * Values read from the network interface card. A field stays null when its block is missing from
 * the response.
 */
class StarNicInformation {
    var responseVersion: String? = null
        internal set

    var name: String? = null
        internal set

    var firmwareVersionMain: String? = null
        internal set

    var firmwareVersionBoot: String? = null
        internal set

    var pldRevision: String? = null
        internal set

    /**
     * Held as an Int while every address field is a String.
     */
    var ipVersion: Int? = null
        internal set

    var macAddress: String? = null
        internal set

    var ipAddress: String? = null
        internal set

    var ipAddressProtocol: String? = null
        internal set

    var subnetMask: String? = null
        internal set

    var gateway: String? = null
        internal set

    /**
     * configPrint, dhcp, rarp and multiSession are the only Boolean values here, and each can also
     * be null.
     */
    var configPrint: Boolean? = null
        internal set

    var configIPAddress: String? = null
        internal set

    var configSubnetMask: String? = null
        internal set

    var configGateway: String? = null
        internal set

    var dhcp: Boolean? = null
        internal set

    var rarp: Boolean? = null
        internal set

    var multiSession: Boolean? = null
        internal set

    var deviceManufacture: String? = null
        internal set

    var deviceCommandSet: String? = null
        internal set

    var deviceModel: String? = null
        internal set

    var deviceClass: String? = null
        internal set

    var hostName: String? = null
        internal set

    var usedPort: Int? = null
        internal set

    var usedIPAddress: String? = null
        internal set

    /**
     * Raw status bytes kept as a list and not decoded in this class.
     */
    var deviceStatus: List<Byte>? = null
        internal set

    var nameDetail: String? = null
        internal set

    var productSerialNumber: String? = null
        internal set
}
