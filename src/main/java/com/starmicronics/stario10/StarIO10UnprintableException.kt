/*
 * Unprintable-data error that can also carry the device status. The three-argument constructor
 * defaults the code to None and the status to null.
 */
package com.starmicronics.stario10

/**
 * Exception that notify the sending data is unprintable.
 *
 */
class StarIO10UnprintableException : StarIO10Exception {
    var status: GalsaRioStatus? = null
        internal set

    constructor(message: String) : super(message)

    constructor(
        message: String,
        errorCode: StarIO10ErrorCode = StarIO10ErrorCode.None,
        status: GalsaRioStatus? = null
    ) : this(message) {
        this.errorCode = errorCode
        this.status = status
    }
}
