package com.starmicronics.stario10

/**
 * Exception that notify host device has illegal state for printing, etc.
 *
 */
class StarIO10IllegalHostDeviceStateException : StarIO10Exception {
    constructor(message:String) : super(message)

    /**
     * Sets errorCode after delegating; the one-argument form leaves it None.
     */
    constructor(message:String, errorCode: StarIO10ErrorCode) : this (message) {
        this.errorCode = errorCode
    }
}
