/*
 * Status detail whose setters are internal, so code outside the module can read the values but not
 * change them. Most fields are Boolean flags, which makes null a third state meaning not reported.
 * Callers must therefore check for null before treating a flag as false.
 */
package com.starmicronics.stario10

/**
 * Every field stays null until a status parser sets it, so a short status block leaves the rest
 * unknown.
 */
class GalsaRioStatusDetail {
    /**
     * version, etbCounter and connectedInterface are the only numeric fields, and every other
     * field is a Boolean flag.
     */
    var version: Int? = null
        internal set

    var printHeadOverTemperature: Boolean? = null
        internal set

    var unrecoverableError: Boolean? = null
        internal set

    var cutterError: Boolean? = null
        internal set

    var printHeadThermistorError: Boolean? = null
        internal set

    var receiveBufferOverflow: Boolean? = null
        internal set

    var paperSeparatorError: Boolean? = null
        internal set

    var paperJamError: Boolean? = null
        internal set

    var paperPresent: Boolean? = null
        internal set

    var etbCounter: Int? = null
        internal set

    var boardOverTemperature: Boolean? = null
        internal set

    var drawerOpenError: Boolean? = null
        internal set

    var flashAccessError: Boolean? = null
        internal set

    var eepromAccessError: Boolean? = null
        internal set

    var sramAccessError: Boolean? = null
        internal set

    var boardThermistorError: Boolean? = null
        internal set

    var sensorAdjustmentError: Boolean? = null
        internal set

    var printUnitOpen: Boolean? = null
        internal set

    var connectedInterface: Int? = null
        internal set
}
